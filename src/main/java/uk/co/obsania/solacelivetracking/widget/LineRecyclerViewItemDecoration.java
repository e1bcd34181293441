/*
 * Draws a horizontal divider below every visible row of a RecyclerView, using the line_divider
 * drawable, which can optionally be recoloured. Drawing happens in onDrawOver, after the rows
 * themselves are drawn, so the line lies on top of any row content it overlaps.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;

public class LineRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public LineRecyclerViewItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    public LineRecyclerViewItemDecoration(Context context, int backgroundColor) {
        this(context);
        try {
            // mutate gives this instance its own drawable state, so recolouring does not change
            // other users of the same resource. If the drawable is not a GradientDrawable, the
            // exception is printed and the original colour stays.
            GradientDrawable shapeDrawable = (GradientDrawable) mDivider.mutate();
            shapeDrawable.setColor(backgroundColor);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. It spans the parent's width inside the parent's
            // horizontal padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
