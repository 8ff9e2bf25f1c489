/*
 * Flags calls to methods listed in the configuration. A call matches an entry when its method name
 * equals the entry's method part, or that part is "*". The entry's class must also be the method's
 * declaring class or a supertype of it. The error list is checked first, and the warning list only
 * when no error was reported, so one call yields at most one entry.
 */
package bsh;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.logging.log4j.Level;

import branobex.saas.tools.validator.Config;
import branobex.saas.tools.validator.Reporter;

public class LintValidatorMethodInvocation implements LintValidator
{

    @Override
    public void validateNode(Lint<?> lint, Reporter reporter)
    {
        LintBSHMethodInvocation l = (LintBSHMethodInvocation)lint;

        Method method = l.getMethod();

        // Nothing is reported when no Method is available for the invocation.
        if(method == null)
        {
            return;
        }

        Config config = Config.getInstance();

        boolean check = checkCalls(lint, method, reporter, config.getErrorMethodCalls(), Level.ERROR, "Method '{}' is not allowed for object type {}.");
        if(!check)
        {
            checkCalls(lint, method, reporter, config.getWarnMethodCalls(), Level.WARN, "Method '{}' is not recommended for object type {}.");
        }

    }



    private boolean checkCalls(Lint<?> lint, Method method, Reporter reporter, List<String> calls, Level level, String msg)
    {

        if(calls == null)
        {
            return false;
        }

        SimpleNode node = lint.getNode();

        boolean report = false;
        for(String call: calls)
        {

            // Entries take the form class.method and are split at the last dot:
            // "java.lang.Thread.sleep" gives class "java.lang.Thread" and method "sleep". Entries
            // without a dot are ignored.
            int idx = call.lastIndexOf(".");

            if(idx == -1)
            {
                continue;
            }

            String chkClassName = call.substring(0, idx);
            String chkName = call.substring(idx + 1);

            boolean wildMethod = chkName.equals("*");

            Class<?> clazz = null;
            try
            {
                // The script's own interpreter evaluates the class name, so the name resolves as
                // the script would resolve it; an entry that fails to evaluate is skipped.
                clazz = (Class<?>) lint.getProcessor().getInterpreter().eval("return " + chkClassName + ".class;");
            }
            catch(EvalError e)
            {
            }

            if(clazz == null)
            {
                continue;
            }


            if((wildMethod || method.getName().equals(chkName)) && clazz.isAssignableFrom(method.getDeclaringClass()))
            {
                report = true;
            }

            // The first matching entry reports and ends the loop.
            if(report)
            {
                reporter.addEntry(level, new LintSimpleNode(node), msg, method.getName() + " <" + method.getDeclaringClass().getName() + " " + chkClassName + ">", chkClassName, node.getText())
                    .setCause(this);
                break;
            }

        }

        return report;
    }

    @Override
    public Class<? extends Lint<?>> getLintClass()
    {
        return LintBSHMethodInvocation.class;
    }

}
