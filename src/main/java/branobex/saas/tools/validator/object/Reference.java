package branobex.saas.tools.validator.object;

import org.simpleframework.xml.Attribute;

/**
 * A reference to another object, such as a rule library. The XML class attribute picks the
 * runtime subclass, for example branobex.object.Rule.
 */
public class Reference
{
    @Attribute (required = false)
    private String id;

    @Attribute (required = false)
    private String name;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
