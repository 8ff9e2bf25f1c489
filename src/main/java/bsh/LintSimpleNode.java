package bsh;

import org.fusesource.jansi.Ansi;

public class LintSimpleNode {
    private SimpleNode node;

    public LintSimpleNode(SimpleNode simpleNode) {
        node = simpleNode;
    }

    public int getLineNumber() {
        if (node == null) return 0;
        return node.getLineNumber();
    }

    public String getHighlightedErrorText() {
        return getHighlightedErrorText(Ansi.ansi().bold(), Ansi.ansi().boldOff());
    }

    /**
     * Walks the tokens from the first token of the outermost ancestor on the same line and
     * highlights from the node's first token through its last. The walk stops at that ancestor's
     * last token or at a token on another line. No space follows a '.' token, so a.b renders as 'a
     * .b '.
     */
    public String getHighlightedErrorText(Ansi highlight, Ansi lowLight) {
        if (node == null) return null;
        StringBuilder text = new StringBuilder();
        text.append(node.getLineNumber()).append(": ");
        SimpleNode parent = getRoot(node);
        if (parent == null) parent = node;
        Token t = parent.firstToken;
        boolean bold = false;
        while (t != null) {
            if (t.equals(node.firstToken)) {
                bold = true;
            }
            if (bold) {
                text.append(highlight);
            } else {
                text.append(lowLight);
            }
            if (t.equals(node.lastToken)) {
                bold = false;
            }
            text.append(t.image);
            if (!t.image.equals(".")) {
                text.append(" ");
            }
            if (t == parent.lastToken) break;
            t = t.next;
            if (t.beginLine != node.getLineNumber()) break;
        }
        text.append(lowLight);
        return text.toString();
    }

    /**
     * Climbs parents while each one starts on the same line as the node and returns the highest
     * such ancestor.
     */
    private SimpleNode getRoot(SimpleNode node) {
        SimpleNode parent = node;
        if (node.parent != null && ((SimpleNode) node.parent).getLineNumber() == node.getLineNumber()) {
            parent = getRoot((SimpleNode) node.jjtGetParent());
        } else {
            parent = node;
        }
        return parent;
    }
}
