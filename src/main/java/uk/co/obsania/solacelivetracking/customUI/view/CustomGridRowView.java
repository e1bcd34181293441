/*
 * Lays out FixedImageTextView children side by side at equal widths, with a 1dp coloured separator
 * view between each adjacent pair. The views and separators lists record what addChild inserted.
 * This lets setSeparatorColor recolour the separators later and lets getViews return the cells.
 * clear empties both lists along with the actual children.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import app.geofence.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ui.widget.FixedImageTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomGridRowView extends LinearLayout{

    private ArrayList<FixedImageTextView> views = new ArrayList<>();
    private ArrayList<View> separators = new ArrayList<>();
    private int separatorColour = GridColours.separatorColour;

    public CustomGridRowView(Context context) {
        this(context, null);
    }

    public CustomGridRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridRowView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    private LayoutParams getChildParams() {
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    private LayoutParams getSeparatorParams() {
        return new LayoutParams((int)AppUtils.dpToPxScaled(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void addChild(FixedImageTextView childView){
        // No separator goes before the first child, so n children get n-1 separators. For example,
        // three calls produce the order child, separator, child, separator, child.
        if(views.size() > 0){
            View separatorView = new View(getContext());
            separatorView.setBackgroundColor(separatorColour);
            separatorView.setLayoutParams(getSeparatorParams());
            separators.add(separatorView);
            addView(separatorView);
        }
        // Overwrites any params the caller set: zero width with weight 1, so all children share
        // the row equally.
        childView.setLayoutParams(getChildParams());
        views.add(childView);
        addView(childView);
    }

    public void clear(){
        views.clear();
        separators.clear();
        removeAllViews();
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<FixedImageTextView> getViews(){
        return new ArrayList<>(views);
    }

    public void setSeparatorColor(int color){
        // Returns early when the colour is unchanged, so no separator is touched.
        if(separatorColour == color) return;
        separatorColour = color;
        for(View separator : separators){
            separator.setBackgroundColor(separatorColour);
        }
    }
}
