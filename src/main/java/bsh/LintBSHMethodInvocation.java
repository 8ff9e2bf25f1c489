/*
 * Lints a method call by first linting each argument to learn its type and then resolving the
 * callee for those types, recording the callee's return type as this lint's type. A qualified call
 * such as obj.run(x) resolves the type of the prefix and searches that class through
 * LintUtil.findMethod. An unqualified call searches the BeanShell methods declared in the
 * processor's top name space and its parents through LintBSHMethodHelper. A missing target
 * variable, a target with no type, or no matching method is reported, the type is left unset, and
 * processing continues.
 */
package bsh;

import java.lang.reflect.Method;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.Config;

/**
 * A node that invokes a method.
 */
public class LintBSHMethodInvocation extends AbstractLintBSH<BSHMethodInvocation>
{
    private static final Logger log = LogManager.getLogger ( LintBSHMethodInvocation.class );
    /**
     * Java method found for a qualified call; it stays null for unqualified calls or when no
     * method matches.
     */
    private Method method;
    /**
     * BeanShell method found for an unqualified call; it is null when no declared method matches
     * the name and argument types.
     */
    private BshMethod bshMethod;

    public LintBSHMethodInvocation ( BSHMethodInvocation node, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( node, parent, processor );
    }

    /**
     * Process the arguments of this node and resolve the invoked method.
     */
    @Override
    public LintBSHMethodInvocation process ()
        throws LintException
    {      
        if ( log.isDebugEnabled () )
        {
            log.debug ( "Invoking " + node.getText () );
        }        
        LintUtil.logNode ( log, Level.TRACE, node, true );

        // gather useful information about the nodes and the namespaces involved.
        BSHAmbiguousName nameNode = node.getNameNode ();
        // Resolved in the interpreter's name space; only its text value is used afterward, split
        // into a prefix and a method name.
        Name name = nameNode.getName ( interpreter.getNameSpace () );
        log.debug ( "Name node: {} with parent: {}", name.value, getParent () );

        BSHArguments args = node.getArgsNode ();
        Class<?>[] argArray = argsToReturnClasses ( args, this, processor );

        // The method is resolved only after the arguments, since its signature depends on their types.
        invokeMethod ( argArray, node, name );

        return this;
    }

    /**
     * Process this node's arguments, if any, and return their types.
     */
    private final Class<?>[] argsToReturnClasses ( BSHArguments args, Lint<?> parent, LintProcessor lp ) throws LintException
    {
        log.debug ( "Arguments({}) {}", args.jjtGetNumChildren (), args.children );
        // process arguments
        // Note that .getType() will report "Primitive" for its internal type, but that means that the type is null.
        Class<?>[] argArray = null;
        // With no arguments the result is null rather than an empty array; LintBSHMethodHelper
        // treats a null signature as empty.
        if ( args != null && args.children != null && args.children.length > 0 )
        {
            argArray = new Class[args.children.length];
            for ( int i = 0; i < args.children.length; i++ )
            {
                Node arg = args.children[i];
                log.debug ( "Processing argument node {} == {}", arg, ( (SimpleNode)arg ).getText () );
                // Each argument is linted as a child of this invocation, and the type its lint
                // reports becomes that argument's entry in the signature.
                Lint<?> l = processor.processNode ( (SimpleNode)arg, this );
                Class<?> nodeValueClass = l.getType ();
                log.debug ( "Got type from child: {} == {}", arg, nodeValueClass );
                // A Primitive result is passed to LintUtil.unwrap together with the argument node;
                // any other type, including null, is used as reported.
                Class<?> c = Primitive.class.equals ( nodeValueClass ) ? LintUtil.unwrap ( nodeValueClass, arg ) : nodeValueClass;
                log.debug ( "Transformed to class {}", c );
                argArray[i] = c;
            }
        }
        log.debug ( "Argument array({}) {}", argArray == null ? "-" : argArray.length, LintUtil.reportArgClasses ( argArray ) );
        return argArray;
    }

