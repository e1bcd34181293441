/*
 * Flattens a sectioned data source into one index range, with one extra cell before the first
 * section, one between each pair of sections and one after the last. That cell is the first
 * section's header, a vertical stack of the previous section's footer and the next section's
 * header, or the last section's footer. getPosition maps a flat index to a section and row, where
 * row 0 is that extra cell and row r is data row r - 1.
 */
package app.picker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class SectionHeaderFooterAdapter extends PickerAdapter {

  public SectionHeaderFooterAdapter(PickerListView listView) {
    super(listView);
    configureListView();
  }

  private void configureListView() {
    listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    listView.setFooterDividersEnabled(false);
    listView.setOverscrollHeader(new ColorDrawable(Color.TRANSPARENT));
    listView.setHeaderDividersEnabled(false);
  }

  /**
   * For row counts [2, 3], indices run: 0 header, 1-2 rows, 3 footer+header, 4-6 rows, 7 final
   * footer. For index 5, section 0 ends at last = 3 and section 1 at last = 7, and 3 + 1 - (7 - 5)
   * = 2 gives (1, 2), which getView shows as row 1.
   */
  private TablePosition getPosition(int index) {
    int last = 0;
    int i = 0;
    for (i = 0; i < dataSource().getSectionCount(); i++) {
      int rows = dataSource().getRowCount(i);
      last += rows + 1;
      if (index < last) {
        return new TablePosition(i, rows + 1 - (last - index));
      }
    }

    // Only the index just past every section, the final footer, reaches this point, with i equal
    // to the section count.
    if (index == last) {
      return new TablePosition(i, 0);
    }

    throw new IllegalArgumentException("Invalid index: " + index);
  }

  @Override
  public int getCount() {
    if (dataSource() == null) {
      return 0;
    }

    int count = 0;
    for (int i = 0; i < dataSource().getSectionCount(); i++) {
      //A section with 5 rows means you should output 6 cells (5 for the rows and one for the header/footer)
      count += dataSource().getRowCount(i) + 1;
    }

    //If we output at least one section, we still need to count the detail footer
    return count > 0 ? count + 1 : count;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    TablePosition position = getPosition(i);

    if (position.row == 0) {
      //Footer and header
      if (position.section == 0) {
        return headerView(0, view, viewGroup);
      } else if (position.section == dataSource().getSectionCount()) {
        return footerView(position.section - 1, view,viewGroup);
      } else {
        //Footer of the previous section and header of this one
        LinearLayout layoutView = new LinearLayout(listView.getContext());
        layoutView.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        layoutView.setLayoutParams(params);

        View footerView = footerView(position.section - 1, view, layoutView);
        layoutView.addView(footerView);

        View headerView = headerView(position.section, view, layoutView);
        layoutView.addView(headerView);

        return layoutView;
      }
    } else {
      return rowView(position.section, position.row -1, view, viewGroup);
    }
  }

  @Override
  public ViewGroup.LayoutParams createLayoutParams(int section) {
    // Only the last section's footer is handed to the list directly; every other footer sits
    // inside the merged LinearLayout and needs LinearLayout params.
    if (section == dataSource().getSectionCount() - 1) {
      return super.defaultLayoutParams(section);
    }

    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public ViewGroup.LayoutParams defaultLayoutParams(int position) {
    // Mirrors the footer rule: only section 0's header goes to the list directly, and every later
    // header sits in the merged LinearLayout.
    if (position == 0) {
      return super.defaultLayoutParams(position);
    }

    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }
}
