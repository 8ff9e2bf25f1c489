package bsh;

/**
 * Holds the variables, methods and scope of a scripted This object for linting.
 */
public class         LintBSHThis {

    public String []        variables;
    public BshMethod []     methods;

    public  Interpreter interpreter;
    public  NameSpace  namespace;
    public  CallStack  callstack;

    /**
     * Links to the record of the calling scope, forming a chain.
     */
    public  LintBSHThis    caller;

}
