/*
 * Shows a message dialog built from the alert_dialog layout. MessageDialogBuilder collects the
 * texts, the choices and the listeners. newInstance copies everything that fits in a Bundle into
 * the arguments and keeps a reference to the builder for the listeners. onCreateDialog rebuilds
 * the views from the arguments alone and calls back into the builder only while it is still held.
 * A button click runs its ConfirmListener and then dismisses the dialog, and that listener reads
 * the results through getInputText and getSelectedIndex.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import uk.co.obsania.solacelivetracking.R;

/**
 * A titled message with up to two buttons, and optionally a text field or a single-choice list.
 * The texts travel in the arguments; the listeners are held only by the builder this instance was
 * made from, so after a recreation the buttons just close the dialog.
 */
public class MessageDialog extends DialogFragment {

    /**
     * The listener receives the dialog itself, so it can read the typed text or the selected
     * choice before the dialog is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm(MessageDialog dialog);
    }

    /**
     * Called from onCreateDialog with the text field already made visible, before the dialog is
     * shown.
     */
    public interface InputListener {
        void onInput(EditText editText);
    }

    /**
     * Any text left unset stays null, and onCreateDialog hides the matching view or leaves out the
     * matching button; choiceIndex defaults to 0.
     */
    public static class MessageDialogBuilder {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String[] choices;
        private int choiceIndex;
        private ConfirmListener positiveListener;
        private ConfirmListener negativeListener;
        private InputListener inputListener;

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(String text) {
            this.positiveText = text;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(String text) {
            this.negativeText = text;
            return this;
        }

        public MessageDialogBuilder setOnPositiveClick(ConfirmListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public MessageDialogBuilder setOnNegativeClick(ConfirmListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Shows a text field, which the listener can set up (input type, hint, initial text).
         */
        public MessageDialogBuilder setInput(InputListener listener) {
            this.inputListener = listener;
            return this;
        }

        /**
         * Shows the choices as a radio list with the given index selected first.
         */
        public MessageDialogBuilder setSingleChoiceItems(int selectedIndex, String[] choices) {
            this.choiceIndex = selectedIndex;
            this.choices = choices;
            return this;
        }
    }

    /**
     * Set only by newInstance, so it is null when the fragment is recreated through the
     * no-argument constructor; every use below checks for that.
     */
    private MessageDialogBuilder builder;
    private EditText inputField;
    /**
     * Stays null when the arguments carry no choices, which is what getSelectedIndex reports as
     * -1.
     */
    private SingleChoiceListAdapter choiceAdapter;

    /**
     * A listener cannot be stored in a Bundle, so only whether a text field is wanted goes into
     * the "input" flag; a null choices array comes back from getStringArray as null and hides the
     * list.
     */
    public static MessageDialog newInstance(MessageDialogBuilder builder) {
        Bundle args = new Bundle();
        args.putString("title", builder.title);
        args.putString("message", builder.message);
        args.putString("positiveText", builder.positiveText);
        args.putString("negativeText", builder.negativeText);
        args.putStringArray("choices", builder.choices);
        args.putInt("choiceIndex", builder.choiceIndex);
        args.putBoolean("input", builder.inputListener != null);

        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        dialog.builder = builder;
        return dialog;
    }

    /**
     * Shown under the class name, so a new message replaces any earlier one still on screen.
     */
    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), MessageDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The root is null because the AlertDialog, not a parent view, takes the layout through
        // setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog, null);

        TextView titleView = view.findViewById(R.id.titleTextView);
        TextView messageView = view.findViewById(R.id.descriptionTextView);
        inputField = view.findViewById(R.id.editText);
        RecyclerView listView = view.findViewById(R.id.recyclerView);

        titleView.setText(args.getString("title"));
        String message = args.getString("message");
        messageView.setText(message);
        // Only a null message hides the view; an empty string still leaves it visible.
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);

        if (args.getBoolean("input")) {
            inputField.setVisibility(View.VISIBLE);
            // The "input" flag is true only when inputListener was set, so inputListener is
            // non-null whenever builder is; after a recreation the field is shown but is not set
            // up again.
            if (builder != null) {
                builder.inputListener.onInput(inputField);
            }
        } else {
            inputField.setVisibility(View.GONE);
        }

        String[] choices = args.getStringArray("choices");
        if (choices != null) {
            choiceAdapter = new SingleChoiceListAdapter(null, Arrays.asList(choices), args.getInt("choiceIndex"));
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setAdapter(choiceAdapter);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity()).setView(view);
        // A button exists only when its text was given, so a builder with neither text produces a
        // dialog with no buttons.
        if (args.getString("positiveText") != null) {
            // The listener is looked up when the button is clicked, and a null builder means the
            // click only dismisses.
            dialogBuilder.setPositiveButton(args.getString("positiveText"), (d, which) -> onButtonClicked(builder != null ? builder.positiveListener : null));
        }
        if (args.getString("negativeText") != null) {
            dialogBuilder.setNegativeButton(args.getString("negativeText"), (d, which) -> onButtonClicked(builder != null ? builder.negativeListener : null));
        }
        return dialogBuilder.create();
    }

    /**
     * The listener runs before the dialog closes, so it can still read the input and the choice.
     */
    private void onButtonClicked(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm(this);
        }
        dismiss();
    }

    public String getInputText() {
        // inputField is assigned in onCreateDialog, so this works only after the dialog has been
        // created; it returns the field's text even when the field is hidden.
        return inputField.getText().toString();
    }

    /**
     * The selected choice, or -1 when the dialog shows no list.
     */
    public int getSelectedIndex() {
        return choiceAdapter != null ? choiceAdapter.getSelectedIndex() : -1;
    }
}
