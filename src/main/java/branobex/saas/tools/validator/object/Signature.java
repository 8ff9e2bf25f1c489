/*
 * Binds a rule signature: an Inputs list and a Returns list of Argument elements, each held in its
 * own wrapper element, plus an optional returnType attribute, all left null when missing.
 */
package branobex.saas.tools.validator.object;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Signature
{
    @ElementList (required = false)
    private List<Argument> Inputs;

    @ElementList (required = false)
    private List<Argument> Returns;

    @Attribute (required = false)
    private String returnType;

    public List<Argument> getInputs()
    {
        return Inputs;
    }

    public List<Argument> getReturns()
    {
        return Returns;
    }

    public String getReturnType()
    {
        return this.returnType;
    }
}
