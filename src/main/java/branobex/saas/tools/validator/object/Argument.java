/*
 * Simple XML binding for an argument element, with optional name and type attributes plus a
 * Description child element, each left null when absent.
 */
package branobex.saas.tools.validator.object;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Argument
{
    @Attribute (required = false)
    private String name;

    @Attribute (required = false)
    private String type;

    @Element (required = false)
    private String Description;

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return Description;
    }
}
