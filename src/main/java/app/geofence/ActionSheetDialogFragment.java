/*
 * Shows a bottom-anchored action sheet in a full-screen transparent dialog: a rounded panel with a
 * title, an optional description and one tappable row per option, plus an optional separate Cancel
 * button. onCreate copies the title, description, cancel flag and options from the fragment
 * arguments into fields, and onCreateView then builds the whole view tree in code from those
 * fields, so the arguments must be set before the fragment is created. Tapping an option reports
 * its list position to the listener given to setOptionListener and then dismisses. Tapping Cancel
 * or the area outside the panel only dismisses.
 */
package app.geofence;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.legacy.widget.Space;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

public class ActionSheetDialogFragment extends DialogFragment {

    /**
     * One row of the sheet: a label and the colour int used for its text. It is Parcelable so that
     * a list of options can be carried in the fragment arguments.
     */
    public static class Option implements Parcelable {
        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };
        private final String title;
        private final int color;

        /**
         * Reads the fields in the same order writeToParcel writes them (string, then int);
         * changing one order without the other would mix up the values.
         */
        private Option(Parcel in) {
            title = in.readString();
            color = in.readInt();
        }

        public Option(String title, int color) {
            this.title = title;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public int getColor() {
            return color;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeInt(color);
        }
    }

    /**
     * Receives the position of the tapped option within the options list that came from the
     * arguments.
     */
    public interface OptionListener {
        void onOptionSelected(int index);
    }

    /**
     * Stays null when there are no arguments or the options key is absent, and then no option rows
     * are built.
     */
    private ArrayList<Option> options = null;
    /**
     * Not stored in the arguments, so it is lost when the fragment is recreated; it is also
     * cleared in onDestroy.
     */
    private OptionListener optionListener = null;
    private boolean showsCancel;
    private String title, description;
    private ConstraintLayout container;
    private LinearLayout panel;
    private TextView titleView, descriptionView;
    private Space cancelSpacer, bottomSpacer;
    private TextView cancelButton;
    /**
     * Constrains both the start/end and the left/right edges to the two guidelines, so the view
     * stays between them under either attribute pair; the view's width must be 0 (match
     * constraints) for it to fill that gap.
     */
    private void pinToGuidelines(View view, Guideline left, Guideline right, androidx.constraintlayout.widget.ConstraintSet constraints) {
        constraints.connect(view.getId(), ConstraintSet.START, left.getId(), ConstraintSet.END);
        constraints.connect(view.getId(), ConstraintSet.LEFT, left.getId(), ConstraintSet.RIGHT);
        constraints.connect(view.getId(), ConstraintSet.END, right.getId(), ConstraintSet.START);
        constraints.connect(view.getId(), ConstraintSet.RIGHT, right.getId(), ConstraintSet.LEFT);
    }

