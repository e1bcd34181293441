/*
 * A TableView styled as a grouped list that acts as its own TableViewDataSource. It forwards
 * section counts, row counts and cells to a GroupedTableViewDataSource, and builds TextView
 * headers and footers from that source's titles. Callers must register through the
 * GroupedTableViewDataSource overload, because the TableViewDataSource overload throws. Header and
 * footer layout params come from the inherited adapter field.
 */
package com.jalverex.android.tableView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GroupedTableView extends TableView implements TableViewDataSource
{
    /**
     * Header and footer text reuse this divider grey.
     */
    private static final int DIVIDER_COLOR = Color.parseColor("#565656");
    private static final int BACKGROUND_COLOUR = Color.parseColor("#efefef");
    private static final int HEADER_TEXT_COLOUR = DIVIDER_COLOR;
    private static final int FOOTER_TEXT_COLOUR = HEADER_TEXT_COLOUR;

    /**
     * These are raw pixels, so they do not scale with screen density, unlike the sp text sizes.
     */
    private static final int BOTTOM_PADDING = 100; //px
    private static final int HEADER_H_PADDING = 30; //px
    private static final int HEADER_V_PADDING = 10; //px
    private static final int HEADER_TEXT_SIZE_SP = 17; //sp
    private static final int FOOTER_H_PADDING = 30; //px
    private static final int FOOTER_V_PADDING = 5; //px
    private static final int FOOTER_TEXT_SIZE_SP = 13; //sp

    protected GroupedTableViewDataSource groupedDataSource;

    public GroupedTableView(Context context) {
        this(context, null);
    }

    public GroupedTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupedTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GroupedTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefaults();
    }

    private void initDefaults()
    {
        setBackgroundColor(BACKGROUND_COLOUR);
        setDivider(new ColorDrawable(DIVIDER_COLOR));
        // With clipping off, rows still draw while scrolling through the bottom padding, and the
        // last row can scroll clear of the bottom edge.
        setClipToPadding(false);
        setPadding(0, 0, 0, BOTTOM_PADDING);
        setDividerHeight(1);
    }

    public void setDataSource(GroupedTableViewDataSource groupedDataSource)
    {
        this.groupedDataSource = groupedDataSource;
        // The view registers itself with the base class, so every base data-source call passes
        // through the forwarding methods below.
        super.setDataSource(this);
    }

    @Override
    public void setDataSource(TableViewDataSource dataSource)
    {
        // Throws so that only the grouped overload above, which sets groupedDataSource, can
        // register a source.
        throw new UnsupportedOperationException("Should call setDataSource for a GroupedTableViewDataSource instead");
    }

    @Override
    public int numberOfRowsInSection(int section)
    {
        return groupedDataSource.numberOfRowsInSection(section);
    }

    @Override
    public int numberOfSections()
    {
        return groupedDataSource.numberOfSections();
    }

    @Override
    public View viewForCell(int section, int row, View convertView, ViewGroup container)
    {
        return groupedDataSource.viewForCell(section, row, convertView, container);
    }

    @Override
    public View viewForSectionHeader(int section, View convertView, ViewGroup container)
    {
        // A new TextView is built on every call; convertView is not reused.
        TextView headerCell = new TextView(getContext());
        headerCell.setLayoutParams(adapter.getHeaderParams(section));
        headerCell.setPadding(HEADER_H_PADDING, HEADER_V_PADDING, HEADER_H_PADDING, HEADER_V_PADDING);

        String headerTitle = groupedDataSource.titleForSectionHeader(section);
        // A null title shows as an empty header, as GroupedTableViewDataSource allows.
        if (headerTitle == null)
            headerTitle = "";
        headerCell.setText(headerTitle);
        headerCell.setTextColor(HEADER_TEXT_COLOUR);
        headerCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_TEXT_SIZE_SP);

        return headerCell;
    }

    @Override
    public View viewForSectionFooter(int section, View convertView, ViewGroup container)
    {
        // Mirrors the header builder, using footer params, footer padding and a smaller text size.
        TextView headerCell = new TextView(getContext());
        headerCell.setLayoutParams(adapter.getFooterParams(section));
        headerCell.setPadding(FOOTER_H_PADDING, FOOTER_V_PADDING, FOOTER_H_PADDING, FOOTER_V_PADDING);

        String headerTitle = groupedDataSource.titleForSectionFooter(section);
        if (headerTitle == null)
            headerTitle = "";
        headerCell.setText(headerTitle);
        headerCell.setTextColor(FOOTER_TEXT_COLOUR);
        headerCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, FOOTER_TEXT_SIZE_SP);

        return headerCell;
    }
}
