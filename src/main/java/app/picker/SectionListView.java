/*
 * Adapts a GroupedTableViewDataSource to the picker list's PickerDataSource contract. The list
 * registers itself as the base data source and forwards counts and cell requests to dataSource2.
 * It draws section headers and footers itself as styled TextViews filled from the section title
 * and the detail text. The layout params for those views are requested from adapter for each
 * section.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This class lets you set up an object that conforms to the GroupedTableViewDataSource interface,
 * but lets you use it with a standard list view.
 */
public class SectionListView extends PickerListView implements PickerDataSource {

  protected GroupedTableViewDataSource dataSource2;

  private static final int DIVIDER_COLOR = Color.parseColor("#565656");
  private static final int BACKGROUND_COLOR = Color.parseColor("#efefef");
  private static final int headerTextColor = DIVIDER_COLOR;
  private static final int detailTextColor = headerTextColor;

  public SectionListView(Context context) {
    this(context, null);
  }

  public SectionListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    configure();
  }

  private void configure() {
    setBackgroundColor(BACKGROUND_COLOR);
    setDivider(new ColorDrawable(DIVIDER_COLOR));
    setClipToPadding(false);
    // With clip-to-padding off, rows scroll through the 100px bottom padding instead of being cut
    // off at it, which leaves room after the last row.
    setPadding(0, 0, 0, 100);
    setDividerHeight(1);
  }

  @Override
  public int getSectionCount() {
    // Every forwarding method reads dataSource2, so setDataSource must be called before the list
    // asks for counts or cells.
    return dataSource2.getSectionCount();
  }

  @Override
  public int getRowCount(int adapter) {
    return dataSource2.getRowCount(adapter);
  }

  @Override
  public View headerView(int section, View convertView, ViewGroup parent) {
    TextView sectionTitleView = new TextView(getContext());
    ViewGroup.LayoutParams params = adapter.defaultLayoutParams(section);
    sectionTitleView.setLayoutParams(params);

    sectionTitleView.setPadding(30, 10, 30, 10);
    String headerText = dataSource2.getSectionTitle(section);
    // A null title becomes an empty string, so the header row is still drawn.
    sectionTitleView.setText(headerText == null ? "" : headerText);
    sectionTitleView.setTextColor(headerTextColor);
    sectionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

    return sectionTitleView;
  }

  @Override
  public View footerView(int section, View convertView, ViewGroup parent) {
    // A new TextView is made on each call, and convertView is not reused.
    TextView detailTitleView = new TextView(getContext());
    ViewGroup.LayoutParams params = adapter.createLayoutParams(section);
    detailTitleView.setLayoutParams(params);

    detailTitleView.setPadding(30, 5, 30, 5);
    String detailText = dataSource2.getDetailText(section);
    detailTitleView.setText(detailText == null ? "" : detailText);
    detailTitleView.setTextColor(detailTextColor);
    detailTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

    return detailTitleView;
  }

  @Override
  public View getCellView(int section, int row, View convertView, ViewGroup parent) {
    return dataSource2.getCellView(section, row, convertView, parent);
  }

  public void setDataSource(GroupedTableViewDataSource dataSource) {
    this.dataSource2 = dataSource;
    // dataSource2 is stored first, and then this object is registered through the base setter;
    // super reaches that setter and not the throwing overload below.
    super.setDataSource(this);
  }

  @Override
  public void setDataSource(PickerDataSource dataSource) {
    // Throws so that the base source cannot be replaced by one that bypasses dataSource2.
    throw new UnsupportedOperationException("Should call setDataSource for a GroupedTableViewDataSource instead" );
  }
}
