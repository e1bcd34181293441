/*
 * Supplies section and per-section row counts plus header, footer and cell views, each optionally
 * reusing convertView.
 */
package app.picker;

import android.view.View;
import android.view.ViewGroup;

public interface PickerDataSource {

    int getSectionCount();
    int getRowCount(int section);

    View headerView(int section, View convertView, ViewGroup parent);
    View footerView(int section, View convertView, ViewGroup parent);
    View getCellView(int section, int row, View convertView, ViewGroup parent);

}
