package com.jalverex.android.tableviewV2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adaptor to prepare the ViewHolders using data supplied by the given {@link TableViewDataSource}.
 *
 * Sections are represented as Cells in the underlying adaptor; the adaptor returns
 * a Cell for each Section header or footer, and positions the other Cells.
 *
 * The indexing position represented by this TableViewAdaptor is ordered:
 * <ul>
 * <li>Each Section:</li>
 *   <ul><li>then a Header Cell</li></ul>
 *   <ul><li>then the given Cell in the Section listing rows</li></ul>
 *   <ul><li>then a Footer Cell</li></ul>
 * </ul>
 *
 * See {@link TableViewDataSource} for more details.
 */
public class TableViewAdapter extends RecyclerView.Adapter<TableViewHolder> {

    /**
     * Data source view types must differ from this value. A Cell reporting it would be created as
     * a TextView and bound with a header or footer title.
     */
    private static final int HEADER_FOOTER_ITEM_VIEW_TYPE = 140994;

    private TableViewDataSource dataSource = null;
    private TableViewDelegate delegate = null;

    /**
     * Return the view type of the item at <code>position</code>.
     * <p>
     * As the adaptor order is a combination of
     *      * Section
     *      * Header Cell
     *      * Cell in the Section listing rows
     *      * Footer Cell
     * A Header or Footer will returned a preset (and common) type, and other positions
     * will defer to the {@link TableViewDataSource#viewTypeForIndexPath(IndexPath)}.
     *
     * @param position Position to query
     * @return Integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     * @see TableViewDataSource#viewTypeForIndexPath(IndexPath)
     */
    @Override
    public int getItemViewType(int position) {
        // Uses dataSource without a null check. RecyclerView only asks for positions below
        // getItemCount, which is 0 when no data source is set.
        final IndexPath indexPath = indexPathForPosition(position);
        if (isHeader(indexPath) || isFooter(indexPath)) {
            return HEADER_FOOTER_ITEM_VIEW_TYPE;
        }
        return dataSource.viewTypeForIndexPath(indexPath);
    }

    /**
     * Called when RecyclerView needs a new {@link TableViewHolder} of the given type to represent
     * an item.
     * <p>
     * Header and Footer types get a TextView; other types are created by the
     * {@link TableViewDataSource}.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(TableViewHolder, int)
     */
    @NonNull
    @Override
    public TableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Construct a TextView to display the header or footer text
        if (viewType == HEADER_FOOTER_ITEM_VIEW_TYPE) {

            Context cnt = parent.getContext();
            // 10dp of padding converted to pixels. For example, density 3.0 gives 30px.
            int padding = (int) (10 * cnt.getResources().getDisplayMetrics().density);
            TextView tv = new TextView(cnt);
            // Header and Footer views span the full width and wrap their text height.
            tv.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            tv.setPadding(padding, padding, padding, padding);
            return new HeaderFooterHolder(tv, this);
        }

