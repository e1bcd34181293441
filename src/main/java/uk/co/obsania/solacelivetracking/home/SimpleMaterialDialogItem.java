/*
 * Immutable pair of title text and text color that the dialog adapter shows per row.
 */
package uk.co.obsania.solacelivetracking.home;

public class SimpleMaterialDialogItem {

    public final CharSequence title;
    public final int color;

    public SimpleMaterialDialogItem(CharSequence title, int color) {
        this.title = title;
        this.color = color;
    }
}
