/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resources.styles;

public final class StyleResourceIds {
    public static final int resourceId = 2131887192;
}
