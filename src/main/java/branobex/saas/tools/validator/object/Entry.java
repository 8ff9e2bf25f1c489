/*
 * Binds one map entry from its key and value attributes; either stays null when its attribute is
 * missing.
 */
package branobex.saas.tools.validator.object;

import org.simpleframework.xml.Attribute;

public class Entry
{
    @Attribute (required = false)
    private String key;

    @Attribute (required = false)
    private String value;

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
