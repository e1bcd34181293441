package com.jalverex.android.tableView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Adapts a TableView's data source to ListView. Click and long-click listeners are attached that
 * forward to the delegate.
 */
public abstract class TableViewAdapter extends BaseAdapter {
    protected final TableView tableView;

    public TableViewAdapter(TableView tableView) {
        this.tableView = tableView;
    }

    /**
     * This method is a request to obtain the data source of the associated {@code TableView}. It may return null.
     *
     * @return the data source
     */
    protected TableViewDataSource getDataSource() {
        return tableView.getDataSource();
    }

    /**
     * This method is a request to obtain the delegate. It may return null.
     *
     * @return the delegate
     */
    @Nullable
    protected TableViewDelegate getDelegate() {
        return tableView.getDelegate();
    }

    /**
     * Full width, with height from content. The section is unused here so subclasses can vary
     * params per section.
     */
    public ViewGroup.LayoutParams getHeaderParams(int section) {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ViewGroup.LayoutParams getFooterParams(int section) {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for the view for this section header
     */
    @NonNull
    protected View viewForSectionHeader(int userSection, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The data source must be non-null here; getDataSource() may return null.
        View header = getDataSource().viewForSectionHeader(userSection, convertView, parent);
        header.setOnClickListener(view -> {
            // The delegate is looked up at click time, so one set after binding still gets events.
            if (getDelegate() != null) getDelegate().didSelectHeader(view, userSection);
        });
        header.setOnLongClickListener(view -> {
            // The long press is consumed only when a delegate exists; otherwise false leaves it
            // unhandled.
            if (getDelegate() != null) {
                getDelegate().didHoldHeader(view, userSection);
                return true;
            }
            return false;
        });
        return header;
    }

    /**
     * Asks for the view for this section footer
     */
    @NonNull
    protected View viewForSectionFooter(int userSection, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Same wiring as headers, using the footer callbacks.
        View header = getDataSource().viewForSectionFooter(userSection, convertView, parent);
        header.setOnClickListener(view -> {
            if (getDelegate() != null) getDelegate().didSelectFooter(view, userSection);
        });
        header.setOnLongClickListener(view -> {
            if (getDelegate() != null) {
                getDelegate().didHoldFooter(view, userSection);
                return true;
            }
            return false;
        });
        return header;
    }

    /**
     * This is a request for the view to display for this cell.
     *
     * @param userSection      the section to display for
     * @param userRow          the row to display for
     * @return the view to display for this cell
     */
    protected View viewForCell(int userSection, int userRow, @Nullable View oldConvertView, @NonNull ViewGroup parent) {
        // Listeners are set on every bind, so a recycled view reports the section and row it now
        // shows.
        View cell = getDataSource().viewForCell(userSection, userRow, oldConvertView, parent);
        cell.setOnClickListener(view -> {
            if (getDelegate() != null) getDelegate().didSelectCell(view, userSection, userRow);
        });
        cell.setOnLongClickListener(view -> {
            if (getDelegate() != null) {
                getDelegate().didHoldCell(view, userSection, userRow);
                return true;
            }
            return false;
        });
        return cell;
    }

    /**
     * No item objects are exposed. Every position has id 0, so ids cannot tell rows apart.
     */
    @Nullable
    @Override
    public Object getItem(int position) {
        // Not used
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Not used
        return 0;
    }
}
