/*
 * Supplies a sectioned table's shape and content: section and row counts, each row's view, and
 * each section's title and detail text.
 */
package app.picker;

import android.view.View;
import android.view.ViewGroup;

public interface GroupedTableViewDataSource {
  public int getSectionCount();
  public int getRowCount(int section);
  public View getCellView(int section, int row, View convertView, ViewGroup parent);
  public String getSectionTitle(int section);
  public String getDetailText(int section);
}
