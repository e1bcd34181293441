/*
 * Inflates a vertical card with a top area, two title texts, two corner images and a bottom
 * button, then fills its dynamicLinearLayout with rows of FixedImageTextView cells. setRows
 * rebuilds the grid. Each inner list becomes a 100dp-high CustomGridRowView, with 1dp separators
 * between rows. Rows and separators are kept in lists, so setSeparatorColor can recolour both the
 * horizontal separators and each row's vertical ones. The getters expose the bound views for
 * callers to fill in.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import app.geofence.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.widget.FixedImageTextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class CustomGridView extends LinearLayout {

    private FrameLayout bottomContainer;
    private Button bottomButton;
    private TextView titleTextView, superTextView;
    private LinearLayout topContainer, dynamicLinearLayout;
    private ImageView imageViewTR, imageViewTL;
    private List<View> separators = new ArrayList<>();
    private List<CustomGridRowView> rows = new ArrayList<>();
    private int separatorColour = GridColours.separatorColour;



    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * Any field stays null if the inflated layout lacks that id.
     */
    private void bindViews() {
        topContainer = findViewById(R.id.topContainer);
        imageViewTL = findViewById(R.id.imageViewTL);
        imageViewTR = findViewById(R.id.imageViewTR);
        superTextView = findViewById(R.id.superTextView);
        titleTextView = findViewById(R.id.titleTextView);
        dynamicLinearLayout = findViewById(R.id.dynamicLinearLayout);
        bottomContainer = findViewById(R.id.bottomContainer);
        bottomButton = findViewById(R.id.bottomButton);
    }

    /**
     * The layout must be inflated before bindViews, or every lookup finds nothing.
     */
    private void initView(Context c) {
        inflate(c,R.layout.custom_grid_view, this);
        setOrientation(VERTICAL);
        bindViews();
    }

    private LayoutParams getChildParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AppUtils.dpToPxScaled(getContext(), 100));
    }

    private LayoutParams getSeparatorParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AppUtils.dpToPxScaled(getContext(), 1));
    }

    /**
     * Replaces all existing rows. An empty outer list leaves the grid empty, and an empty inner
     * list yields a row with no cells. Cells are added as they are, so a FixedImageTextView that
     * already has a parent makes addView throw.
     */
    public void setRows(List<List<FixedImageTextView>> viewsList) {
        clear();
        for (int i = 0; i < viewsList.size(); i++) {
            //add a separator between rows
            if(i > 0){
                View separator = new View(getContext());
                separator.setLayoutParams(getSeparatorParams());
                separator.setBackgroundColor(separatorColour);
                separators.add(separator);
                dynamicLinearLayout.addView(separator);
            }

            List<FixedImageTextView> views = viewsList.get(i);
            CustomGridRowView rowView = new CustomGridRowView(getContext());
            for (FixedImageTextView child : views) {
                rowView.addChild(child);
            }
            // The new row starts with the default colour, so this brings its vertical separators
            // in line with this grid's current colour.
            rowView.setSeparatorColor(separatorColour);
            // Each row has a fixed height of 100dp converted to pixels, whatever its content.
            rowView.setLayoutParams(getChildParams());
            rows.add(rowView);
            dynamicLinearLayout.addView(rowView);
        }
    }

    /**
     * Only the dynamic rows are removed; the top and bottom views stay as they are.
     */
    public void clear(){
        separators.clear();
        rows.clear();
        dynamicLinearLayout.removeAllViews();
    }

    public Button getBottomButton() {
        return bottomButton;
    }

    public FrameLayout getBottomContainer() {
        return bottomContainer;
    }

    public LinearLayout getDynamicLinearLayout() {
        return dynamicLinearLayout;
    }

    public ImageView getImageViewTL() {
        return imageViewTL;
    }

    public ImageView getImageViewTR() {
        return imageViewTR;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<CustomGridRowView> getRowViews(){
        return new ArrayList<>(rows);
    }

    public TextView getSuperTextView() {
        return superTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getTopContainer() {
        return topContainer;
    }

    /**
     * Recolours the grid's own row separators and passes the colour to every row for its cell
     * separators.
     */
    public void setSeparatorColor(int color){
        if(separatorColour == color) return;
        separatorColour = color;
        for(View separator : separators){
            separator.setBackgroundColor(separatorColour);
        }
        for(CustomGridRowView rowView : rows){
            rowView.setSeparatorColor(separatorColour);
        }
    }
}
