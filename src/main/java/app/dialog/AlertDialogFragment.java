/*
 * Builds a configurable alert dialog from an AlertConfig. The config's strings travel through the
 * fragment's arguments Bundle, while its listeners stay only on the live config object.
 * newInstance requires a title, stores the Bundle from toBundle and keeps the config.
 * onCreateDialog rebuilds the strings with fromBundle, inflates the layout, shows or hides the
 * description, input field and single-choice list, and adds one button for each button text given.
 * A button click runs the matching listener and then dismisses, and dismissing or detaching drops
 * every listener and the config reference.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Found in the inflated layout by bindViews and null until onCreateDialog has run, so
     * getInputText and dismiss must only be called after the dialog has been created.
     */
    private TextView titleView, descriptionView;
    private EditText inputField;
    private RecyclerView listView;
    /**
     * Set only by newInstance, so it is null after the fragment is recreated from its arguments:
     * then no listener fires and the input field stays hidden. clearCallbacks resets it to null.
     */
    private AlertConfig config;

    /**
     * Default button text colours, used when the config carries no colour string for that button.
     */
    private static final int positiveColor = Color.parseColor("#00796B");
    private static final int negativeColor = Color.parseColor("#AE1335");
    private static final int neutralColor = Color.parseColor("#0277BD");

    private void bindViews(@NonNull View view) {
        titleView = view.findViewById(R.id.titleTextView);
        descriptionView = view.findViewById(R.id.descriptionTextView);
        inputField = view.findViewById(R.id.editText);
        listView = view.findViewById(R.id.recyclerView);
    }

    /**
     * Posted from onCreateDialog so that focus and the soft keyboard are requested only once the
     * field is attached to the window.
     */
    private void focusInputAndShowKeyboard() {
        inputField.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The listener runs before dismiss because dismiss clears config, and the dialog is dismissed
     * even when no listener is set.
     */
    private void onPositiveClicked(DialogInterface di, int which) {
        if (config != null && config.positiveListener != null) config.positiveListener.onClick(this);
        dismiss();
    }

    private void onNegativeClicked(DialogInterface di, int which) {
        if (config != null && config.negativeListener != null) config.negativeListener.onClick(this);
        dismiss();

    }

    private void onNeutralClicked(DialogInterface di, int which) {
        if (config != null && config.neutralListener != null) config.neutralListener.onClick(this);
        dismiss();

    }

    /**
     * Runs from the dialog's show listener, because AlertDialog buttons exist only once the dialog
     * has been created. Color.parseColor throws IllegalArgumentException for a colour string it
     * cannot read.
     */
    private static void applyButtonColors(AlertConfig config, DialogInterface di) {
        AlertDialog dialog = (AlertDialog) di;
        int positive = config.positiveColorConfig.value != null ? Color.parseColor(config.positiveColorConfig.value) : positiveColor;
        int negative = config.negativeColorConfig.value != null ? Color.parseColor(config.negativeColorConfig.value) : negativeColor;
        int neutral = config.neutralColorConfig.value != null ? Color.parseColor(config.neutralColorConfig.value) : neutralColor;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positive);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negative);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(neutral);

    }

    /**
     * Builder-style holder for the dialog settings. Text, colour and choice values are keyed
     * ConfigValues that round-trip through a Bundle, while the four listeners are plain fields
     * that never enter the Bundle.
     */
    public static class AlertConfig {
        private ConfigValue<String> titleConfig = new ConfigValue<>("title");
        private ConfigValue<String> descriptionConfig = new ConfigValue<>("description");
        private ConfigValue<String> positiveConfig = new ConfigValue<>("positiveText");
        private ConfigValue<String> positiveColorConfig = new ConfigValue<>("positiveTextColor");

        private ConfigValue<String> negativeConfig = new ConfigValue<>("negativeText");
        private ConfigValue<String> negativeColorConfig = new ConfigValue<>("negativeTextColor");

        private ConfigValue<String> neutralConfig = new ConfigValue<>("neutralText");
        private ConfigValue<String> neutralColorConfig = new ConfigValue<>("neutralTextColor");

        private ConfigValue<String[]> singleChoiceOptions = new ConfigValue<>("singleChoiceOptions");
        private ConfigValue<Integer> singleChoiceIndex = new ConfigValue<>("singleChoiceIndex");

        /**
         * Both fromBundle and toBundle copy the String entries listed here. A new String setting
         * must be added to this list, or it will not survive the Bundle round trip.
         */
        private List<ConfigValue<String>> textEntries() {
            ArrayList<ConfigValue<String>> entries = new ArrayList<>();
            entries.add(titleConfig);
            entries.add(descriptionConfig);
            entries.add(positiveConfig);
            entries.add(positiveColorConfig);
            entries.add(negativeConfig);
            entries.add(negativeColorConfig);
            entries.add(neutralConfig);
            entries.add(neutralColorConfig);
            return entries;
        }

        /**
         * Missing string keys read back as null. The index uses -1 as its absent marker, so a
         * missing key and a stored -1 both end up null, while a stored 2 stays 2.
         */
        public static AlertConfig fromBundle(Bundle args) {
            AlertConfig config = new AlertConfig();
            for (ConfigValue<String> entry : config.textEntries()) entry.value = args.getString(entry.key);
            config.singleChoiceOptions.value = args.getStringArray(config.singleChoiceOptions.key);
            config.singleChoiceIndex.value = args.getInt(config.singleChoiceIndex.key, -1);
            if (config.singleChoiceIndex.value == -1) config.singleChoiceIndex.value = null;
            return config;
        }

        /**
         * A null index is left out of the Bundle instead of being stored, which matches the -1
         * default in fromBundle.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            for (ConfigValue<String> entry : textEntries()) bundle.putString(entry.key, entry.value);
            bundle.putStringArray(singleChoiceOptions.key, singleChoiceOptions.value);
            if (singleChoiceIndex.value != null) bundle.putInt(singleChoiceIndex.key, singleChoiceIndex.value);
            return bundle;
        }

        public AlertConfig setDescription(String description) {
            this.descriptionConfig.value = description;
            return this;
        }

        public AlertConfig setInputListener(InputListener inputListener) {
            this.inputListener = inputListener;
            return this;
        }


        public AlertConfig setNegativeText(String negativeText) {
            this.negativeConfig.value = negativeText;
            return this;
        }

        public AlertConfig setPositiveListener(ActionListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public AlertConfig setPositiveText(String positiveText) {
            this.positiveConfig.value = positiveText;
            return this;
        }

        public AlertConfig setTitle(String title) {
            this.titleConfig.value = title;
            return this;
        }

        private ActionListener positiveListener = null;
        private ActionListener negativeListener = null;
        private ActionListener neutralListener = null;

        private InputListener inputListener = null;

        /**
         * Pairs a fixed Bundle key with its current value, and the value starts null.
         */
        private static class ConfigValue<T> {
            public final String key;
            public T value;

            public ConfigValue(String key) {
                this.key = key;
            }
        }
    }


    /**
     * Called once in onCreateDialog with the input field, before focus is requested. Setting this
     * listener is what makes the field visible.
     */
    public interface InputListener {
        void onInput(EditText editText);
    }

    /**
     * Receives the fragment itself, so a handler can call getInputText before the dialog is
     * dismissed.
     */
    public interface ActionListener {
        void onClick(AlertDialogFragment dialog);
    }

    public static AlertDialogFragment newInstance(AlertConfig config) {
        // Both checks run here, so a bad config fails when the fragment is created rather than
        // later in onCreateDialog.
        if (config == null) throw new IllegalArgumentException("Require config");
        if (config.titleConfig.value == null) throw new IllegalArgumentException("Require title");
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        // The arguments keep only the values a Bundle can hold, and the config reference is kept
        // alongside them for its listeners.
        alertDialog.setArguments(config.toBundle());
        alertDialog.config = config;
        return alertDialog;
    }

    /**
     * Hides the keyboard only when the input field was shown. It takes the focused view from the
     * dialog or, when there is no dialog, from the activity, and then always drops the callbacks.
     */
    private void dismissInput() {
        if (inputField.getVisibility() == View.VISIBLE) {
            Dialog dialog = getDialog();
            View view = dialog != null ? dialog.getCurrentFocus() : this.getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();

            }
        }

        clearCallbacks();
    }

    /**
     * Once config is null, further calls do nothing. Nulling each listener before the reference
     * also detaches the listeners from the config object that the caller may still hold.
     */
    private void clearCallbacks() {
        if (config != null) {
            config.positiveListener = null;
            config.negativeListener = null;
            config.neutralListener = null;
            config.inputListener = null;
            config = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Strings are read from the arguments rather than from config, so they are the same after
        // the fragment is recreated. Listeners still come only from config.
        AlertConfig args = AlertConfig.fromBundle(getArguments());
        // Repeats the newInstance check for arguments that were set by other means.
        if (args.titleConfig.value == null) {
            throw new IllegalStateException("Require title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //create layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because the builder hosts the view through setView.
        View rootView = inflater.inflate(R.layout.alert_dialog, null);
        bindViews(rootView);

        titleView.setText(args.titleConfig.value);

        if (args.descriptionConfig.value != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(args.descriptionConfig.value);
        } else {
            descriptionView.setVisibility(View.GONE);
        }


        // The input field appears only when a live config has an input listener, which can prepare
        // the field before it gains focus.
        if (config != null && this.config.inputListener != null) {
            inputField.setVisibility(View.VISIBLE);
            config.inputListener.onInput(inputField);
            inputField.post(() -> focusInputAndShowKeyboard());
        } else {
            inputField.setVisibility(View.GONE);
        }

        // At least one button text is required, and each text given adds its button. For example,
        // only a positive and a negative text give two buttons and no neutral one.
        if (args.positiveConfig.value != null || args.negativeConfig.value != null || args.neutralConfig.value != null) {
            if (args.positiveConfig.value != null)
                builder.setPositiveButton(args.positiveConfig.value, (di, i) -> onPositiveClicked(di, i));
            if (args.negativeConfig.value != null)
                builder.setNegativeButton(args.negativeConfig.value, (di, i) -> onNegativeClicked(di, i));
            if (args.neutralConfig.value != null)
                builder.setNeutralButton(args.neutralConfig.value, (di, i) -> onNeutralClicked(di, i));
        } else {
            throw new IllegalStateException("Require one of: positive, negative, neutral");
        }

        if (args.singleChoiceOptions.value != null) {

            // Without a stored index the first option starts selected. The adapter throws
            // IllegalArgumentException when the index is outside the options, so an empty options
            // array fails even with the default of 0.
            int startIndex = args.singleChoiceIndex.value == null ? 0 : args.singleChoiceIndex.value;
            SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(null, Arrays.asList(args.singleChoiceOptions.value), startIndex);
            listView.setAdapter(adapter);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        Dialog dialog = builder.setView(rootView).create();

        // Colours come from args, the config rebuilt from the arguments, so they also apply after
        // the fragment is recreated.
        dialog.setOnShowListener((d) -> applyButtonColors(args,d));


        return dialog;
    }


    public String getInputText() {
        return inputField.getText().toString();
    }

    /**
     * Uses the simple class name as the tag, so each call replaces any dialog of this class that
     * was shown the same way.
     */
    public String showWithTag(AppCompatActivity context) {
        final String TAG = AlertDialogFragment.class.getSimpleName();
        replaceAndShow(context, TAG);
        return TAG;
    }

    /**
     * Removing the previous fragment and showing this one happen in one transaction, which show
     * commits.
     */
    public void replaceAndShow(AppCompatActivity context, String TAG) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        show(ft, TAG);
    }

    /**
     * Drops the listeners when the fragment leaves its activity, even if dismiss was never called.
     */
    @Override
    public void onDetach() {
        clearCallbacks();
        super.onDetach();
    }

    /**
     * dismissInput runs first, while the views and focus still exist, and then the base dismissal
     * runs.
     */
    @Override
    public void dismiss() {
        dismissInput();
        super.dismiss();
    }

}
