/*
 * Receives taps and long presses from the adapter on cells, section headers and footers,
 * identified by section and, for cells, row.
 */
package com.jalverex.android.tableView;

import android.view.View;

public interface TableViewDelegate {
     void didSelectCell(View view, int section, int row);
     void didHoldCell(View view, int section, int row);
     void didSelectHeader(View view, int section);
     void didHoldHeader(View view, int section);
     void didSelectFooter(View view, int section);
     void didHoldFooter(View view, int section);
}
