/*
 * Turns cell factories grouped into titled sections into a sectioned list that serves as its own
 * data source and row delegate. Section i shows sectionTitles[i] as its header and one row per
 * factory in sectionItems[i]. Each row's view comes from its factory's inflate, and a tap goes to
 * that factory's onClick. The source and the delegate are fixed in the constructor and cannot be
 * replaced afterwards.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a ListView that works with a heterogenous set of CellFactory objects
 */
public class GroupedTableAdapter extends SectionListView implements GroupedTableViewDataSource, PickerDelegate {

  private LayoutInflater inflater = null;
  private final List<String> sectionTitles;
  private final List<ArrayList<CellFactory>> sectionItems;

  public GroupedTableAdapter(Context context, List<String> sectionTitles, List<ArrayList<CellFactory>> sectionItems) {
    super(context);

    // Titles and item lists are read by the same section index, so unequal sizes are rejected up
    // front.
    if (sectionTitles.size() != sectionItems.size()) {
      throw new IllegalArgumentException("Section titles should be the same length as items: sections size = " + sectionTitles.size() + ", items size = " + sectionItems.size());
    }

    this.sectionTitles = sectionTitles;
    this.sectionItems = sectionItems;
    // The cast selects the GroupedTableViewDataSource overload, because this object is also a
    // PickerDataSource and the call would otherwise be ambiguous; super reaches SectionListView's
    // setter instead of the throwing override below.
    super.setDataSource((GroupedTableViewDataSource) this);
    super.setDelegate(this);
  }

  private LayoutInflater getInflater() {
    if (inflater == null) {
      // Created on the first cell request and then reused for every later cell.
      inflater = LayoutInflater.from(getContext());
    }

    return inflater;
  }

  @Override
  public void onRowSelected(View view, int section, int row) {
    sectionItems.get(section).get(row).onClick(view);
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

  @Override
  public int getSectionCount() {
    return sectionItems.size();
  }

  @Override
  public int getRowCount(int section) {
    return sectionItems.get(section).size();
  }

  @Override
  public View getCellView(int section, int row, View convertView, ViewGroup parent) {
    return sectionItems.get(section).get(row).inflate(getInflater(), convertView, parent);
  }

  @Override
  public String getSectionTitle(int section) {
    return sectionTitles.get(section);
  }

  @Override
  public String getDetailText(int section) {
    // No section has detail text; SectionListView shows a null as an empty footer.
    return null;
  }

  @Override
  public void setDataSource(GroupedTableViewDataSource dataSource) {
    // Both setters throw, so the wiring made in the constructor cannot be swapped out.
    throw new UnsupportedOperationException("setDataSource is unsupported in " + GroupedTableAdapter.class.getSimpleName() );
  }

  @Override
  public void setDelegate(PickerDelegate delegate) {
    throw new UnsupportedOperationException("setDelegate is unsupported in " + GroupedTableAdapter.class.getSimpleName() );
  }
}
