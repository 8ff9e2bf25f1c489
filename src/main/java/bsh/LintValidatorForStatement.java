/*
 * Reports each node it receives as a warning that quotes the for statement's text, and records
 * itself as the entry's cause; getLintClass pairs it with LintBSHForStatement.
 */
package bsh;

import org.apache.logging.log4j.Level;

import branobex.saas.tools.validator.Reporter;

public class LintValidatorForStatement implements LintValidator
{

    @Override
    public void validateNode(Lint<?> lint, Reporter reporter)
    {
        SimpleNode node = lint.getNode();

        reporter.addEntry(Level.WARN, new LintSimpleNode(node), "For statement detected: {}.  .  \"For Loops\" can cause issues when looping with incorrect exit conditions. Ensure Looping exit conditions are correct." , node.getText())
            .setCause(this);
    }

    @Override
    public Class<? extends Lint<?>> getLintClass()
    {
        return LintBSHForStatement.class;
    }

}
