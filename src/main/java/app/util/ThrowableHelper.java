/*
 * Attaches suppressed exceptions to a Throwable through reflection, and does nothing where the
 * runtime's Throwable has no such method. It also hands out a new BasicCleaner on request. The
 * method lookup runs once, when the nested holder class is first used, and addSuppressed reuses
 * the cached Method.
 */
package app.util;

import java.lang.reflect.Method;

import cleaner.BasicCleaner;
import cleaner.ChainCleaner;
import collections.ArrayUtils;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableHelper {
    // Throwable's suppression methods, looked up reflectively; null where the runtime lacks them.
    private static final class SuppressionMethods {
        public static final SuppressionMethods instance = new SuppressionMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method method;
            Method method2;
            // Scans only public methods, inherited ones included. The first addSuppressed whose
            // sole parameter type, as ArrayUtils.single reports it, equals Throwable wins, and
            // null is kept when none matches.
            Method[] throwableMethods = Throwable.class.getMethods();
            int length = throwableMethods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    method = null;
                    break;
                }
                Method candidate = throwableMethods[i];
                boolean matches = Intrinsics.areEqual(candidate.getName(), "addSuppressed") && Intrinsics.areEqual(ArrayUtils.single(candidate.getParameterTypes()), (Object) Throwable.class);
                if (matches) {
                    method = candidate;
                    break;
                }
                i++;
            }
            addSuppressedMethod = method;
            Method[] methods = throwableMethods;
            int length2 = methods.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    method2 = null;
                    break;
                }
                Method candidate2 = methods[i2];
                // getSuppressed is matched by name alone, since it takes no parameters.
                boolean matches2 = Intrinsics.areEqual(candidate2.getName(), "getSuppressed");
                if (matches2) {
                    method2 = candidate2;
                    break;
                }
                i2++;
            }
            getSuppressedMethod = method2;
        }
    }

    public void addSuppressed(Throwable throwable, Throwable suppressed) {
        try {
            Method method = SuppressionMethods.addSuppressedMethod;
            // Where the runtime has no addSuppressed, the call does nothing and the suppressed
            // throwable is dropped.
            if (method != null) {
                method.invoke(throwable, suppressed);
            }
        } catch (Throwable thrown) {
            // Any failure from invoke, including an InvocationTargetException that wraps what
            // addSuppressed threw, is rethrown as it is, neither wrapped nor declared.
            throw sneakyThrow(thrown);
        }
    }

    public ChainCleaner newCleaner() {
        // Each call returns a fresh BasicCleaner, so no instance is shared between callers.
        return new BasicCleaner();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at runtime, so no check happens and the
        // compiler accepts throwing a checked exception. The RuntimeException return type lets
        // callers write throw sneakyThrow(...), though the method never returns.
        throw (T) thrown;
    }
}
