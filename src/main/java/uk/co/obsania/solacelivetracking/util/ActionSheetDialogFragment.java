/*
 * Shows an action sheet anchored to the bottom of the screen inside a full-screen transparent
 * dialog, with every view built in code from the fragment arguments. onCreate reads the title,
 * optional description, cancel flag and list of ActionSheetButton options. onCreateView then
 * stacks a rounded card holding the title, the description and one separated row per option, an
 * optional gap and Cancel row, and a bottom gap, all pinned between vertical guidelines at 5% and
 * 95% of the width. Tapping an option reports its index through ActionSheetCallback and dismisses;
 * tapping Cancel or anywhere outside the card only dismisses.
 */
package uk.co.obsania.solacelivetracking.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.legacy.widget.Space;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

public class ActionSheetDialogFragment extends DialogFragment {

    /**
     * Bundle keys the caller uses in setArguments; OPTIONS_ARGUMENT must hold an ArrayList of
     * ActionSheetButton, since it is read back with getParcelableArrayList.
     */
    public static final String TITLE_ARGUMENT = "com.shutt.actionSheetDialogFragment.title";
    public static final String DESCRIPTION_ARGUMENT = "com.shutt.actionSheetDialogFragment.description";
    public static final String SHOWS_CANCEL_ARGUMENT = "com.shutt.actionSheetDialogFragment.showsCancel";
    public static final String OPTIONS_ARGUMENT = "com.shutt.actionSheetDialogFragment.options";

    private String title;
    private String description;
    private boolean showsCancel;
    private ConstraintLayout parent;
    private LinearLayout linearLayout;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView cancelTextView;
    private ArrayList<ActionSheetButton> options = null;

    private Space space;
    private Space bottomSpace;

    private static final int MARGIN = 10;
    /**
     * Applied in raw pixels through setPadding, while the text sizes below are in sp.
     */
    private static final int PADDING = 30;
    private static final int CORNER_RATIO = 10;
    private static final int TITLE_TEXT_SIZE = 15;
    private static final int DESCRIPTION_TEXT_SIZE = 12;
    private static final int OPTION_TEXT_SIZE = 16;

