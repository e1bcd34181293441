/*
 * Shows a check-in prompt as an AlertDialog whose custom layout holds a title, an optional
 * description and a text field, with up to three buttons. Callers build an AlertDialogConfig, pass
 * it to newInstance and then call showIn. The plain text settings travel in the fragment's
 * argument Bundle, while the click listeners and the text-field setup stay on the config object
 * held in createdConfig. onCreateDialog rebuilds the texts from the Bundle, so a fragment the
 * framework recreates keeps its texts but has no createdConfig, and its buttons then only dismiss.
 * Each button runs its listener first and then dismiss, which hides the keyboard and drops the
 * listeners through removeCallbacks.
 */
package com.jalverex.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class CheckInDialogFragment extends DialogFragment {

    /**
     * Default button text colours, used in the show listener whenever the config gives no colour
     * string for that button.
     */
    private static final int GREEN_COLOR = Color.parseColor("#00796B");
    private static final int RED_COLOR = Color.parseColor("#AE1335");
    private static final int BLUE_COLOR = Color.parseColor("#0277BD");

    /**
     * The config passed to newInstance, and the only holder of the listeners and the text-field
     * setup; it is null after removeCallbacks and in a recreated instance.
     */
    private AlertDialogConfig createdConfig;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private EditText editText;

    /**
     * The fragment manager needs this empty public constructor to recreate the fragment; callers
     * should use newInstance to get a configured one.
     */
    public CheckInDialogFragment() {

    }

    /**
     * Removes any fragment already shown under the same tag in the same transaction that adds this
     * one, so a repeated call with one tag replaces the earlier dialog. show commits the
     * transaction, so this must be called before the activity saves its state.
     */
    public void showIn(@NonNull AppCompatActivity activity, @NonNull String tag) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        show(fragmentTransaction, tag);
    }

    @NonNull
    public String showIn(@NonNull AppCompatActivity activity) {
        String tag = CheckInDialogFragment.class.getSimpleName();

        showIn(activity, tag);

        return tag;
    }

    @NonNull
    public static CheckInDialogFragment newInstance(@NonNull AlertDialogConfig config) {
        // Rejects a missing config or title up front, because the @NonNull annotation does not
        // stop a null at run time and onCreateDialog would otherwise fail later.
        if (config == null) {
            throw new IllegalArgumentException("Require config");
        }

        if (config.title.obj == null) {
            throw new IllegalArgumentException("Require title");
        }

        CheckInDialogFragment dialogFragment = new CheckInDialogFragment();
        // The texts go into the arguments so they survive recreation; the config object itself is
        // kept only by this instance.
        dialogFragment.setArguments(config.getBundle());
        dialogFragment.createdConfig = config;

        return dialogFragment;
    }

    /**
     * Clears the listeners and the text-field setup from the caller's config and then forgets the
     * config, so neither keeps the caller's callbacks once the dialog ends; after this a button
     * click only dismisses. It runs from both onFinish and onDetach, and the null check makes a
     * second call do nothing.
     */
    private void removeCallbacks() {
        if (createdConfig != null) {
            createdConfig.onPositiveClickListener = null;
            createdConfig.onNegativeClickListener = null;
            createdConfig.onNeutralClickListener = null;
            createdConfig.editTextConfiguration = null;
            createdConfig = null;
        }
    }

    @Override
    public void onDetach() {
        removeCallbacks();
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The texts are read back from the arguments rather than from createdConfig, so they are
        // also present when the framework has recreated the fragment.
        final AlertDialogConfig alertDialogConfig = AlertDialogConfig.from(getArguments());

        // Repeats the check from newInstance, because these arguments may belong to a recreated
        // instance that never went through it.
        if (alertDialogConfig.title.obj == null) {
            throw new IllegalStateException("Require title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The layout is inflated without a parent because setView makes the AlertDialog its
        // container. connectIds must run before any of the three view fields is used.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.checkin_dialog,null);
        connectIds(dialogView);
        titleTextView.setText(alertDialogConfig.title.obj);

        // A missing description uses GONE, so the view takes no space and leaves no empty gap.
        if (alertDialogConfig.description.obj != null) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(alertDialogConfig.description.obj);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        // Only a config still held here can set up the text field; in a recreated fragment
        // createdConfig is null.
        if (createdConfig != null && createdConfig.editTextConfiguration != null) {
            editText.setVisibility(View.VISIBLE);

            createdConfig.editTextConfiguration.configureEditText(editText);

            // Focus and the soft keyboard are requested in a posted task because the view is not
            // yet attached to the dialog's window while onCreateDialog runs; the post defers the
            // request until the view is attached.
            editText.post(() -> {
                editText.requestFocus();
                InputMethodManager imgr;
                imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        } else {
            editText.setVisibility(View.GONE);
        }

        //set visibility of EditText
        editText.setVisibility(View.VISIBLE);

        // This is checked only after the views are set up, so a config without any button text
        // passes newInstance and fails here, when the dialog is built.
        if (alertDialogConfig.positiveText.obj == null && alertDialogConfig.negativeText.obj == null && alertDialogConfig.neutralText.obj == null) {
            throw new IllegalStateException("Require one of: positive, negative, neutral");
        }

        if(alertDialogConfig.positiveText.obj != null) {
            // The listener must run before dismiss, because dismiss calls removeCallbacks and
            // clears createdConfig; in the other order the listener would never run. At this point
            // the listener can still read the field, for example through getFieldText.
            builder = builder.setPositiveButton(alertDialogConfig.positiveText.obj, (dialog, which) -> {
                if (createdConfig != null && createdConfig.onPositiveClickListener != null) {
                    createdConfig.onPositiveClickListener.onClick(CheckInDialogFragment.this);
                }

                dismiss();
            });
        }

        if(alertDialogConfig.negativeText.obj != null) {
            // Follows the same order as the positive button: listener first, then dismiss.
            builder = builder.setNegativeButton(alertDialogConfig.negativeText.obj, (dialog, which) -> {
                if (createdConfig != null && createdConfig.onNegativeClickListener != null) {
                    createdConfig.onNegativeClickListener.onClick(CheckInDialogFragment.this);
                }

                dismiss();
            });
        }

        if(alertDialogConfig.neutralText.obj != null) {
            // Follows the same order again: listener first, then dismiss.
            builder = builder.setNeutralButton(alertDialogConfig.neutralText.obj, (dialog, which) -> {
                if (createdConfig != null && createdConfig.onNeutralClickListener != null) {
                    createdConfig.onNeutralClickListener.onClick(CheckInDialogFragment.this);
                }

                dismiss();
            });
        }

        // setView places the inflated layout in the dialog's content area, and the builder adds
        // the buttons around it.
        AlertDialog dialog = builder
                .setView(dialogView).create();

        // Colours are set in the show listener because AlertDialog creates its buttons only when
        // it is shown, so getButton returns null before then. Color.parseColor throws
        // IllegalArgumentException for a string it cannot read, so a bad colour in the config
        // fails when the dialog opens.
        dialog.setOnShowListener((d) -> {
            AlertDialog ad = (AlertDialog) d;
            int positiveTextColor = (alertDialogConfig.positiveTextColor.obj != null ? Color.parseColor(alertDialogConfig.positiveTextColor.obj) : GREEN_COLOR);
            int negativeTextColor = (alertDialogConfig.negativeTextColor.obj != null ? Color.parseColor(alertDialogConfig.negativeTextColor.obj) : RED_COLOR);
            int neutralTextColor = (alertDialogConfig.neutralTextColor.obj != null ? Color.parseColor(alertDialogConfig.neutralTextColor.obj) : BLUE_COLOR);

            ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveTextColor);
            ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeTextColor);
            ad.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(neutralTextColor);
        });

        return dialog;
    }

    @Override
    public void dismiss() {
        onFinish();
        super.dismiss();
    }

    /**
     * Binds the view fields to the freshly inflated layout; this runs on each onCreateDialog, so
     * after recreation the fields point at the new views.
     */
    private void connectIds(View v) {
        titleTextView = v.findViewById(R.id.titleTextView);
        descriptionTextView = v.findViewById(R.id.descriptionTextView);
        editText = v.findViewById(R.id.editText);
    }

    private void onFinish() {
        // Hides the keyboard from whichever view currently has focus in the dialog (or, without a
        // dialog, the activity), not only the text field.
        if(editText.getVisibility() == View.VISIBLE) {
            // getDialog returns null once the dialog is gone, and in that case the focused view is
            // taken from the activity.
            Dialog dialog = getDialog();
            View view = dialog != null ? dialog.getCurrentFocus() : getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
        removeCallbacks();
    }

    /**
     * Returns the current text of the field set up in onCreateDialog, so it must be called while
     * the dialog is built, for example from a button listener.
     */
    public String getFieldText(){
        return editText.getText().toString();
    }

    /**
     * Reads the same text field as getFieldText.
     */
    public String getMessage(){
        return editText.getText().toString();
    }
    /**
     * Builder for the dialog's settings; each setter stores its value and returns this, so calls
     * can be chained. The string, string-array and index values are BundleItems that getBundle
     * writes and from reads back, while the listeners and the text-field setup are plain fields
     * that never enter the Bundle.
     */
    public static class AlertDialogConfig {
        private BundleItem<String> title = new BundleItem<>("title");
        private BundleItem<String> description = new BundleItem<>("description");
        private BundleItem<String> positiveText = new BundleItem<>("positiveText");
        private BundleItem<String> positiveTextColor = new BundleItem<>("positiveTextColor");
        private BundleItem<String> negativeText = new BundleItem<>("negativeText");
        private BundleItem<String> negativeTextColor = new BundleItem<>("negativeTextColor");
        private BundleItem<String> neutralText = new BundleItem<>("neutralText");
        private BundleItem<String> neutralTextColor = new BundleItem<>("neutralTextColor");
        private BundleItem<String[]> singleChoiceOptions = new BundleItem<>("singleChoiceOptions");
        private BundleItem<Integer> singleChoiceIndex = new BundleItem<>("singleChoiceIndex");

        private AlertDialogOnClickListener onPositiveClickListener = null;
        private AlertDialogOnClickListener onNegativeClickListener = null;
        private AlertDialogOnClickListener onNeutralClickListener = null;
        private EditTextConfiguration editTextConfiguration = null;

        /**
         * Lists the string items in one place so that getBundle and from write and read the same
         * keys; a new string setting must be added here to survive the Bundle round trip.
         */
        private List<BundleItem<String>> stringItems() {
            ArrayList<BundleItem<String>> items = new ArrayList<>();
            items.add(title);
            items.add(description);
            items.add(positiveText);
            items.add(positiveTextColor);
            items.add(negativeText);
            items.add(negativeTextColor);
            items.add(neutralText);
            items.add(neutralTextColor);
            return items;
        }

        public Bundle getBundle() {
            Bundle bundle = new Bundle();

            for (BundleItem<String> item : stringItems()) {
                bundle.putString(item.identifier, item.obj);
            }

            // putStringArray stores even a null array, while the index is written only when it is
            // set, so from can tell an unset index apart from a stored one.
            bundle.putStringArray(singleChoiceOptions.identifier, singleChoiceOptions.obj);

            if (singleChoiceIndex.obj != null) {
                bundle.putInt(singleChoiceIndex.identifier, singleChoiceIndex.obj);
            }

            return bundle;
        }

        public static AlertDialogConfig from(Bundle bundle) {
            AlertDialogConfig config = new AlertDialogConfig();

            for (BundleItem<String> item : config.stringItems()) {
                item.obj = bundle.getString(item.identifier);
            }

            config.singleChoiceOptions.obj = bundle.getStringArray(config.singleChoiceOptions.identifier);
            // A missing index comes back as the default -1 and is turned into null again.
            // setSingleChoiceOptions rejects negative indices, so -1 never stands for a stored
            // value: a stored 2 reads back as 2, and an absent index gives -1 and then null.
            config.singleChoiceIndex.obj = bundle.getInt(config.singleChoiceIndex.identifier, -1);

            if (config.singleChoiceIndex.obj == -1) {
                config.singleChoiceIndex.obj = null;
            }

            return config;
        }

        public AlertDialogConfig setTitle(String title) {
            this.title.obj = title;
            return this;
        }

        public AlertDialogConfig setDescription(String description) {
            this.description.obj = description;
            return this;
        }

        public AlertDialogConfig setPositiveText(String positiveText) {
            this.positiveText.obj = positiveText;
            return this;
        }

        public AlertDialogConfig setPositiveTextColor(String positiveTextColor) {
            this.positiveTextColor.obj = positiveTextColor;
            return this;
        }

        public AlertDialogConfig setNegativeText(String negativeText) {
            this.negativeText.obj = negativeText;
            return this;
        }

        public AlertDialogConfig setNegativeTextColor(String negativeTextColor) {
            this.negativeTextColor.obj = negativeTextColor;
            return this;
        }

        public AlertDialogConfig setNeutralText(String neutralText) {
            this.neutralText.obj = neutralText;
            return this;
        }

        public AlertDialogConfig setNeutralTextColor(String neutralTextColor) {
            this.neutralTextColor.obj = neutralTextColor;
            return this;
        }

        public AlertDialogConfig setSingleChoiceOptions(int checkedIndex, String[] singleChoiceOptions) {
            // The index must lie inside the array, so with three options only 0, 1 or 2 pass. A
            // null array throws a NullPointerException at the length check.
            if (checkedIndex < 0 || checkedIndex >= singleChoiceOptions.length) {
                throw new IllegalArgumentException("Invalid index: " + checkedIndex);
            }

            this.singleChoiceIndex.obj = checkedIndex;
            this.singleChoiceOptions.obj = singleChoiceOptions;
            return this;
        }

        public AlertDialogConfig setOnPositiveClickListener(AlertDialogOnClickListener onPositiveClickListener) {
            this.onPositiveClickListener = onPositiveClickListener;
            return this;
        }

        public AlertDialogConfig setOnNegativeClickListener(AlertDialogOnClickListener onNegativeClickListener) {
            this.onNegativeClickListener = onNegativeClickListener;
            return this;
        }

        public AlertDialogConfig setOnNeutralClickListener(AlertDialogOnClickListener onNeutralClickListener) {
            this.onNeutralClickListener = onNeutralClickListener;
            return this;
        }

        public AlertDialogConfig setEditTextConfiguration(EditTextConfiguration editTextConfiguration) {
            this.editTextConfiguration = editTextConfiguration;
            return this;
        }
    }

    /**
     * Pairs a value with the Bundle key it is stored under; obj stays null until a setter or from
     * assigns it.
     */
    private static class BundleItem<T> {
        public T obj;
        public final String identifier;

        public BundleItem(String identifier) {
            this.identifier = identifier;
        }

        public BundleItem(T obj, String identifier) {
            this.obj = obj;
            this.identifier = identifier;
        }
    }

    /**
     * Receives the dialog fragment itself, so a listener can read getFieldText before the dialog
     * is dismissed.
     */
    public interface AlertDialogOnClickListener {
        void onClick(CheckInDialogFragment alertDialogFragment);
    }

    /**
     * Called during onCreateDialog with the dialog's text field, before the field takes focus, so
     * an implementation can adjust the field there.
     */
    public interface EditTextConfiguration {
        void configureEditText(EditText editText);
    }
}
