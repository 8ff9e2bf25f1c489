/*
 * Lints one formal parameter by evaluating its node to fill in the declared name and type, then
 * registering them as a variable with the processor so later nodes can resolve the name. A type
 * that cannot be resolved, or a failed evaluation, is reported at the formal-parameter error level
 * instead of being thrown. The public name and type fields are copied from the node only when
 * evaluation does not throw, and they feed toString and getType.
 */
package bsh;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A node that creates a variable name and type from a java formal parameter definition.
 */
public class LintBSHFormalParameter extends AbstractLintBSH<BSHFormalParameter>
{
    List<LintBSHFormalParameter> parameters = new ArrayList<LintBSHFormalParameter> ();
    static final Logger          log        = LogManager.getLogger ( LintBSHFormalParameter.class );

    /** formal parameter name */
    public String name;
    /** formal parameter type */
    public Class<?> type;

    public LintBSHFormalParameter ( BSHFormalParameter formalParameter, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( formalParameter, parent, processor );
    }

    @Override
    public LintBSHFormalParameter process ()
        throws LintException
    {
        try
        {
            // eval fills node.name and node.type, so it must run before either is read.
            node.eval ( callstack, interpreter );
            String variableName = node.name;
            Class<?> type = node.type;
            log.debug ( "Formal parameter   {} of type {}", variableName, type );

            // A null type means the declared type could not be resolved; the parameter is then
            // reported and not registered as a variable.
            if ( type == null )
            {
                getReporter ()
                    .addEntry ( log, LintValidator.ERROR_LEVEL_FORMAL_PARAMETER, new LintSimpleNode ( node ),
                                "Could not find type for variable name: {}", new Object[] { variableName } ).setCause ( this );
            }
            else
            {
                processor.addVariable ( variableName, type, null );
            }
        }
        catch ( EvalError | LintException e )
        {
            // On this path the name and type fields keep their previous values, which are null for
            // a new instance, and toString shows them as unset.
            getReporter ().addEntry ( log, LintValidator.ERROR_LEVEL_FORMAL_PARAMETER, new LintSimpleNode ( node ), e )
                .setCause ( this );
            return this;
        }
        this.type = node.type;
        name = node.name;
        return this;
    }

    @Override
    public String toString ()
    {
        // Example: name x of type int gives "name: x , type: int", and a fresh instance gives
        // "name: unset , type: unset".
        return ( name == null ? "name: unset " : ( "name: " + name + " " ) )
            + ( type == null ? ", type: unset" : ", type: " + type.getName () );
    }

    public List<LintBSHFormalParameter> getParameters ()
    {
        return parameters;
    }

    public String getName ()
    {
        return name;
    }

    @Override
    public Class<?> getType ()
    {
        return type;
    }
}
