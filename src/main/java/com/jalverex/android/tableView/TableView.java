/*
 * A ListView that keeps a data source and a delegate and installs a GroupedTableViewAdapter when
 * constructed. The adapter reads both through the getters whenever it builds views, and both start
 * null.
 */
package com.jalverex.android.tableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TableView extends ListView {
    protected TableViewDataSource dataSource = null;
    protected TableViewDelegate delegate = null;
    protected TableViewAdapter adapter;

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TableView(Context context) {
        this(context, null);
        // The chained constructors also call init.
        init();
    }

    public TableView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Sets the default adapter
     */
    private void init() {
        adapter = new GroupedTableViewAdapter(this);
        this.setAdapter(adapter);
    }

    /**
     * Reloads/notifies the table that the view has been updated so it will reload content from a
     * {@link TableViewDataSource}
     */
    public void reloadData() {
        // Makes the list ask the adapter again for its count and views, which the adapter reads
        // from the current data source.
        adapter.notifyDataSetChanged();
    }

    /**
     * Changing the data source does not refresh the list; call reloadData afterwards.
     */
    public void setDataSource(TableViewDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(TableViewDelegate delegate) {
        this.delegate = delegate;
    }

    public TableViewDataSource getDataSource() {
        return dataSource;
    }

    public TableViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    public TableViewAdapter getAdapter() {
        return adapter;
    }

}
