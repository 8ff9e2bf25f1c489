package bsh;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers shared by the linters: folders, logging, and the type rules BeanShell applies.
 */
public class LintUtil {
    private static final Logger LOG = LogManager.getLogger(LintUtil.class);

    /**
     * Numeric primitives in Java's widening order. char widens only to int and beyond, so it
     * shares short's rank and neither widens to the other.
     */
    private static final List<Class<?>> WIDENING = Arrays.asList(byte.class, short.class, int.class, long.class, float.class, double.class);

    /**
     * The folder holding the running jar, or the class folder when the classes are not in a jar.
     */
    public static File getJarDirectory() {
        try {
            File location = new File(LintUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.isFile() ? location.getParentFile() : location;
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot locate the validator's jar: " + e.getMessage(), e);
        }
    }

    public static File getCurrentDirectory() {
        return new File(System.getProperty("user.dir"));
    }

    /**
     * The innermost cause, through wrappers such as InvocationTargetException.
     */
    public static Throwable getCause(Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static void logNode(Logger log, Level level, SimpleNode node, boolean children) {
        if (node == null || !log.isEnabled(level)) return;
        log.log(level, "Node {} line {}: {}", node.getClass().getSimpleName(), node.getLineNumber(), node.getText());
        if (!children) return;
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = node.getChild(i);
            log.log(level, "  child {} {} line {}: {}", i, child.getClass().getSimpleName(), child.getLineNumber(), child.getText());
        }
    }

    public static void logLinter(Logger log, Level level, Lint<?> lint) {
        if (log.isEnabled(level)) {
            log.log(level, "Linter {} with parent {}", lint, lint.getParent());
        }
    }

    /**
     * For example "(java.lang.String, unknown)"; "()" when there are no arguments.
     */
    public static String reportArgClasses(Class<?>[] classes) {
        StringJoiner args = new StringJoiner(", ", "(", ")");
        if (classes != null) {
            for (Class<?> c : classes) {
                args.add(c == null ? "unknown" : c.getName());
            }
        }
        return args.toString();
    }

    public static Class<?> wrap(Class<?> c) {
        return c == null || !c.isPrimitive() ? c : MethodType.methodType(c).wrap().returnType();
    }

    /**
     * BeanShell holds number, boolean and char literals, null and void as Primitive. For a
     * literal node this gives the class of its real value, and null for null and void; any other
     * node keeps the type given.
     */
    public static Class<?> unwrap(Class<?> type, Node node) {
        if (!(node instanceof BSHLiteral)) return type;
        Object value = ((BSHLiteral) node).value;
        if (value == Primitive.NULL || value == Primitive.VOID) return null;
        return Primitive.unwrap(value).getClass();
    }

    public static Class<?> getArrayVersionOfClass(Class<?> c) {
        return c == null ? null : c.arrayType();
    }

    public static boolean isParent(SimpleNode node, Class<?> clazz) {
        for (Node parent = node.jjtGetParent(); parent != null; parent = parent.jjtGetParent()) {
            if (clazz.isInstance(parent)) return true;
        }
        return false;
    }

    /**
     * Whether a value of type from may stand where type to is declared, as BeanShell allows it.
     * An unknown (null) type always passes. Classes and interfaces pass in either direction,
     * because BeanShell checks a down-cast only when the script runs.
     */
    public static boolean isAssignable(Class<?> to, Class<?> from) {
        if (to == null || from == null) return true;
        Class<?> boxedTo = wrap(to);
        Class<?> boxedFrom = wrap(from);
        if (boxedTo.isAssignableFrom(boxedFrom) || boxedFrom.isAssignableFrom(boxedTo)) return true;
        Class<?> primitiveTo = MethodType.methodType(boxedTo).unwrap().returnType();
        Class<?> primitiveFrom = MethodType.methodType(boxedFrom).unwrap().returnType();
        if (primitiveTo == char.class) return false;
        int toRank = WIDENING.indexOf(primitiveTo);
        int fromRank = primitiveFrom == char.class ? WIDENING.indexOf(short.class) : WIDENING.indexOf(primitiveFrom);
        return fromRank >= 0 && toRank > fromRank;
    }

    /**
     * The public method of type, inherited ones included, with that name and arity whose
     * parameters accept args. Null args means no arguments; null when nothing matches.
     */
    public static Method findMethod(Lint<?> lint, Class<?> type, String name, Class<?>[] args) {
        int arity = args == null ? 0 : args.length;
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        if (type.isInterface()) {
            methods.addAll(Arrays.asList(Object.class.getMethods()));
        }
        candidates: for (Method m : methods) {
            if (m.isBridge() || !m.getName().equals(name) || m.getParameterCount() != arity) continue;
            Class<?>[] params = m.getParameterTypes();
            for (int i = 0; i < arity; i++) {
                if (!isAssignable(params[i], args[i])) continue candidates;
            }
            LOG.debug("{} found method {}", lint, m);
            return m;
        }
        LOG.debug("{} found no method {}{} on {}", lint, name, reportArgClasses(args), type);
        return null;
    }

    /**
     * The type behind a name used as a value or a call target: a declared variable, else a class
     * the script can see, else a public field of the name's prefix, such as System.out.
     */
    public static Class<?> getType(Name name, LintProcessor processor) throws LintException {
        Variable variable = processor.getVariableDefinition(name);
        if (variable != null) return variable.getType();
        String value = name.value.trim();
        try {
            Class<?> clazz = processor.getTopLintNameSpace().getClass(value);
            if (clazz != null) return clazz;
        } catch (UtilEvalError e) {
            LOG.debug("Class lookup for '{}' failed: {}", value, e.getMessage());
        }
        if (Name.isCompound(value)) {
            Class<?> field = getType(Name.suffix(value, 1), getType(new Name(name.namespace, Name.prefix(value)), processor));
            if (field != null) return field;
        }
        throw new LintException("Variable or class '" + value + "' was not found");
    }

    /**
     * The type of the public field part of type, an array's length included; null when there is
     * none.
     */
    public static Class<?> getType(String part, Class<?> type) {
        if (type == null) return null;
        if (type.isArray() && part.equals("length")) return int.class;
        try {
            Field field = type.getField(part);
            return field.getType();
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
