package com.jalverex.android.tableView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Feeds GroupedTableView. Row indices are 0-based cells within a section and exclude header slots.
 */
public interface GroupedTableViewDataSource
{
    int numberOfRowsInSection(int section);
    int numberOfSections();
    View viewForCell(int section, int row, View convertView, ViewGroup parent);

    //these can optionally be null, which shows an empty title
    String titleForSectionHeader(int section);
    String titleForSectionFooter(int section);
}
