/*
 * Flattens sectioned data into one list in which each section takes its rows plus two extra
 * positions, a header before them and a footer after them. getCount sums these per section, and
 * getView maps a list position back to a section and slot before handing off to the inherited
 * header, footer or cell builders.
 */
package com.jalverex.android.tableView;

import android.view.View;
import android.view.ViewGroup;

/**
 * A table view adapter which separates grouped sections by inserting a section seperator cell above each section and below each section.
 */
public class SeparatedTableViewAdapter extends TableViewAdapter {


    public SeparatedTableViewAdapter(TableView tableView) {
        super(tableView);
    }

    private IndexPath mapPositionToIndexPath(int desiredPosition) {
        if (desiredPosition < 0) throw new IllegalArgumentException("Position must be >= 0");
        if (getDataSource() == null) throw new IllegalStateException("Without a data source the " + TableView.class.getSimpleName() + " has no data");
        int pos = 0;
        // Analogy:
        /*
        Section 0
            Header 0
            Cell 0, 0
            Cell 0, 1
            Footer 0

        Section 1
            Header 1
            Cell 1, 0
            Footer 1

        Section 2
            Header 2
            Footer 2

        etc...
         */
        for (int section=0;section<getDataSource().numberOfSections();section++) {
            // Each section takes numRowsInSection + 2 positions; pos ends as the first position of
            // the next section.
            int numRowsInSection = getDataSource().numberOfRowsInSection(section);
            pos += numRowsInSection+2;
            // With 2, 1 and 0 rows, sections end at pos 4, 7 and 9; position 5 falls in section 1
            // as slot 1 + 2 - (7 - 5) = 1, which is cell 1,0.
            if (desiredPosition<pos) return new IndexPath(section, numRowsInSection+2 - (pos - desiredPosition));
        }
        throw new IllegalArgumentException("Position was too large");
    }

    protected boolean isHeader(IndexPath indexPath) {
        return indexPath.row==0;
    }

    protected boolean isFooter(IndexPath indexPath) {
        // The footer slot follows the header and every row, so it is row count + 1.
        return indexPath.row==getDataSource().numberOfRowsInSection(indexPath.section)+1;
    }

    @Override
    public View getView(int position, View oldConvertView, ViewGroup parent) {
        IndexPath indexPath = mapPositionToIndexPath(position);
        if (isHeader(indexPath)) return viewForSectionHeader(indexPath.section, oldConvertView, parent);
        if (isFooter(indexPath)) return viewForSectionFooter(indexPath.section, oldConvertView, parent);
        // Slot 0 is the header, so subtracting one gives the data source's zero-based row.
        return viewForCell(indexPath.section, indexPath.row-1, oldConvertView, parent);
    }

    @Override
    public int getCount() {
        TableViewDataSource dataSource = getDataSource();
        // With no data source the list is empty, so getView is never asked to map a position.
        if (dataSource==null) return 0;
        int countWithSeperator = 0;
        for (int section=0;section<getDataSource().numberOfSections();section++) {
            countWithSeperator+=getDataSource().numberOfRowsInSection(section)+2;
        }
        return countWithSeperator;
    }

}
