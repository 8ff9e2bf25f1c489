package branobex.saas.tools.validator.object;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class RuleLibraries
{
    /**
     * Inline: Reference elements sit directly under RuleLibraries; empty when there are none.
     */
    @ElementList (entry = "Reference", inline = true, required = false)
    private List<Reference> references = new ArrayList<>();

    public List<Reference> getReferences()
    {
        return references;
    }
}
