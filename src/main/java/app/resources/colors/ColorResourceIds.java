/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resources.colors;

public final class ColorResourceIds {
    public static final int resourceId = 2131297557;
}
