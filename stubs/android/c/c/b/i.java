/*
 * Stand-in for kotlin.jvm.internal.Intrinsics under the shrunk name c.c.b.i that many app files call.
 * It hands every call on to the real Intrinsics of the served Kotlin stdlib, so the callers keep their
 * shrunk name without being rewritten.
 */
package c.c.b;

import kotlin.jvm.internal.Intrinsics;

public final class i {

    private i() {
    }

    /** checkParameterIsNotNull */
    public static void b(Object value, String paramName) {
        Intrinsics.checkParameterIsNotNull(value, paramName);
    }

    /** checkExpressionValueIsNotNull */
    public static void a(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    /** throwNpe */
    public static void a() {
        Intrinsics.throwNpe();
    }

    /** throwUninitializedPropertyAccessException */
    public static void b(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
