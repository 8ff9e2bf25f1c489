/*
 * Collects Entry elements placed inline, with no wrapper element; the list is null when none
 * appear.
 */
package branobex.saas.tools.validator.object;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Map
{
    @ElementList (inline = true, required = false)
    private List<Entry> entries;

    public List<Entry> getEntries() {
        return entries;
    }
}
