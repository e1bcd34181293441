/*
 * Holds the data source and delegate for a list whose adapter, created in the constructor, reads
 * them back through the getters below. The setters only store the new value, so the list shows new
 * data only after reloadData.
 */
package app.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes its sections and rows from a PickerDataSource and reports
 * clicks to a PickerDelegate.
 */
public class PickerListView extends ListView {

    protected PickerAdapter adapter;
    protected PickerDataSource dataSource = null;
    protected PickerDelegate delegate = null;

    public PickerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The adapter is created before any data source exists, so the data source must be set
        // before the list first asks for rows.
        setAdapter(adapter = new SectionHeaderFooterAdapter(this));
    }

    public void reloadData() {
        // Call this after setDataSource or after the data changes, because neither refreshes the
        // list by itself.
        adapter.notifyDataSetChanged();
    }

    @Override
    public PickerAdapter getAdapter() {
        return adapter;
    }

    public PickerDataSource getDataSource() {
        return dataSource;
    }

    public PickerDelegate getDelegate() {
        return delegate;
    }

    public void setDataSource(PickerDataSource value) {
        dataSource = value;
    }

    public void setDelegate(PickerDelegate value) {
        delegate = value;
    }

}
