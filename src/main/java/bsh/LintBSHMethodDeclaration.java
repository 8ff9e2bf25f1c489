/*
 * Lints a method declaration by building a DelayedEvalBshMethod from the node's name, modifiers,
 * return type and parameter descriptors, then registering it in the enclosing name space so that
 * later calls can find it. It then lints the parameters and the body inside a child name space
 * named after the method. Parameter types that cannot be resolved are reported and stop processing
 * before registration. A failed registration is rethrown as a LintException. The enclosing name
 * space is restored in a finally block, and this lint's type becomes the method's return type.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A node that declares a method.
 */
public class LintBSHMethodDeclaration extends AbstractLintBSH<BSHMethodDeclaration>
{
    static final Logger log = LogManager.getLogger ( LintBSHMethodDeclaration.class );

    public LintBSHMethodDeclaration ( BSHMethodDeclaration md, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( md, parent, processor );
    }

    @Override
    public LintBSHMethodDeclaration process ()
    throws LintException
    {
        if ( log.isDebugEnabled () ) log.debug ( "Method delcaration '{}'", node.getText () );
        LintUtil.logNode ( log, Level.DEBUG, node, true );
        NameSpace namespace = callstack.top();

        // Parsing must be ensured before the modifiers, name, return type and parameter nodes are
        // read below.
        node.insureNodesParsed();
        // Passed as null to both the return type and parameter type descriptor lookups.
        String defaultPackage = null;

        Modifiers modifiers = node.modifiers;
        String name = node.name;
        String returnType = node.getReturnTypeDescriptor(callstack, interpreter, defaultPackage);
        BSHReturnType returnTypeNode = node.getReturnTypeNode();

        BSHFormalParameters paramTypesNode = node.paramsNode;
        String[] paramTypes = paramTypesNode.getTypeDescriptors(callstack, interpreter, defaultPackage);

        DelayedEvalBshMethod bshMethod = new DelayedEvalBshMethod(
            name, returnType, returnTypeNode,
            node.paramsNode.getParamNames(), paramTypes, paramTypesNode,
            node.blockNode, null /*declaringClassNameSpace*/, modifiers,
            callstack, interpreter);

        Class<?>[] bshMethodParamTypes = null;
        try {
            // Resolving the parameter types can throw, for example for an unknown class; that is
            // reported and the method is never registered.
            bshMethodParamTypes = bshMethod.getParameterTypes();
        } catch (Exception e) {
            getReporter()
                .addEntry(LintValidator.ERROR_LEVEL_METHOD_DECLARATION, new LintSimpleNode(node), e)
                .setCause(this);
            return this;
        }

        log.debug ( "Method '{}' Parameter types: {}", bshMethod.getName (), LintUtil.reportArgClasses ( bshMethodParamTypes ) );

        // Registering in the enclosing name space rather than the body's lets LintBSHMethodHelper
        // find the method when it searches the top name space and its parents.
        try
        {
            namespace.setMethod(name, bshMethod);
            log.debug ( "Method names: {}", processor.getTopLintNameSpace ().getMethodNames () );
        }
        catch ( UtilEvalError e )
        {
            throw new LintException ( e.getLocalizedMessage (), e);
        }
        try
        { // Now process the method block, in a new name space:
            // a child name space of the enclosing one, named after the method.
            NameSpace bodyNameSpace = new NameSpace ( namespace, name);
            // Set before the body is linted, so the return type stays recorded even when a later
            // evaluation error ends processing early.
            type = bshMethod.getReturnType ();
            bodyNameSpace.setParent ( namespace);
            // From here until the finally block, name lookups during eval and during linting of
            // the parameters and block run against the method's own name space.
            callstack.swap ( bodyNameSpace );
            node.eval ( callstack, interpreter );
            log.debug ( "Name space changed to {} from {}", bodyNameSpace, namespace );
            processor.processNode ( node.paramsNode, this );
            processor.processNode ( node.blockNode, this );
        }
        catch ( EvalError e )
        {
            getReporter ()
                .addEntry ( LintValidator.ERROR_LEVEL_METHOD_DECLARATION, new LintSimpleNode ( node ), e ).setCause ( this );
            return this;
        }
        finally
        {
            // restore name space
            callstack.swap ( namespace );
            log.debug ( "Name space changed back to  {}", namespace );
        }
        log.debug("BSHMethod Declaration type: {}", bshMethod.getReturnType());
        return this;
    }
}
