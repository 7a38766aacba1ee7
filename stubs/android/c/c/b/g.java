/*
 * Stand-in for kotlin.jvm.internal.DefaultConstructorMarker under the shrunk name c.c.b.g. It is only
 * used as the type of a marker constructor parameter, so it is an empty final class.
 */
package c.c.b;

public final class g {

    private g() {
    }
}
