/*
 * Contract for checks on one Lint class: LintProcessor groups validators by getLintClass and calls
 * validateNode with its reporter after each Lint of that class is processed. The constants give
 * the report level for each check category, and all of them are ERROR.
 */
package bsh;

import org.apache.logging.log4j.Level;

import branobex.saas.tools.validator.Reporter;

public interface LintValidator {
    Level ERROR_LEVEL_MISSING_VARIABLE = Level.ERROR;
    Level ERROR_LEVEL_FORMAL_PARAMETER = Level.ERROR;
    Level ERROR_LEVEL_IMPORT_DECLARATION = Level.ERROR;
    Level ERROR_LEVEL_METHOD_DECLARATION = Level.ERROR;
    Level ERROR_LEVEL_METHOD_INVOCATION = Level.ERROR;
    Level ERROR_LEVEL_RETURN_TYPE = Level.ERROR;
    Level ERROR_LEVEL_SWITCH_STATEMENT = Level.ERROR;
    Level ERROR_LEVEL_TERNERAY_EXPRESSION = Level.ERROR;
    Level ERROR_LEVEL_TYPE = Level.ERROR;
    Level ERROR_LEVEL_TYPE_VARIABLE_DECLARATION = Level.ERROR;
    
    void validateNode(Lint<?> lint, Reporter reporter);
    Class<? extends Lint<?>> getLintClass();
}
