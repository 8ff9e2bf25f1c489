/*
 * Collects lint messages in lists keyed by log4j Level, creating each level's list on first use.
 * Every addMessage and addError variant funnels into the line-number overload, which stores text
 * and linter, and sets the line number only when it is zero or more. The addError variants that
 * take a Logger also log the message. hasErrors and countMessages only consult the map, so a level
 * whose list was created by getMessages(Level) counts as present even while empty.
 */
package bsh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Messages collected for the reporter, grouped by level
 */
public class LintMessages { 
	
	private Map<Level, List<Message>> messages;
	
	public LintMessages() {
		this.messages = new HashMap<>();
	}
	
	/**
	 * The map is replaced rather than cleared, so a map previously returned by getMessages() keeps
	 * its old entries.
	 */
	public void reset() {
		this.messages = new HashMap<>();
	}
	
	public Map<Level, List<Message>> getMessages() {
		return this.messages;
	}
	
	public List<Message> getMessages(Level level) {
		List<Message> m = getMessages().get(level);
		if(m == null) {
			m = new ArrayList<Message>();
			getMessages().put(level, m);
		}
		return m;
	}
	
	public Message addMessage(Level level, String text ) {
		// Passing -1 leaves the message's line number unset, since the overload skips negative
		// values.
		return addMessage(level, -1, null, text);
	}
	
	public Message addMessage(Level level, SimpleNode node, Lint<?> linter, String text ) {
		return addMessage(level, node.getLineNumber(), linter, text);
	}
	
	public Message addMessage(Level level, int lineNumber, Lint<?> linter, String text ) {
		List<Message> msgs = getMessages(level);
		if(msgs == null) {
			msgs = new ArrayList<Message>();
			getMessages().put(level, msgs);
		}
	
		Message msg = new Message();
		
		if(lineNumber >= 0 )
			msg.setLineNumber(lineNumber);
		
		msg.setText(text);
		msg.setLinter(linter);
		
		msgs.add(msg);
	
		return msg;
	}
	
	public Message addError(int lineNumber, String text) { 
		return addMessage(Level.ERROR, lineNumber, null, text);
	}
	
	public Message addError(Logger logger, SimpleNode node, Lint<?> linter, Exception e) { 
		Message lm = addMessage(Level.ERROR, node.getLineNumber(), linter, e.getLocalizedMessage());
		logger.error(lm.toString(),e);
		return lm;
	}
	
	public Message addError(Logger logger, SimpleNode node, Lint<?> linter, String message) { 
		Message lm = addMessage(Level.ERROR, node.getLineNumber(), linter, message + " [ Text:  " + node.getText() + "]");
		logger.error(lm.toString());
		return lm;
	}
	
	public Message addError(Logger logger, Exception e) { 
		Message lm = addMessage(Level.ERROR, e.getLocalizedMessage());
		logger.error(lm.toString(), e);
		return lm;
	}

	public boolean hasErrors() {
		return getMessages().containsKey(Level.ERROR);
	}
	
	public int countMessages(Level level) {
		if(getMessages().containsKey(level)) {
			return getMessages().get(level).size();
		} else {
			return 0;
		}
	}

}