    /**
     * Sets the common style for every label: 16sp black centred text with 30 pixels of padding on
     * each side. Callers override the size, colour or padding afterwards where needed.
     */
    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(30, 30, 30, 30);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a plain Dialog; its window background and size are adjusted later, in
        // onCreateView and onStart.
        return new Dialog(getContext());
    }

    public void setOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones used by whoever builds the arguments. A missing key
        // leaves the title or description null and showsCancel false.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("com.example.actionSheetDialogFragment.title", null);
            description = args.getString("com.example.actionSheetDialogFragment.description", null);
            showsCancel = args.getBoolean("com.example.actionSheetDialogFragment.showsCancel", false);
            options = args.getParcelableArrayList("com.example.actionSheetDialogFragment.options");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is the only required argument; without it the sheet is refused before any view
        // is built.
        if(title == null) {
            throw new IllegalStateException("Must provide a title in " + getClass().getSimpleName());
        }

        if(getDialog().getWindow() != null) {
            // A transparent window background lets the panel's rounded drawable and the
            // see-through container show instead of the default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Log.e(getClass().getSimpleName(), "Dialog window was null");
        }

        this.container = new ConstraintLayout(getContext());
        // The container fills the window (see onStart), so a tap anywhere outside the panel and
        // the cancel button lands here and closes the sheet.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.container.setBackground(new ColorDrawable(Color.TRANSPARENT));

        panel = new LinearLayout(getContext());
        panel.setBackgroundResource(R.drawable.edittext_corner);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Marking the panel clickable makes it consume taps, so touches on the title or on gaps do
        // not fall through to the container and dismiss the sheet.
        panel.setClickable(true);

        titleView = createTextView(getContext());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        panel.addView(titleView);

        if(description != null) {
            descriptionView = createTextView(getContext());
            descriptionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            descriptionView.setText(description);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // A top padding of 0 pulls the description up against the title's bottom padding.
            descriptionView.setPadding(30, 0, 30, 30);
            panel.addView(descriptionView);
        }

        if(options != null) {
            for (final Option option : options) {
                // A 1-pixel grey line comes before each option, so it also separates the first
                // option from the title or description.
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.GRAY);
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                panel.addView(separator);

                TextView textView = createTextView(getContext());
                textView.setText(option.getTitle());
                textView.setTextColor(option.getColor());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(optionListener != null) {
                            // indexOf compares with equals, which Option does not override, so
                            // this gives the position of this exact object. Options read back from
                            // the arguments are distinct objects, so each row gets its own index.
                            optionListener.onOptionSelected(options.indexOf(option));
                        }
                        // Dismisses whether or not a listener is set.
                        dismiss();
                    }
                });
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel.addView(textView);
            }
        }

        if(showsCancel) {
            cancelButton = createTextView(getContext());
            cancelButton.setText("Cancel");
            cancelButton.setTextColor(Color.RED);
            cancelButton.setBackgroundResource(R.drawable.edittext_corner);
            // Cancel only dismisses; the listener is not told.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            cancelSpacer = new Space(getContext());
        }

        bottomSpacer = new Space(getContext());

        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Guideline left = new Guideline(getContext());
        ConstraintLayout.LayoutParams lParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
        // The guidelines sit at 5% and 95% of the container width, so the panel, spacers and
        // cancel button are 90% wide. For a 1080-pixel container that is 972 pixels.
        lParams.guidePercent = 0.05f;
        left.setLayoutParams(lParams);

        Guideline right = new Guideline(getContext());
        ConstraintLayout.LayoutParams rParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
        rParams.guidePercent = 0.95f;
        right.setLayoutParams(rParams);

        // Every child gets an id before the ConstraintSet is cloned, because constraints refer to
        // views by id.
        this.container.setId(AppUtils.newViewId());
        left.setId(AppUtils.newViewId());
        right.setId(AppUtils.newViewId());
        panel.setId(AppUtils.newViewId());
        // Width 0 lets the constraints set the width.
        panel.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.container.addView(left);
        this.container.addView(right);
        this.container.addView(panel);

        if(showsCancel) {
            // With width and height 0 and a 20:1 ratio, the spacer's height follows its
            // constrained width: 972 pixels wide gives a gap of about 48 pixels.
            ConstraintLayout.LayoutParams cancelSpacerParams = new ConstraintLayout.LayoutParams(0, 0);
            cancelSpacerParams.dimensionRatio = "20:1";
            cancelSpacer.setLayoutParams(cancelSpacerParams);
            cancelButton.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
            cancelSpacer.setId(AppUtils.newViewId());
            cancelButton.setId(AppUtils.newViewId());

            this.container.addView(cancelSpacer);
            this.container.addView(cancelButton);
        }

        ConstraintLayout.LayoutParams bottomSpacerParams = new ConstraintLayout.LayoutParams(0, 0);
        bottomSpacerParams.dimensionRatio = "20:1";
        bottomSpacer.setLayoutParams(bottomSpacerParams);
        bottomSpacer.setId(AppUtils.newViewId());
        this.container.addView(bottomSpacer);

        // Constraints are built bottom-up. The bottom spacer is pinned to the container's bottom,
        // and each view above it is pinned by its bottom to the top of the view below, so with no
        // top constraints the sheet grows upward from the bottom of the screen.
        androidx.constraintlayout.widget.ConstraintSet constraints = new androidx.constraintlayout.widget.ConstraintSet();
        constraints.clone(this.container);
        pinToGuidelines(panel, left, right, constraints);
        if(showsCancel) {
            pinToGuidelines(cancelSpacer, left, right, constraints);
            pinToGuidelines(cancelButton, left, right, constraints);
            constraints.connect(cancelButton.getId(), ConstraintSet.BOTTOM, bottomSpacer.getId(), ConstraintSet.TOP);
            constraints.connect(cancelSpacer.getId(), ConstraintSet.BOTTOM, cancelButton.getId(), ConstraintSet.TOP);
            // From the bottom the stack is: spacer, cancel button, spacer, panel.
            constraints.connect(panel.getId(), ConstraintSet.BOTTOM, cancelSpacer.getId(), ConstraintSet.TOP);
        } else {
            constraints.connect(panel.getId(), ConstraintSet.BOTTOM, bottomSpacer.getId(), ConstraintSet.TOP);
        }
        pinToGuidelines(bottomSpacer, left, right, constraints);
        constraints.connect(bottomSpacer.getId(), ConstraintSet.BOTTOM, this.container.getId(), ConstraintSet.BOTTOM);
        constraints.applyTo(this.container);

        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Stretching the window to full screen makes the transparent container cover the
                // screen. This lets an outside tap dismiss the sheet and keeps the sheet at the
                // bottom of the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                Log.e(getClass().getSimpleName(), "Dialog window was null");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        optionListener = null;
    }
}
