/*
 * Binds an element whose optional Map child holds key/value entries; the field stays null when
 * that child is absent.
 */
package branobex.saas.tools.validator.object;

import org.simpleframework.xml.Element;

public class Attributes
{
    @Element (required = false)
    private Map Map;

    public Map getMap()
    {
        return Map;
    }
}