        // A ViewHolder that manages the given viewType
        return dataSource.createViewHolder(parent, this, viewType);
    }

    /**
     * A simple holder to allow setting the text.
     * Listener is added by the ViewHolder super class.
     */
    public static class HeaderFooterHolder extends TableViewHolder {
        private TextView textView;

        public HeaderFooterHolder(View itemView, TableViewAdapter holdersListener) {
            super(itemView, holdersListener);
            textView = (TextView) itemView;
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     * Headers and Footers get their title text; other Cells are bound by
     * {@link TableViewDataSource#bindViewHolder(TableViewHolder, IndexPath)} using the IndexPath
     * from the position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull TableViewHolder holder, int position) {
        final IndexPath indexPath = indexPathForPosition(position);
        // Branches on the holder's type. Header and Footer are then told apart by row -1.
        if (holder.getItemViewType() == HEADER_FOOTER_ITEM_VIEW_TYPE) {
            final String title = isHeader(indexPath)
                    ? dataSource.titleForHeaderInSection(indexPath.section)
                    : dataSource.titleForFooterInSection(indexPath.section);
            // Missing titles are shown as empty text
            ((HeaderFooterHolder)holder).textView.setText(title != null ? title : "");
        } else {
            dataSource.bindViewHolder(holder, indexPath);
        }
    }

    /**
     * Return the number of items in the data set held by the adapter.
     *
     * @return The number of items in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        // With no data source the table shows nothing.
        if (dataSource == null) return 0;
        final int sections = dataSource.numberOfSections();
        // Negative counts throw here, before any position mapping can produce bad paths.
        if (sections < 0) throw new IllegalArgumentException("Require number of sections >= 0");
        int result = 0;
        for (int section = 0; section < sections; section++) {
            int cellCount = dataSource.numberOfRowsInSection(section);
            if (cellCount < 0) throw new IllegalArgumentException("Require number rows in section >= 0");
            // Every section takes a Header and a Footer, even with zero rows. For example,
            // sections of 2 and 0 rows give 4 + 2 = 6 items.
            result += 1 /*Header*/ + cellCount + 1 /*Footer*/;
        }
        return result;
    }

    /**
     * Translate an adaptor position to an IndexPath.
     *
     * @param position Adaptor position
     * @return Index path for adaptor position
     */
    public IndexPath indexPathForPosition(int position) {
        // Returns null when there is no data source or when the position is at or past the item
        // count.
        if (dataSource == null) {
            return null;
        }

        // The section sizes are summed again on every call, so the cost grows with the section
        // count.
        final int sections = dataSource.numberOfSections();
        int result = 0;
        for (int section = 0; section < sections; section++) {
            // newResult is the first position of the next section. For example, with sections of 2
            // and 1 rows, section 0 spans positions 0 to 3 and section 1 starts at 4.
            int newResult = result + 1 /*Header*/ + dataSource.numberOfRowsInSection(section) + 1 /*Footer*/;
            if (position < newResult) {
                // Row indexed without referencing Header/Footer
                return new IndexPath(section, position - result - 1, false /*No argument check needed*/);
            }
            result = newResult;
        }

        return null;
    }

    /**
     * Translate an IndexPath to an adaptor position.
     *
     * @param indexPath Index path
     * @return Adaptor position
     */
    public int positionForIndexPath(IndexPath indexPath) {
        // This is the inverse of indexPathForPosition. Row -1 maps to the Header position and row
        // == count maps to the Footer.
        if (dataSource == null) return -1;

        int result = 0;
        for (int section = 0; section < indexPath.section; section++) {
            result += 1 /*Header*/ + dataSource.numberOfRowsInSection(section) + 1 /*Tail*/;
        }

        // For example, with section 0 of 2 rows, path (1, 0) gives 4 + 0 + 1 = 5.
        return result + indexPath.row + 1 /*Header*/;
    }

    /**
     * Is the indexPath a Header Cell?
     *
     * @return True if {@code indexPath} is a Header
     */
    boolean isHeader(IndexPath indexPath) {
        // -1 is the Header marker set by indexPathForPosition.
        return indexPath.row == -1;
    }

    /**
     * Is the indexPath a Footer Cell?
     *
     * @return True if {@code indexPath} is a Footer
     */
    boolean isFooter(IndexPath indexPath) {
        // The Footer is one past the last row. This queries the data source on each call, so it
        // needs a non-null data source.
        final int cellCount = dataSource.numberOfRowsInSection(indexPath.section);
        return indexPath.row == cellCount;
    }

    /**
     * Get the DataSource used to retrieve the ViewHolders
     * @return The DataSource
     */
    public TableViewDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(TableViewDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Get the Delegate used to inform when ViewHolder clicked
     * @return The Delegate
     */
    public TableViewDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TableViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Interpret the event of a Cell being clicked
     *
     * @param holder Holder of Cell click
     */
    void tableViewHolderClicked(TableViewHolder holder, int position) {
        // Without a delegate, clicks are ignored. The position is used only after the delegate
        // check.
        if (delegate != null) {
            final IndexPath indexPath = indexPathForPosition(position);
            if (isHeader(indexPath)) {
                // Header pressed
                delegate.didSelectHeader(indexPath.section);
            } else if (isFooter(indexPath)) {
                // Footer pressed
                delegate.didSelectFooter(indexPath.section);
            } else {
                // Cell pressed
                delegate.didSelectCell(holder, indexPath);
            }
        }
    }
}
