/*
 * Lints a method's parameter list by passing each child parameter node to the processor and then
 * evaluating the list node itself. A lint failure in a child is reported, and evaluation still
 * goes ahead. An evaluation error is reported at ERROR level and ends processing.
 */
package bsh;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A node that calculates parameter's names and types.
 */
public class LintBSHFormalParameters extends AbstractLintBSH<BSHFormalParameters>
{
    List<LintBSHFormalParameter> parameters = new ArrayList<LintBSHFormalParameter> ();
    static final Logger          log        = LogManager.getLogger ( LintBSHFormalParameters.class );

    public LintBSHFormalParameters ( BSHFormalParameters formalParameters, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( formalParameters, parent, processor );
    }

    @Override
    public LintBSHFormalParameters process ()
        throws LintException
    {
        try
        {
            // process child nodes
            log.debug ( "Adding formal paramer {} to name space {}", node.getText (),
                        processor.getTopLintNameSpace ().getNameSpace () );
            try
            {
                // Caught on its own so that a failing child parameter does not prevent the list
                // node from being evaluated below.
                processor.processChildNodes ( node, this );
            }
            catch ( LintException e1 )
            {
                getReporter ().addEntry ( log, Level.ERROR, new LintSimpleNode ( node ), e1 ).setCause ( this );
            }
            // When called from the method declaration lint, the top of the call stack at this
            // point is the method body's name space.
            node.eval ( callstack, interpreter );
        }
        catch ( EvalError e )
        {
            getReporter ().addEntry ( log, Level.ERROR, new LintSimpleNode ( node ), e ).setCause ( this );
            return this;
        }
        return this;
    }

    @Override
    public String toString ()
    {
        return "Parameters: " + parameters.toString ();
    }

    public List<LintBSHFormalParameter> getParameters ()
    {
        return parameters;
    }
}
