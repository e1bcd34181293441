package app.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Base adapter that builds row, header and footer views from the list view's data source
 * and forwards clicks on them to the list view's delegate.
 */
public abstract class PickerAdapter extends BaseAdapter {

    protected final PickerListView listView;
    /**
     * Looked up on each call so it follows later setDataSource/setDelegate calls.
     */
    protected PickerDataSource dataSource() {
        return listView.getDataSource();
    }
    protected PickerDelegate delegate() {
        return listView.getDelegate();
    }

    public PickerAdapter(PickerListView listView) {
        super();

        this.listView = listView;
    }

    private void handleRowClick(int section, int row, View row_view) {
        if (delegate() != null) {
            delegate().onRowSelected(row_view, section, row);
        }
    }

    /**
     * Returning false reports the long press as unhandled when there is no delegate.
     */
    private boolean handleRowLongClick(int section, int row, View row_view) {
        if (delegate() != null) {
            delegate().onRowLongPress(row_view, section, row);
            return true;
        }
        return false;
    }

    private void handleAccessoryClick(int section, View row_view) {
        if (delegate() != null) {
            delegate().onAccessoryClick(row_view, section);
        }
    }

    private boolean handleAccessoryLongClick(int section, View row_view) {
        if (delegate() != null) {
            delegate().onAccessoryLongPress(row_view, section);
            return true;
        }
        return false;
    }

    private void handleDetailClick(int section, View row_view) {
        if (delegate() != null) {
            delegate().onDetailClick(row_view, section);
        }
    }

    private boolean handleDetailLongClick(int section, View row_view) {
        if (delegate() != null) {
            delegate().onDetailLongPress(row_view, section);
            return true;
        }
        return false;
    }

    /**
     * Rows are not backed by item objects; views come straight from the data source.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public abstract ViewGroup.LayoutParams createLayoutParams(int viewType);
    public ViewGroup.LayoutParams defaultLayoutParams(int viewType) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Get a view that displays the data at the specified row of a section in the data source.
     *
     * @param section      The section being requested in the delegate data source.
     * @param row          The row being requested in the delegate data source.
     * @param convertView  The cell being reused (if possible).
     * @param parent       The ListView object that the cell view will eventually be attached to.
     * @return             The cell view for a given row in a section.
     */
    protected View rowView(int section, int row, View convertView, ViewGroup parent) {
        View row_view = dataSource().getCellView(section, row, convertView, parent);

        // Listeners are set on every call, replacing any on a recycled view, so the captured
        // section and row match the position shown.
        row_view.setOnClickListener( (v) -> handleRowClick(section, row, v) );
        row_view.setOnLongClickListener( (v) -> handleRowLongClick(section, row, v) );

        return row_view;
    }

    /**
     * Get a view that displays the data for the footer in a section in the data source.
     *
     * @param section      The section being requested in the delegate data source.
     * @param convertView  The view being reused (if possible).
     * @param parent       The ListView object that the view will eventually be attached to.
     * @return             The footer view for a given section.
     */
    protected View footerView(int section, View convertView, ViewGroup parent) {
        // Footer clicks go to the delegate's accessory callbacks.
        View accessory_view = dataSource().footerView(section, convertView, parent);

        accessory_view.setOnClickListener( (v) -> handleAccessoryClick(section, v) );
        accessory_view.setOnLongClickListener( (v) -> handleAccessoryLongClick(section, v) );

        return accessory_view;
    }

    /**
     * Get a view that displays the data for the header in a section in the data source.
     *
     * @param section      The section being requested in the delegate data source.
     * @param convertView  The view being reused (if possible).
     * @param parent       The ListView object that the view will eventually be attached to.
     * @return             The header view for a given section.
     */
    protected View headerView(int section, View convertView, ViewGroup parent) {
        // Header clicks go to the delegate's detail callbacks.
        View detail_view = dataSource().headerView(section, convertView, parent);

        detail_view.setOnClickListener( (v) -> handleDetailClick(section, v) );
        detail_view.setOnLongClickListener( (v) -> handleDetailLongClick(section, v) );

        return detail_view;
    }

}
