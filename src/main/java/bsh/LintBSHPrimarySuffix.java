/*
 * Works out the static type of a suffix that follows a primary expression, using the type already
 * resolved by the parent linter as its base. process() stores the node's suffix kind and
 * dispatches to one handler. Indexing strips one array level, and a class literal yields
 * java.lang.Class. A name suffix is resolved as a method, with argument types from a child
 * arguments node, or failing that as a public field. Unresolvable names and base types are added
 * to the reporter, while a missing parent for indexing or class literals, an unresolved method
 * name, a class literal without a base type and property suffixes throw LintException instead.
 */
package bsh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lints primary suffixes: class literals, array indexing and method or field names.
 * Property suffixes are not supported.
 */
public class         LintBSHPrimarySuffix
        extends      AbstractLintBSH<BSHPrimarySuffix>
{
    private static final Logger log = LogManager.getLogger( LintBSHPrimarySuffix.class );

    /**
     * Suffix kind copied from the node by process(); -1 until process() has run.
     */
    private int operation = -1;

    public int getOperation() {
        return this.operation;
    }

    public LintBSHPrimarySuffix( final BSHPrimarySuffix node,
                                       final Lint<?> parent, final LintProcessor processor ) throws LintException {
        super( node, parent, processor );
    }

    @Override
    public LintBSHPrimarySuffix process() throws LintException {

        LintUtil.logNode( log, Level.DEBUG, this.node, true );

        // Stored before dispatch, so getOperation() reports the kind even when the handler throws.
        // The kinds are BSHPrimarySuffix's; any other value throws a LintException.
        this.operation = this.node.operation;
        switch ( this.operation ) {

            case BSHPrimarySuffix.CLASS:
                doClass();
                break;

            case BSHPrimarySuffix.INDEX:
                doIndex();
                break;

            case BSHPrimarySuffix.NAME:
                doName();
                break;

            case BSHPrimarySuffix.PROPERTY:
                doProperty();
                break;

            default:
                throw new LintException( "Unknown suffix type: " + this.operation );
        }

        return this;

    }


    /**
     * BSHName nodes can be method names as well as property names
     */
    private String getMethodName( final BSHPrimarySuffix node ) {
        // Walks the token chain from the suffix's first token, skipping dot and space tokens, and
        // returns the first remaining image; for the suffix `.size()` the dot is skipped and
        // `size` is returned. Returns null only when the chain runs out.
        Token t = node.firstToken;
        log.debug( "Looking for method name in node: {}:{}", node, node.getText() );
        while ( t != null ) {

            log.debug( "  Image: '{}'", t.image );
            if ( t.image.equals( "."  ) ||
                 t.image.equals( " "  ) ||
                 t.image.equals( ""   )   )
            {
                t = t.next;
                continue;
            }

            return t.image;
        }

        return null;
    }

    private void doIndex() throws LintException {
        Lint<?> parent = getParent();
        if ( parent == null ) {
            throw new LintException( "Indexing Primary Suffix could not get parent" );
        }

        // The base is the parent's resolved type, and an array base loses one dimension: int[][]
        // indexed once gives int[]. A null or non-array base is passed through unchanged.
        this.type = parent.getType( true );
        if ( this.type != null && this.type.isArray() ) {
            this.type = this.type.getComponentType();
            log.debug( "doIndex Transforming to component type: {}", type );
            setType( this.type );
        }
        else {
            log.debug( "doIndex returning type: {}", type );
            setType( this.type );
        }
    }

    private void doProperty() throws LintException {

        // Property suffixes always end the lint of this suffix with this exception.
        throw new LintException( "doProperty not implemented" );

    }


    private void doClass() throws LintException {

        LintUtil.logNode( log, Level.TRACE, this.node, true );
        Lint<?> parent = getParent();
        if ( parent == null ) {
            throw new LintException( "Cannot get parent node", node );
        }

        // The base type must resolve; otherwise linting stops with an exception that carries the
        // node.
        Class<?> clazz = parent.getType( true );
        if ( clazz == null ) {
            throw new LintException( "Could not get type from parent node '" + parent.getClass().getSimpleName() + "'", node );
        }

        log.debug( "Do class returned class: {}", clazz );
        // clazz is a Class object, so clazz.getClass() is java.lang.Class: the literal
        // `String.class` gets the type Class, not String.
        setType( clazz.getClass() );

    }

    private void doName() throws LintException {

        // An unresolvable name is reported and then thrown, which stops this suffix. An
        // unresolvable base type below is only reported and leaves the type null.
        String methodName = getMethodName( this.node );
        if ( methodName == null ) {
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_METHOD_INVOCATION,
                    new LintSimpleNode( this.node ),
                    "Could not resolve method name"
                )
                .setCause( this.getClass() );

            LintUtil.logLinter( log, Level.DEBUG, this );

            throw new LintException( "Cannot resolve method name" );
        }

        Class<?> clazz = ( getParent() != null ) ? getParent()
                                                     .getType( true )
                                                 : null;
        if ( clazz == null ) {
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_METHOD_INVOCATION,
                    new LintSimpleNode( this.node ),
                    "Could not resolve method '{}' as no base class was resolved.",
                    new Object[]{ methodName }
                )
                .setCause( this.getClass() );

            log.error( "Parent: {}", getParent() );

            this.type = null;
            return;
        }
        log.debug( "GOT NAME: {} based on calls for {}.   MethodName: {}",
                   this.node.getText(), clazz, methodName );

        // args stays null when the suffix has no children, which is what lets a bare name fall
        // back to field lookup below. The arguments node is processed with this suffix's parent as
        // its parent, not with this suffix.
        Class<?>[] args = null;
        if ( this.node.jjtGetNumChildren() > 0 ) {

            BSHArguments argsNode  = (BSHArguments)this.node.getChild( 0 );
            LintBSHArguments l = (LintBSHArguments)this.processor.processNode( argsNode, getParent() );

            args = l.getTypes();
        }

        // A method match wins. A field is tried only when no method matched and there are no
        // arguments; for example, `arr.length` on a String[] resolves to int through getFieldType.
        Method m = LintUtil.findMethod( this, clazz, methodName, args );
        if ( m == null ) {

            if ( args == null || args.length == 0 ) {

                this.type = getFieldType( clazz, methodName );

            }

        }
        else {
            this.type = m.getReturnType();
        }

        // Neither a matching method nor a field was found
        if ( this.type == null ) {
            // Reported without throwing, so the suffix is left with a null type.
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_METHOD_INVOCATION,
                    new LintSimpleNode( this.node ),
                    "Could not find method or field '{}' for class '{}' with arguments {}",
                    new Object[]{ methodName, clazz.getName(), LintUtil.reportArgClasses( args ) }
                )
                .setCause( this.getClass() );
            return;
        }
        log.debug( "Return type set to {}", this.type );

    }

    /**
     * Returns int for `length` on any array class. Otherwise it returns the type of the first
     * public field, declared or inherited, whose name matches, or null. Array names other than
     * length fall through to getFields(), which finds no fields on an array class.
     */
    private Class<?> getFieldType( Class<?> clazz, String fieldName ) {

        Class<?> type = null;
        log.debug( "getFieldType: {}", clazz );

        if ( clazz.isArray() ) {

            switch ( fieldName ) {
                case "length":
                    return Integer.TYPE;
            }
        }

        Field[] fields = clazz.getFields();
        for ( Field f : fields ) {
            if ( f.getName().equals( fieldName ) ) {
                type = f.getType();
                break;
            }
        }
        return type;

    }

}