    /**
     * Guideline position as a fraction of the parent width: the sheet spans from 5% to 95%, which
     * is 90% of the width.
     */
    private static final float LEADING_PERCENT = 0.05f;
    private static final float TRAILING_PERCENT = 1.0f - LEADING_PERCENT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys leave the defaults: null title, null description, no Cancel row and no
            // options.
            title = args.getString(TITLE_ARGUMENT, null);
            description = args.getString(DESCRIPTION_ARGUMENT, null);
            showsCancel = args.getBoolean(SHOWS_CANCEL_ARGUMENT, false);
            options = args.getParcelableArrayList(OPTIONS_ARGUMENT);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretching the window to full screen lets the transparent parent cover
                // everything, so any tap outside the card reaches its dismiss listener.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                Log.e(getClass().getSimpleName(), "Dialog window was null");
            }
        }
    }

    /**
     * Grows the view from zero to full size over 200 ms. The animated value drives scale.
     */
    private void animateView(final View v) {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float)valueAnimator.getAnimatedValue();
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        });
        scaleAnimator.setDuration(200);
        scaleAnimator.start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog whose window background is made transparent later, in onCreateView.
        Dialog dialog = new Dialog(getContext());
        return dialog;
    }

    /**
     * Base style for every row; callers then override size, colour or padding as needed.
     */
    private TextView getDefaultTextView(Context context) {
        final TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, OPTION_TEXT_SIZE);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(PADDING * 1, PADDING * 1, PADDING * 1, PADDING * 1);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return textView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Checked here rather than in onCreate, so a missing title fails when the view is first
        // built.
        if (this.title == null) {
            throw new IllegalStateException("Must provide a title in " + getClass().getSimpleName());
        }

        //Make the alertDialog behind transparent
        if (getDialog().getWindow() != null) {
            // Clears the dialog's own background so that only the card and the Cancel row are
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Log.e(getClass().getSimpleName(), "Dialog window was null");
        }

        //Full screen container, tapping outside the sheet dismisses it
        parent = new ConstraintLayout(getContext());
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialogFragment.this.dismiss();
            }
        });
        //Set backdrop transparent for the view
        parent.setBackground(new ColorDrawable(Color.TRANSPARENT));

        linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.drawable.edittext_corner);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Making the card clickable lets it consume taps, so taps on the title, description or
        // separators do not fall through to the parent's dismiss listener.
        linearLayout.setClickable(true);

        titleTextView = getDefaultTextView(getContext());
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleTextView.setText(this.title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
        linearLayout.addView(titleTextView);

        //DESCRIPTION
        if (this.description != null) {
            descriptionTextView = getDefaultTextView(getContext());
            descriptionTextView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            descriptionTextView.setText(description);
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESCRIPTION_TEXT_SIZE);
            // A top padding of 0 keeps the description close to the title; the other sides keep
            // the 30px used elsewhere.
            descriptionTextView.setPadding(PADDING, 0, PADDING, PADDING);
            linearLayout.addView(descriptionTextView);
        }

        if (options != null) {

            for (final ActionSheetButton button : options) {
                // A 1px grey line goes above every option, including the first, which separates it
                // from the title or description.
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.GRAY);

                separator.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 1));
                linearLayout.addView(separator);

                final TextView textView = getDefaultTextView(getContext());
                textView.setText(button.getText());
                textView.setTextColor(button.getTextColour());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionSheetCallback != null) {
                            // indexOf finds this button's position in options, and because
                            // ActionSheetButton does not override equals the match is by object
                            // identity. The callback runs before dismiss; with a null callback the
                            // tap only dismisses.
                            actionSheetCallback.didSelectOptionAtIndex(options.indexOf(button));
                        }
                        dismiss();
                    }
                });
                textView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(textView);
            }
        }

        if (showsCancel) {
            cancelTextView = getDefaultTextView(getContext());
            cancelTextView.setText("Cancel");
            cancelTextView.setTextColor(Color.RED);
            cancelTextView.setBackgroundResource(R.drawable.edittext_corner);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The gap between the card and Cancel is created only when Cancel is shown and stays
            // null otherwise, which is why later uses are guarded by showsCancel.
            space = new Space(getContext());
        }

        // Always added, so the stack never touches the bottom edge.
        bottomSpace = new Space(getContext());

        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Guideline leadingGuideline = new Guideline(getContext());
        ConstraintLayout.LayoutParams leadingRatioParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leadingRatioParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
        leadingRatioParams.guidePercent = LEADING_PERCENT;
        leadingGuideline.setLayoutParams(leadingRatioParams);

        Guideline trailingGuideline = new Guideline(getContext());
        ConstraintLayout.LayoutParams trailingRatioParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trailingRatioParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
        trailingRatioParams.guidePercent = TRAILING_PERCENT;
        trailingGuideline.setLayoutParams(trailingRatioParams);

        // ConstraintSet.clone rejects children without ids, so every child gets one before
        // cloning; the ids also name the anchors in the connect calls.
        parent.setId(Utilities.generateViewId());
        leadingGuideline.setId(Utilities.generateViewId());
        trailingGuideline.setId(Utilities.generateViewId());
        linearLayout.setId(Utilities.generateViewId());
        // A width of 0 means match constraints, so the card's width comes from the guideline
        // connections and not from its content.
        linearLayout.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        parent.addView(leadingGuideline);
        parent.addView(trailingGuideline);
        parent.addView(linearLayout);

        if (showsCancel) {
            ConstraintLayout.LayoutParams spaceParams = new ConstraintLayout.LayoutParams(0, 0);
            // With width and height both 0, the 20:1 ratio makes the height one twentieth of the
            // constrained width: on a 1000px wide screen the width is 900px and the gap is 45px
            // tall.
            spaceParams.dimensionRatio = "20:1";
            space.setLayoutParams(spaceParams);

            ConstraintLayout.LayoutParams cancelParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelTextView.setLayoutParams(cancelParams);

            space.setId(Utilities.generateViewId());
            cancelTextView.setId(Utilities.generateViewId());

            parent.addView(space);
            parent.addView(cancelTextView);
        }

        ConstraintLayout.LayoutParams bottomSpaceParams = new ConstraintLayout.LayoutParams(0, 0);
        bottomSpaceParams.dimensionRatio = "20:1";
        bottomSpace.setLayoutParams(bottomSpaceParams);
        bottomSpace.setId(Utilities.generateViewId());
        parent.addView(bottomSpace);


        // clone copies the current layout of every child into the set, and the connections added
        // below are applied on top of it.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parent);

        constrainLeadingAndTrailingToGuidelines(linearLayout, leadingGuideline, trailingGuideline, constraintSet);
        if (showsCancel) {
            constrainLeadingAndTrailingToGuidelines(space, leadingGuideline, trailingGuideline, constraintSet);
            constrainLeadingAndTrailingToGuidelines(cancelTextView, leadingGuideline, trailingGuideline, constraintSet);

            // Views are chained upward from the bottom: bottomSpace sits on the parent's bottom,
            // Cancel on bottomSpace, the gap on Cancel and the card on the gap. With no top
            // constraints, the stack stays at the bottom and grows upward.
            constraintSet.connect(cancelTextView.getId(), ConstraintSet.BOTTOM, bottomSpace.getId(), ConstraintSet.TOP);
            constraintSet.connect(space.getId(), ConstraintSet.BOTTOM, cancelTextView.getId(), ConstraintSet.TOP);
            constraintSet.connect(linearLayout.getId(), ConstraintSet.BOTTOM, space.getId(), ConstraintSet.TOP);
        } else {
            // Without Cancel, the card sits directly on bottomSpace.
            constraintSet.connect(linearLayout.getId(), ConstraintSet.BOTTOM, bottomSpace.getId(), ConstraintSet.TOP);
        }

        constrainLeadingAndTrailingToGuidelines(bottomSpace, leadingGuideline, trailingGuideline, constraintSet);

        constraintSet.connect(bottomSpace.getId(), ConstraintSet.BOTTOM, parent.getId(), ConstraintSet.BOTTOM);

        constraintSet.applyTo(parent);

        return parent;
    }

    /**
     * Sets both the start/end and the left/right pairs to the same guidelines, so the span is the
     * same whether sides resolve by layout direction or absolutely.
     */
    private void constrainLeadingAndTrailingToGuidelines(View child, Guideline leading, Guideline trailing, ConstraintSet constraintSet) {
        constraintSet.connect(child.getId(), ConstraintSet.START, leading.getId(), ConstraintSet.END);
        constraintSet.connect(child.getId(), ConstraintSet.LEFT, leading.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(child.getId(), ConstraintSet.END, trailing.getId(), ConstraintSet.START);
        constraintSet.connect(child.getId(), ConstraintSet.RIGHT, trailing.getId(), ConstraintSet.LEFT);
    }

    /**
     * Makes the same four connections, but takes raw view ids instead of guideline views.
     */
    private void constrainLeadingAndTrailingToGuidelines(View child, int leading, int trailing, ConstraintSet constraintSet) {
        constraintSet.connect(child.getId(), ConstraintSet.START, leading, ConstraintSet.END);
        constraintSet.connect(child.getId(), ConstraintSet.LEFT, leading, ConstraintSet.RIGHT);
        constraintSet.connect(child.getId(), ConstraintSet.END, trailing, ConstraintSet.START);
        constraintSet.connect(child.getId(), ConstraintSet.RIGHT, trailing, ConstraintSet.LEFT);
    }

    public interface ActionSheetCallback {
        /**
         * index is the position in the options list, counting from 0.
         */
        void didSelectOptionAtIndex(int index);
    }

    /**
     * Read at tap time, so it can be set after the sheet is shown.
     */
    private ActionSheetCallback actionSheetCallback = null;

    @Override
    public void onDestroy() {
        // Free up memory
        super.onDestroy();
        // The callback is cleared on destroy. After that, a selection only dismisses unless the
        // callback is set again.
        actionSheetCallback = null;
    }

    public ActionSheetCallback getActionSheetCallback() {
        return actionSheetCallback;
    }

    public void setActionSheetCallback(ActionSheetCallback actionSheetCallback) {
        this.actionSheetCallback = actionSheetCallback;
    }

    /**
     * Describes a button in the action sheet. The text of the button is provided
     * as well as the Text Colour of the option, i.e: a black normal option, a
     * red option, etc.
     */
    public static class ActionSheetButton implements Parcelable {

        /**
         * Both fields are written to the Parcel, so the options list survives being stored in the
         * Bundle.
         */
        private final String text;
        private final int textColour;

        public ActionSheetButton(String text, int textColour)
        {
            this.text = text;
            this.textColour = textColour;
        }

        public String getText()
        {
            return this.text;
        }

        public int getTextColour()
        {
            return this.textColour;
        }

        /**
         * Must read in the same order that writeToParcel writes: the string first, then the int.
         */
        private ActionSheetButton(Parcel parcel)
        {
            this.text = parcel.readString();
            this.textColour = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.text);
            parcel.writeInt(this.textColour);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * Used by getParcelableArrayList to rebuild the buttons from the Parcel.
         */
        public static final Creator<ActionSheetButton> CREATOR = new Creator<ActionSheetButton>() {
            @Override
            public ActionSheetButton createFromParcel(Parcel parcel) {
                return new ActionSheetButton(parcel);
            }

            @Override
            public ActionSheetButton[] newArray(int size) {
                return new ActionSheetButton[size];
            }
        };
    }
}
