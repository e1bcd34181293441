/*
 * Shows a configurable alert dialog with a title, an optional description, an optional text field,
 * an optional single-choice list and up to three coloured buttons. Callers build an
 * AlertDialogConfig, pass it to newInstance, then call showIn. The text and colour values travel
 * in the fragment's arguments bundle, while click listeners and the edit-text setup stay only in
 * the config object the fragment keeps. onCreateDialog rebuilds a config from the arguments,
 * inflates the layout, and wires each button to call its listener with the fragment and then
 * dismiss. Dismissal hides the keyboard when the field was shown and drops the listener
 * references, which detach also does.
 */
package com.jalverex.android.dialog;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Default button text colours, used in the show listener when the config gives no colour
     * string for that button.
     */
    private static final int GREEN_COLOR = Color.parseColor("#00796B");
    private static final int RED_COLOR = Color.parseColor("#AE1335");
    private static final int BLUE_COLOR = Color.parseColor("#0277BD");

    /**
     * View references filled by connectIds from the inflated layout; they stay null until
     * onCreateDialog runs, and onFinish, getFieldText and getSelectedIndex read them.
     */
    private TextView titleTextView;
    private TextView descriptionTextView;
    private EditText editText;
    private RecyclerView recyclerView;

    /**
     * The config passed to newInstance and the only holder of the click listeners and edit-text
     * setup, since getBundle does not write those. It is null on an instance not made by
     * newInstance and after removeCallbacks; in that case the buttons only dismiss and the field
     * is hidden.
     */
    private AlertDialogConfig createdConfig;

    /**
     * Removes any fragment already registered under tag in the same transaction, so showing twice
     * with one tag leaves a single dialog; show then adds this fragment and commits the
     * transaction.
     */
    public void showIn(AppCompatActivity activity, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }
        this.show(transaction, tag);
    }

    /**
     * Same steps as the AppCompatActivity overload; calls made with an AppCompatActivity resolve
     * to that more specific overload.
     */
    public void showIn(FragmentActivity activity, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }
        this.show(transaction, tag);
    }

    /**
     * Uses the class's simple name as the tag, so each dialog shown this way replaces the previous
     * one; the tag is returned so the caller can look the fragment up later.
     */
    public String showIn(AppCompatActivity activity) {
        String tag = AlertDialogFragment.class.getSimpleName();
        showIn(activity, tag);
        return tag;
    }

    public String showIn(FragmentActivity activity) {
        String tag = AlertDialogFragment.class.getSimpleName();
        showIn(activity, tag);
        return tag;
    }

    /**
     * Rejects a missing config or title up front. The arguments bundle carries only the values
     * getBundle writes; the config object itself is kept for its listeners.
     */
    public static AlertDialogFragment newInstance(@NonNull AlertDialogConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Require config");
        }
        if (config.title.obj == null) {
            throw new IllegalArgumentException("Require title");
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(config.getBundle());
        dialog.createdConfig = config;
        return dialog;
    }

    /**
     * Clears the listeners and the edit-text setup on the config as well as dropping the
     * reference, so the caller's objects are no longer reachable through it. The null check makes
     * repeated calls from onFinish and onDetach harmless.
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
        // Built from the arguments rather than createdConfig, so the text values come back even
        // when the fragment has only its bundle; the title check repeats newInstance's for that
        // path.
        AlertDialogConfig config = AlertDialogConfig.from(getArguments());
        if (config.title.obj == null) {
            throw new IllegalStateException("Require title");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the builder attaches the view through setView below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog,  null);

        connectIds(view);

        titleTextView.setText(config.title.obj);
        if (config.description.obj != null) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(config.description.obj);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
        // The field is shown only when an edit-text configuration is present, and that
        // configuration exists only on createdConfig.
        if (createdConfig != null && createdConfig.editTextConfiguration != null) {
            editText.setVisibility(View.VISIBLE);
            createdConfig.editTextConfiguration.configureEditText(editText);
            // Posted so that focus and the keyboard request run after the current message, once
            // the dialog's view has been attached to a window.
            editText.post(() -> {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        } else {
            editText.setVisibility(View.GONE);
        }
        // At least one button text is required. This check runs after the views are populated, so
        // a config with no buttons fails here with an IllegalStateException.
        if (config.positiveText.obj == null && config.negativeText.obj == null && config.neutralText.obj == null) {
            throw new IllegalStateException("Require one of: positive, negative, neutral");
        }
        if (config.positiveText.obj != null) {
            // The listener runs before dismiss, so it can still read getFieldText or
            // getSelectedIndex; dismiss then clears the listeners.
            builder.setPositiveButton(config.positiveText.obj, (dialogInterface, which) -> {
                if (createdConfig != null && createdConfig.onPositiveClickListener != null) {
                    createdConfig.onPositiveClickListener.onClick(this);
                }
                dismiss();
            });
        }
        if (config.negativeText.obj != null) {
            builder.setNegativeButton(config.negativeText.obj, (dialogInterface, which) -> {
                if (createdConfig != null && createdConfig.onNegativeClickListener != null) {
                    createdConfig.onNegativeClickListener.onClick(this);
                }
                dismiss();
            });
        }
        if (config.neutralText.obj != null) {
            builder.setNeutralButton(config.neutralText.obj, (dialogInterface, which) -> {
                if (createdConfig != null && createdConfig.onNeutralClickListener != null) {
                    createdConfig.onNeutralClickListener.onClick(this);
                }
                dismiss();
            });
        }
        // The list is shown only when options are present. A missing index falls back to 0: with
        // options {a, b, c} and no index, the adapter receives index 0.
        if (config.singleChoiceOptions.obj != null) {
            int index = 0;
            if (config.singleChoiceIndex.obj != null) {
                index = config.singleChoiceIndex.obj;
            }
            recyclerView.setAdapter(new DialogAdapter(null, Arrays.asList(config.singleChoiceOptions.obj), index));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when it is shown, and getButton returns null before that.
        AlertDialog dialog = builder.setView(view).create();
                dialog.setOnShowListener(dialogInterface -> {
                    AlertDialog d = (AlertDialog) dialogInterface;

                    // Each colour string goes through Color.parseColor, which throws
                    // IllegalArgumentException on a string it cannot parse, so a bad colour fails
                    // when the dialog is shown rather than when the config is built.
                    int positiveColor = config.positiveTextColor.obj != null ?
                            Color.parseColor(config.positiveTextColor.obj) : GREEN_COLOR;
                    int negativeColor = config.negativeTextColor.obj != null ?
                            Color.parseColor(config.negativeTextColor.obj) : RED_COLOR;
                    int neutralColor = config.neutralTextColor.obj != null ?
                            Color.parseColor(config.neutralTextColor.obj) : BLUE_COLOR;

                    d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
                    d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeColor);
                    d.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(neutralColor);
                });
        return dialog;
    }

    @Override
    public void dismiss() {
        onFinish();
        super.dismiss();
    }

    /**
     * Looks up the four views by id in the inflated layout. An id missing from the layout leaves
     * its field null, and the later setText or setVisibility calls would then throw.
     */
    protected void connectIds(View view) {
        titleTextView = view.findViewById(R.id.titleTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        editText = view.findViewById(R.id.editText);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void onFinish() {
        // The keyboard is only hidden when the edit text was shown. It acts on the dialog's (or,
        // without a dialog, the activity's) current focus, which may be null.
        if (editText.getVisibility() == View.VISIBLE) {
            Dialog dialog = getDialog();
            View view = dialog != null ? dialog.getCurrentFocus() : getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
        removeCallbacks();
    }

    /**
     * Returns whatever text is in the view even when the field is hidden; it needs onCreateDialog
     * to have run first.
     */
    public String getFieldText() {
        return editText.getText().toString();
    }

    /**
     * Returns -1 when no options were configured, since the adapter is then never set; otherwise
     * it defers to the adapter's own selected index.
     */
    public int getSelectedIndex() {
        if (recyclerView.getAdapter() instanceof DialogAdapter) {
            return ((DialogAdapter) recyclerView.getAdapter()).getSelectedIndex();
        }
        return -1;
    }

    /**
     * Fluent builder for the dialog. The public BundleItem fields are saved to and restored from a
     * Bundle; the private listener fields are not, so they reach the fragment only through
     * createdConfig.
     */
    public static class AlertDialogConfig {
        public BundleItem<String> title = new BundleItem<>("title");
        public BundleItem<String> description = new BundleItem<>("description");
        public BundleItem<String> positiveText = new BundleItem<>("positiveText");
        public BundleItem<String> positiveTextColor = new BundleItem<>("positiveTextColor");
        public BundleItem<String> negativeText = new BundleItem<>("negativeText");
        public BundleItem<String> negativeTextColor = new BundleItem<>("negativeTextColor");
        public BundleItem<String> neutralText = new BundleItem<>("neutralText");
        public BundleItem<String> neutralTextColor = new BundleItem<>("neutralTextColor");
        public BundleItem<String[]> singleChoiceOptions = new BundleItem<>("singleChoiceOptions");
        public BundleItem<Integer> singleChoiceIndex = new BundleItem<>("singleChoiceIndex");
        private AlertDialogOnClickListener onPositiveClickListener = null;
        private AlertDialogOnClickListener onNegativeClickListener = null;
        private AlertDialogOnClickListener onNeutralClickListener = null;
        private EditTextConfiguration editTextConfiguration = null;


        /**
         * A single list of all String items, used by both getBundle and from, which keeps the
         * written and read keys in step; a new String item must be added here to survive the round
         * trip.
         */
        public List<BundleItem<String>> stringItems() {
            List<BundleItem<String>> list = new ArrayList<>();
            list.add(title);
            list.add(description);
            list.add(positiveText);
            list.add(positiveTextColor);
            list.add(negativeText);
            list.add(negativeTextColor);
            list.add(neutralText);
            list.add(neutralTextColor);
            return list;
        }

        /**
         * Null strings and a null options array are written as null entries, which from reads back
         * as null. The index is written only when it is set.
         */
        public Bundle getBundle() {
            Bundle bundle = new Bundle();
            for (BundleItem<String> i : stringItems()) {
                bundle.putString(i.identifier, i.obj);
            }
            bundle.putStringArray(singleChoiceOptions.identifier, singleChoiceOptions.obj);
            if (singleChoiceIndex.obj != null) {
                bundle.putInt(singleChoiceIndex.identifier, singleChoiceIndex.obj);
            }

            return bundle;
        }

        public static AlertDialogConfig from(Bundle bundle) {
            AlertDialogConfig config = new AlertDialogConfig();
            for (BundleItem<String> b : config.stringItems()) {
                b.obj = bundle.getString(b.identifier);
            }
            config.singleChoiceOptions.obj = bundle.getStringArray(config.singleChoiceOptions.identifier);
            // Bundle.getInt needs a primitive default, so an index that was never written comes
            // back as -1 and is turned into null below.
            config.singleChoiceIndex.obj = bundle.getInt(config.singleChoiceIndex.identifier, -1);
            // -1 marks a missing index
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

        public AlertDialogConfig setPositiveText(String text) {
            this.positiveText.obj = text;
            return this;
        }

        public AlertDialogConfig setPositiveTextColor(String color) {
            this.positiveTextColor.obj = color;
            return this;
        }

        public AlertDialogConfig setNegativeText(String text) {
            this.negativeText.obj = text;
            return this;
        }

        public AlertDialogConfig setNegativeTextColor(String color) {
            this.negativeTextColor.obj = color;
            return this;
        }

        public AlertDialogConfig setNeutralText(String text) {
            this.neutralText.obj = text;
            return this;
        }

        public AlertDialogConfig setNeutralTextColor(String color) {
            this.neutralTextColor.obj = color;
            return this;
        }

        /**
         * Checks the index against the choices before storing either one, so a rejected call
         * leaves the previous options and index unchanged. For three choices, indexes 0 to 2 are
         * accepted, while 3 or -1 throw. With an index of 0 or more, a null array throws
         * NullPointerException at choices.length.
         */
        public AlertDialogConfig setSingleChoiceOptions(int index, String[] choices) {
            if (index >= 0 && index < choices.length) {
                this.singleChoiceIndex.obj = index;
                this.singleChoiceOptions.obj = choices;
                return this;
            }
            throw new IllegalArgumentException("Invalid index: " + index);
        }

        /**
         * Listener setters return this for chaining. The listeners are kept only in this object,
         * and the fragment clears them on dismiss or detach.
         */
        public AlertDialogConfig setOnPositiveClickListener(AlertDialogOnClickListener listener) {
            this.onPositiveClickListener = listener;
            return this;
        }

        public AlertDialogConfig setOnNegativeClickListener(AlertDialogOnClickListener listener) {
            this.onNegativeClickListener = listener;
            return this;
        }

        public AlertDialogConfig setOnNeutralClickListener(AlertDialogOnClickListener listener) {
            this.onNeutralClickListener = listener;
            return this;
        }

        /**
         * Setting this makes the fragment show the text field and pass it to configureEditText
         * before focusing it.
         */
        public AlertDialogConfig setEditTextConfiguration(EditTextConfiguration config) {
            this.editTextConfiguration = config;
            return this;
        }
    }

    /**
     * Pairs a Bundle key with a mutable value; the identifier is final, so the same key is used
     * for writing and for reading.
     */
    public static class BundleItem<T> {
        public final String identifier;
        public T obj;

        public BundleItem(String identifier) {
            this.identifier = identifier;
        }

        public BundleItem(T obj, String identifier) {
            this.obj = obj;
            this.identifier = identifier;
        }
    }

    /**
     * Called with the fragment itself, so the handler can read the field text or the selected
     * index before the dialog is dismissed.
     */
    public interface AlertDialogOnClickListener {
        void onClick(AlertDialogFragment dialogFragment);
    }

    /**
     * Applied once to the field while the dialog is built, before the field gets focus.
     */
    public interface EditTextConfiguration {
        void configureEditText(EditText editText);
    }
}
