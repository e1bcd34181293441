/*
 * Shows a full-size sectioned list that uses the fragment itself as data source and delegate.
 * Subclasses supply the section data and row selection, while the long-press, accessory and detail
 * callbacks do nothing here.
 */
package app.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * This is just a utility fragment for creating tableview based fragments.
 */
public abstract class GroupedTableFragment extends Fragment implements GroupedTableViewDataSource, PickerDelegate {

  protected SectionListView tableView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setupTableView();
    return tableView;
  }

  public void setupTableView() {
    // A new list is built on each onCreateView and replaces tableView; getActivity must be
    // non-null, so the fragment must be attached when this runs.
    tableView = new SectionListView(getActivity());
    tableView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ));
    tableView.setDataSource(this);
    tableView.setDelegate(this);
  }

  @Override
  public void onRowLongPress(View view, int section, int row) {

  }

  @Override
  public void onAccessoryClick(View view, int position) {

  }

  @Override
  public void onAccessoryLongPress(View view, int position) {

  }

  @Override
  public void onDetailClick(View view, int position) {

  }

  @Override
  public void onDetailLongPress(View view, int position) {

  }
}
