/*
 * Callbacks for clicks and long presses on rows, given by section and row, and on per-section
 * accessory and detail views.
 */
package app.picker;

import android.view.View;

public interface PickerDelegate {

    void onAccessoryClick(View row_view, int section);

    void onRowLongPress(View row_view, int section, int row);

    void onDetailClick(View row_view, int section);

    void onRowSelected(View row_view, int section, int row);

    void onAccessoryLongPress(View row_view, int section);

    void onDetailLongPress(View row_view, int section);

}
