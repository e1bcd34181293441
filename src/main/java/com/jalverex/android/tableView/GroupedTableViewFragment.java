/*
 * Fragment whose view is a new GroupedTableView that uses the fragment as both its grouped data
 * source and its delegate. Header, footer and cell-hold events do nothing by default.
 */
package com.jalverex.android.tableView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class GroupedTableViewFragment extends Fragment implements GroupedTableViewDataSource, TableViewDelegate
{
    protected GroupedTableView tableView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        update();
        return(tableView);
    }

    public void update()
    {
        // Builds a new table on every call and stores it in tableView; onCreateView returns
        // whatever this stores.
        tableView = new GroupedTableView(getActivity());
        tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tableView.setDataSource(this);
        tableView.setDelegate(this);
    }

    @Override
    public void didSelectHeader(View v, int section) {}
    @Override
    public void didHoldHeader(View v, int section) {}
    @Override
    public void didSelectFooter(View v, int section) {}
    @Override
    public void didHoldFooter(View v, int section) {}
    @Override
    public void didHoldCell(View v, int section, int row) {}
}
