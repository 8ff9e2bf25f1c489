/*
 * Declares a rule type as a Reference that adds no members of its own.
 */
package branobex.object;

import branobex.saas.tools.validator.object.Reference;

public class Rule extends Reference
{

}
