package com.jalverex.android.tableviewV2;

/**
 * All items in the TableView handle click events at some level, this feature is a managed by this interface.
 * <ul>
 * <li>Cells: The {@link TableViewDelegate#didSelectCell(TableViewHolder, IndexPath)} event is interpreted</li>
 * <li>Headers: The {@link TableViewDelegate#didSelectHeader(int)} is interpreted</li>
 * <li>Footers: The {@link TableViewDelegate#didSelectFooter(int)} is interpreted</li>
 * </ul>
 *
 */
public interface TableViewDelegate {

    /**
     * Called when a Cell has been clicked/selected.
     *
     * See {@link TableViewDataSource#viewTypeForIndexPath(IndexPath)}
     * See {@link TableViewDataSource#bindViewHolder(TableViewHolder, IndexPath)}
     *
     * @param holder    TableViewHolder for the Cell
     * @param indexPath IndexPath of Cell selected
     */
    void didSelectCell(TableViewHolder holder, IndexPath indexPath);

    /**
     * Called when a Header has been clicked/selected.
     *
     * @param section Section Header selected
     */
    void didSelectHeader(int section);

    /**
     * Called when a Footer has been clicked/selected.
     *
     * @param section Section Footer selected
     */
    void didSelectFooter(int section);
}