    /**
     * Resolve the method for the given argument types and name, and report it if it cannot be found.
     */
    private void invokeMethod ( Class<?>[] args, SimpleNode callerInfo, Name name )
        throws LintException
    {
        // The method name as last in the name string
        String methodName = Name.suffix ( name.value, 1 );
        // The current top of the call stack, which supplies the name resolver for a qualified
        // call's prefix.
        NameSpace namespace = callstack.top ();

        log.debug ( "InvokeMethod " + methodName );
        if ( log.isDebugEnabled () && args != null )
        {
            for ( Class<?> c : args )
            {
                log.debug ( "  Argument: {}", c );
            }
        }
        // Any prefix for the method
        String prefix = Name.prefix ( name.value );
        // Example: for "list.add" the suffix is "add" and the prefix is "list", which takes this
        // branch; for a bare "foo" the prefix is null and the BeanShell method search below is
        // used.
        if ( prefix != null )
        {
            // resolve the target of the call
            Name targetName = namespace.getNameResolver ( prefix );
            log.debug ( "Variable name '{}'", targetName.value );

            Class<?> varType = null;
            try
            {
                // If the variable cannot be found, the call is reported with the missing-variable
                // message key and is not checked further.
                varType = LintUtil.getType ( targetName, processor );
            }
            catch ( Exception e )
            {
                getReporter ()
                    .addEntry ( log, LintValidator.ERROR_LEVEL_MISSING_VARIABLE, new LintSimpleNode ( node ), e )
                    .setCause ( getClass () ).addMessageKey ( Config.MSG_KEY_MISSING_VARIABLE );
                return;
            }

            // A resolved type lets the method be looked up on that class; otherwise the else
            // branch reports the variable as untyped.
            if ( varType != null )
            {
                log.debug (
                            "Target object name: '{}'=={}, type '{}' calling method name '{}' with a parent object type {}",
                            targetName, targetName.value, varType.getName (), methodName, getParent () == null ?
                                            "[no parent]" : getParent ().getType ( true ) );

                // findMethod receives the argument types collected above; a match sets this lint's
                // type to the Java method's return type.
                method = LintUtil.findMethod ( this, varType, methodName, args );
                if ( method != null )
                {
                    type = method.getReturnType ();
                    log.debug ( "Returning type '{}' for method call '{}' of class '{}'", method.getReturnType (),
                                method.getName (), method.getDeclaringClass () );
                }
                else
                {
                    log.debug ( "Could not find method '{}'", methodName );
                    getReporter ()
                        .addEntry ( log, LintValidator.ERROR_LEVEL_METHOD_INVOCATION, new LintSimpleNode ( node ),
                                    "Could not find method '{}' on object '{}' ({}), with arguments {}",
                                    new Object[] { methodName, targetName.value, varType.getName (),
                                                   LintUtil.reportArgClasses ( args ) } )
                        .setCause ( getClass () );
                }
            }
            else
            {
                // no type could be resolved for the target variable
                getReporter ()
                    .addEntry ( log, LintValidator.ERROR_LEVEL_MISSING_VARIABLE, new LintSimpleNode ( node ),
                                "No type was assigned or resolved for variable name: {}",
                                new Object[] { targetName.value } ).setCause ( getClass () );
            }
        }
        else
        { // look now for a method in this namespace
            // The search starts at the processor's top lint name space rather than
            // callstack.top(), and because recursion is on it walks up through parent name spaces,
            // so methods declared in an enclosing scope also match.
            LintBSHMethodHelper bshMethodHelp = new LintBSHMethodHelper ( processor.getTopLintNameSpace ().getNameSpace () );
            // A match needs the same name, the same parameter count, and each argument type
            // assignable to its parameter by LintUtil.isAssignable; within each name space, the
            // first method that meets all three wins.
            bshMethod = bshMethodHelp.getMethod ( methodName, args, true );
            if ( bshMethod == null )
            {
                getReporter ()
                    .addEntry ( log, LintValidator.ERROR_LEVEL_METHOD_INVOCATION, new LintSimpleNode ( node ),
                                "No beanshell method called '{}' was found with signature: {}",
                                new Object[] { methodName, LintUtil.reportArgClasses ( args ) } ).setCause ( getClass () );
            }
            else
            {
                type = bshMethod.getReturnType ();
            }
        }
    }

    /**
     * Only the Java method of a qualified call is exposed here; the BeanShell method of an
     * unqualified call is not returned.
     */
    public Method getMethod ()
    {
        return method;
    }
}
