package branobex.saas.tools.validator;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.jansi.Ansi;

/**
 * Singled threaded process to read files responding to ADD and UPDATE events.
 * Events are taken from a priority queue ordered by file name.
 *
 */
public class WatchQueueListener implements Runnable {

	private static final Logger LOG = LogManager.getLogger(WatchQueueListener.class);

	/**
	 * Set from the watching thread. The interrupt sent alongside it is what ends a blocked poll.
	 */
	private boolean cancel = false;
	private PriorityBlockingQueue<String> queue = null;
	private Context context = null;
	private Watchable watchable = null;

	public WatchQueueListener(PriorityBlockingQueue<String> queue, Context context, Watchable watchable) {
		this.queue = queue;
		this.context = context;
		this.watchable = watchable;
	}

	@Override
	public void run() {

		String filename = null;

		PrintStream out = context.out();

		while (!cancel) {
			
			// Attempt to obtain a file form the queue.  Once the queue is
			// empty we wait up to 5 seconds until the poll times out
			// to avoid a while-true infinite loop.
			try {
				// Waits at most 5 seconds, so the cancel flag is checked at least that often.
				filename = queue.poll(5, TimeUnit.SECONDS);
			} catch (InterruptedException e1) {
				// Interruption ends the loop at once, even with files still queued.
				break;
			}
			
			if (filename == null)
				continue;

			// one watched file
			LOG.debug("Updated file detected {}", filename);

			File file = Paths.get(filename).toFile();

			// The file may have been deleted or replaced by a directory since it was queued.
			if (!file.isFile()) {
				continue;
			}

			// Lowercased, so "Rule.XML" is accepted as xml.
			String type = getExtension(file);

			// Validate that the file is supported
			if (type == null) {
				LOG.warn("File " + file.getAbsolutePath() + " is ignored as type is unknown");
				continue;
			} else if (!type.toLowerCase().equals("xml")) {
				continue;
			}

			// Execute on the notify consumer
			watchable.watch(context, file);

			// Release filename
			filename = null;

			out.println (Ansi.ansi()
					.fgGreen().newline().bold().a("Press ")
					.bgYellow().fgBlue().a("CTRL + C")
					.fgGreen().bgDefault().a(" to exit.").boldOff());

		}
		out.println("QueueListener has shut down successfully.");
	}


	/**
	 * Retrieves the extension of a file
	 * @param file File to lookup
	 * @return The file extension. Null if none was found
	 */
	public String getExtension(File file) {

		if (file == null) return null;

	    String filename = file.getName(); 

	    if(filename.contains(".")){ 
	        // Uses the last dot, so "a.rule.xml" gives "xml". A name ending in "." gives "", which
	        // is skipped as not xml.
	        return filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
	    } else {
	        return null;
	    }
	}

	/**
	 * Cancel the queue monitoring thread
	 */
	public void cancel() {
		if (!cancel) {
			cancel = true;
		}
	}

}
