package com.jalverex.android.tableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A GroupedTableView that serves as its own data source and delegate. Both come from per-section
 * item lists, and section i's header is sectionTitles.get(i).
 */
public class ItemGroupedTableView extends GroupedTableView implements GroupedTableViewDataSource, TableViewDelegate {
    private final List<String> sectionTitles;
    private final List<ArrayList<TableViewItem>> items;
    private LayoutInflater inflater = null; // Set in get method when first needed

    public ItemGroupedTableView(@NonNull Context context, @NonNull List<String> sectionTitles, @NonNull List<ArrayList<TableViewItem>> items) {
        super(context);
        // Both lists are indexed by the same section number, so their sizes must match. A mismatch
        // fails here rather than at the first draw.
        if (sectionTitles.size() != items.size()) throw
                new IllegalArgumentException("Section titles should be the same length as items: sections size = "+sectionTitles.size()+", items size = "+items.size());
        this.sectionTitles = sectionTitles;
        this.items = items;
        // Calls the super setters because this class's own overrides always throw.
        super.setDataSource((GroupedTableViewDataSource) this);
        super.setDelegate(this);
    }


    /**
     * To allow the programmer to easily and safely call setDataSource or setDelegate without checking at runtime they have made
     * this mistake we throw exceptions for such calls. However, you are free to override and undo this functionality
     */
    @Override
    public void setDataSource(GroupedTableViewDataSource dataSource) {
        throw new UnsupportedOperationException("setDataSource is unsupported in "+ItemGroupedTableView.class.getSimpleName());
    }

    /**
     * To allow the programmer to easily and safely call setDataSource or setDelegate without checking at runtime they have made
     * this mistake we throw exceptions for such calls. However, you are free to override and undo this functionality
     */
    @Override
    public void setDelegate(TableViewDelegate delegate) {
        throw new UnsupportedOperationException("setDelegate is unsupported in "+ItemGroupedTableView.class.getSimpleName());
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return items.get(section).size();
    }

    @Override
    public int numberOfSections() {
        return items.size();
    }

    @Override
    public View viewForCell(int section, int row, View oldConvertView, ViewGroup parent) {
        // The item receives the recycled view and decides whether to reuse it.
        return items.get(section).get(row).createView(getInflater(), oldConvertView, parent);
    }

    @Override
    public String titleForSectionHeader(int section) {
        return sectionTitles.get(section);
    }

    @Override
    public String titleForSectionFooter(int section) {
        return null;
    }

    @Override
    public void didSelectCell(View view, int section, int row) {
        // Only taps reach the item; holds and header or footer events below are ignored.
        items.get(section).get(row).onClick(view);
    }

    @Override
    public void didHoldCell(View view, int section, int row) {
        // nothing
    }

    @Override
    public void didSelectHeader(View view, int section) {
        // nothing
    }

    @Override
    public void didSelectFooter(View view, int section) {
        // nothing
    }

    @Override
    public void didHoldHeader(View view, int section) {
        // nothing
    }

    @Override
    public void didHoldFooter(View view, int section) {
        // nothing
    }

    /**
     * Created on first use and reused, so getContext() is only read after construction.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) inflater = LayoutInflater.from(getContext());
        return inflater;
    }
}
