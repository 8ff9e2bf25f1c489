package bsh;

/**
 * A helper that enables the retrieval of a method based on the namespace, including looking for the method in parent namespaces (this
 * will not be looking in imported or super class namespace).
 */
public class LintBSHMethodHelper
{

    NameSpace ns;

    /**
     * Constructor based on a name space.
     * @param ns
     *            name space
     */
    public LintBSHMethodHelper ( NameSpace ns )
    {
        this.ns = ns;
    }

    /**
     * Get bsh method from this helper's name space only.
     */
    public BshMethod getMethod ( final String name, final Class[] sig )
    {
        // Only this helper's own name space is searched; parents are not.
        return getMethod ( name, sig, false );
    }

    /**
     * Get bsh method, also searching the parent name spaces if it recurses.
     */
    public BshMethod getMethod ( final String name, final Class[] sig, final boolean recurse )
    {
        if ( recurse )
        {
            NameSpace search = ns;
            // Name spaces are walked from the nearest outward. A matching method in an inner name
            // space therefore hides one with the same signature further out.
            while ( search != null )
            {
                final BshMethod method = getMethod ( name, sig, search );
                if ( method != null )
                    return method;
                search = search.getParent ();
            }
            return null;
        }
        else
            return getMethod ( name, sig, ns );
    }

    /**
     * Get bsh method from the given name space.
     */
    public BshMethod getMethod ( final String name, Class[] sig, final NameSpace ns )
    {
        BshMethod method = null;
        // A null signature is treated as a call with no arguments. Null parameter types are
        // treated the same way.
        if ( sig == null )
            sig = new Class[0];
        // The first method in getMethods() order that matches is returned.
        methods: for ( final BshMethod m : ns.getMethods () )
        {
            if ( m.getName ().equals ( name ) )
            {
                Class<?>[] types = m.getParameterTypes ();
                if ( types == null )
                    types = new Class[0];
                if ( types.length == 0 && sig.length == 0 )
                {
                    method = m;
                    break methods;
                }
                // Only candidates with the same parameter count as the call are compared, so a
                // method with a different arity is never chosen.
                if ( types.length == sig.length )
                {
                    // Every argument must be assignable to its parameter.
                    method = m;
                    for ( int i = 0; i < types.length; i++ )
                    {
                        final Class<?> type = types[i];
                        final Class<?> caller = sig[i];
                        if ( !LintUtil.isAssignable ( type, caller ) )
                        {
                            method = null;
                            break;
                        }
                    }
                    if ( method != null )
                    {
                        break methods;
                    }
                }
            }
        }
        return method;
    }
}
