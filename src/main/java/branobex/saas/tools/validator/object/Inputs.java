/*
 * Binds an element holding at most one optional Argument child element.
 */
package branobex.saas.tools.validator.object;

import org.simpleframework.xml.Element;

public class Inputs
{
    @Element (required = false)
    private Argument Argument;
}
