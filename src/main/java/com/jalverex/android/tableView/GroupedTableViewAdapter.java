/*
 * Flattens sections into one run of list positions. Each section takes a slot for its header, then
 * its rows, and one extra slot at the end holds the last footer. A slot between sections shows the
 * previous footer and the next header stacked in a vertical LinearLayout. getView relies on
 * getCount and mapPositionToIndexPath agreeing on this layout.
 */
package com.jalverex.android.tableView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class GroupedTableViewAdapter extends TableViewAdapter {
    public GroupedTableViewAdapter(TableView tableView) {
        super(tableView);
        init();
    }

    private void init() {
        // Transparent overscroll areas and no dividers around headers and footers
        tableView.setOverscrollHeader(new ColorDrawable(Color.TRANSPARENT));
        tableView.setHeaderDividersEnabled(false);

        tableView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        tableView.setFooterDividersEnabled(false);
    }

    /**
     * Row 0 is a section's boundary slot and row r is data row r-1. Example with sections of 2 and
     * 1 rows: position 2 gives (0,2), 3 gives (1,0), and 5 gives (2,0), the trailing footer slot.
     */
    private IndexPath mapPositionToIndexPath(int position) {
        int sectionIndex = 0;
        int sectionPosition = 0;
        // Map position -> section, row
        while (sectionIndex < getDataSource().numberOfSections()) {
            int sectionNumRows = getDataSource().numberOfRowsInSection(sectionIndex) + 1;
            sectionPosition += sectionNumRows;
            if (position < sectionPosition) {
                return new IndexPath(sectionIndex, sectionNumRows - sectionPosition + position);
            }
            sectionIndex++;
        }
        if (position == sectionPosition) {
            return new IndexPath(sectionIndex, 0);
        } else {
            // Positions past the trailing footer slot are rejected.
            throw new IllegalArgumentException("Invalid index: " + position);
        }
    }

    @Override
    public ViewGroup.LayoutParams getHeaderParams(int section) {
        // Only the first header stands alone; later headers sit inside getView's wrapper and need
        // LinearLayout params.
        if (section == 0) {
            return super.getHeaderParams(section);
        } else {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public ViewGroup.LayoutParams getFooterParams(int section) {
        if (section == (getDataSource().numberOfSections() - 1)) {
            // Only the last footer stands alone as a list item; earlier footers sit inside the
            // wrapper and need LinearLayout params.
            return super.getHeaderParams(section);
        } else {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        IndexPath indexPath = mapPositionToIndexPath(position);
        // Row 0 is a boundary slot: the first header, the trailing footer, or a footer-and-header
        // pair between sections.
        if (indexPath.row == 0) {
            if (indexPath.section == 0) {
                // First header
                return viewForSectionHeader(0, convertView, container);
            } else if (indexPath.section == getDataSource().numberOfSections()) {
                // Last footer
                return viewForSectionFooter(indexPath.section - 1, convertView, container);
            } else {
                // Return a wrapper container for the previous section footer and next section header
                LinearLayout wrapper = new LinearLayout(this.tableView.getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                wrapper.addView(viewForSectionFooter(indexPath.section - 1, convertView, wrapper));
                wrapper.addView(viewForSectionHeader(indexPath.section, convertView, wrapper));
                return wrapper;
            }
        } else {
            // Normal cell
            return viewForCell(indexPath.section, indexPath.row - 1, convertView, container);
        }
    }

    @Override
    public int getCount() {
        if (getDataSource() == null) {
            return 0;
        }
        int numItems = 0;

        for (int i = 0; i < getDataSource().numberOfSections(); i++) {
            // Add extra 1 for the section header
            numItems += (getDataSource().numberOfRowsInSection(i) + 1);
        }

        // The extra 1 is the trailing footer slot. Each section adds at least 1, so the count is 0
        // only when there are no sections. For example, sections of 2 and 1 rows give 3 + 2 + 1 =
        // 6.
        return (numItems > 0) ? numItems + 1 : 0;
    }
}
