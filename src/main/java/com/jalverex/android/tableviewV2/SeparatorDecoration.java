package com.jalverex.android.tableviewV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A decoration that adds a line to divide Cells in a TableView.
 * No line is drawn below section Footers.
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    /**
     * Constructs a Separator line decoration.
     *
     * @param context      A Context to resolve the units from.
     * @param colour       Colour of the line.
     * @param heightDp     Height of the line in dp.
     */
    public SeparatorDecoration(@NonNull Context context,
                               @ColorInt int colour,
                               float heightDp
    ) {
        mPaint.setColor(colour);
        // The stroke width is in pixels. For example, 1dp on a density-2.0 display gives 2px.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With any other adapter, every item gets a line.
        if (parent.getAdapter() != null && parent.getAdapter() instanceof TableViewAdapter) {
            final TableViewAdapter adapter = ((TableViewAdapter) parent.getAdapter());
            final IndexPath indexPath = adapter.indexPathForPosition(parent.getChildAdapterPosition(view));
            // Add no offset in place of line for a section Footer
            if (adapter.isFooter(indexPath)) {
                outRect.setEmpty();
                return;
            }
        }
        // Add offset to bottom of line with height == stroke width
        outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A line is centred on its y coordinate, so offsetting by half the stroke puts the line
        // inside the reserved gap. For example, a 2px stroke is centred at bottom+1 and covers
        // bottom to bottom+2.
        final int dividerTop = (int) (mPaint.getStrokeWidth() / 2.0f);

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            if (parent.getAdapter() != null && parent.getAdapter() instanceof TableViewAdapter) {
                final TableViewAdapter a = ((TableViewAdapter) parent.getAdapter());
                final IndexPath indexPath = a.indexPathForPosition(parent.getChildAdapterPosition(child));
                if (a.isFooter(indexPath)) {
                    // Do not draw divider for bottom of section
                    continue;
                }
            }

            // This is drawn in onDraw, so the line sits beneath the item views.
            c.drawLine(
                    child.getLeft(),
                    child.getBottom() + dividerTop,
                    child.getRight(),
                    child.getBottom() + dividerTop,
                    mPaint);
        }
    }
}
