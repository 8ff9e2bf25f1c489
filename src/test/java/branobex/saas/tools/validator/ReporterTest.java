/*
 * Checks that a Reporter holding only a warning reports warnings but no errors, and still does so
 * after outputStats has printed its statistics.
 */
package branobex.saas.tools.validator;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

class ReporterTest
{
    @Test
    void reportWithoutErrorsHasNoErrorsAfterItsStatsArePrinted() throws Exception
    {
        Reporter reporter = new Reporter(new Context());
        reporter.addEntry(Level.WARN, "A warning");
        reporter.outputStats();
        assertFalse(reporter.hasErrors());
        assertTrue(reporter.hasWarnings());
    }
}
