/*
 * Draws a line divider under every visible row of a RecyclerView, with an optional colour
 * override.
 */
package app.ticks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;

public class LineDividerDecoration
        extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public LineDividerDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    public LineDividerDecoration(Context context, int drawableColor) {
        this(context);

        try {
            // mutate gives this decoration its own drawable state, so setColor does not recolour
            // other users of the same resource. If the drawable is not a GradientDrawable, the
            // cast throws, the stack trace is printed, and the divider keeps its resource colour.
            divider = divider.mutate();
            ((GradientDrawable)divider).setColor(drawableColor);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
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

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
