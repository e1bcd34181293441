/*
 * Groups the items from getItems into sections keyed by the first character of each title, sorted
 * by that key, and serves them as the list's sections and rows. buildSections runs in onCreate
 * before the parent's onCreate, so sectionTitles and sectionItems are filled before any list is
 * built. Tapping a row flips that item's selection and redraws the row with animation.
 */
package app.picker;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class SectionedSelectableFragment<T> extends SelectableListFragment {

  protected HashMap<String, ArrayList<T>> sectionItems = new HashMap<>();
  protected String[] sectionTitles;

  @Override
  public int getSectionCount() {
    return sectionTitles.length;
  }

  @Override
  public int getRowCount(int adapter) {
    return sectionItems.get(sectionTitles[adapter]).size();
  }

  /**
   * The name of the section header
   *
   * @param adapter The 0-based section index
   */
  @Override
  public String getSectionTitle(int adapter) {
    return sectionTitles[adapter];
  }

  @Override
  public String getDetailText(int adapter) {
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    buildSections();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRowSelected(View view, int section, int row) {
    T item = getItem(section, row);
    // Only the selection changes; the tapped view is rebound in place with animation on, and there
    // is no full reload.
    setItemSelected(item, !isItemSelected(item));

    /* Always animate */
    bindCell (view, section, row, true);
  }


  @Override
  protected boolean isChecked(int section, int row) {
    return isItemSelected(sectionItems.get(sectionTitles[section]).get(row));
  }

  @Override
  protected String getItemText(int section, int row) {
    return getItemTitle(sectionItems.get(sectionTitles[section]).get(row));
  }

  public abstract String getItemTitle(T item);

  protected abstract void setItemSelected(T item, boolean selected);

  public abstract boolean isItemSelected(T item);

  public abstract List<T> getItems();

  protected void buildSections()  {
    sectionItems = new HashMap<>();

    for (T item : getItems()) {
      // Items with an empty title are skipped, because they have no first character to key on.
      if (getItemTitle(item).isEmpty()) {
        continue;
      }

      String key = getItemTitle(item).substring(0, 1);
      ArrayList<T> list = sectionItems.get(key);
      if (list == null) {
        list = new ArrayList<>();
        sectionItems.put(key, list);
      }
      list.add(item);
    }

    sectionTitles = sectionItems.keySet().toArray(new String[]{});
    // Keys keep the case of the titles and sort in String order, so Bob, alice and Amy give
    // sections A [Amy], B [Bob] and a [alice], and each list keeps the getItems order.
    Arrays.sort(sectionTitles);
  }

  protected T getItem(int section, int row) {
    return sectionItems.get(sectionTitles[section]).get(row);
  }
}
