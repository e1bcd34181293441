/*
 * Collects a date and time through five numeric fields and reports the result to a
 * DateInputListener. Text watchers move focus from day to month, year, hour and minute as each
 * field fills. Every change re-parses all fields with a non-lenient dd/MM/yyyy HH:mm format, which
 * updates the message and shows or hides the Done button. Focus listeners zero-pad a field when it
 * loses focus, using the shared updating flag so the padding does not move focus. An initial date
 * travels through the arguments as a string, is read back in onCreate and fills the fields when
 * the dialog is shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.jalverex.android.util.UTCFormatter;
import uk.co.obsania.solacelivetracking.R;

public class DateInputDialogFragment extends DialogFragment {
    private static final int primaryColor = Color.parseColor("#00796B");
    private static final int errorColor = Color.parseColor("#AE1335");
    private EditText dayField, monthField, yearField, hourField, minuteField;
    private TextView messageView;
    /**
     * Used both to parse the fields and to echo the result. onCreateDialog makes it non-lenient,
     * so impossible values such as 31/02/2024 fail to parse instead of rolling over into March.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    // false while a field is being zero-padded, so the padding does not move focus
    private boolean updating = true;


    /**
     * Runs after every field change. A parsed date is echoed back and makes Done visible.
     * Otherwise the message says whether all five fields are filled, meaning one holds an
     * impossible value, or some are still empty, and Done is hidden. Because it casts getDialog(),
     * it relies on the dialog existing whenever text changes.
     */
    private void updateValidationState() {
        Date date = getEnteredDate();
        if (date != null) {
            messageView.setText((dateFormat.format(date)));
            messageView.setTextColor(primaryColor);
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        } else {
            if (dayField.getText().toString().length() > 0 && monthField.getText().toString().length() > 0 && yearField.getText().toString().length() > 0 && hourField.getText().toString().length() > 0 && minuteField.getText().toString().length() > 0) {
                messageView.setText("A field was invalid");
                messageView.setTextColor(Color.RED);
            } else {
                messageView.setText("Please complete all fields");
                messageView.setTextColor(Color.BLUE);
            }
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }

    private void bindViews(@NonNull View view) {
        dayField = view.findViewById(R.id.ddEditText);
        monthField = view.findViewById(R.id.MMEditText);
        yearField = view.findViewById(R.id.yyyyEditText);
        hourField = view.findViewById(R.id.HHEditText);
        minuteField = view.findViewById(R.id.mmEditText);
        messageView = view.findViewById(R.id.textView);
    }


    /**
     * Posted from onCreateDialog so the day field takes focus and the keyboard only once the view
     * is attached.
     */
    private void focusAndShowKeyboard() {
        dayField.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(dayField, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.date_input_dialog, null);
        bindViews(dialogView);
        dateFormat.setLenient(false);
        messageView.setText("Date not entered");

        // Each watcher is given the field that takes focus once its own field reaches the given
        // length. The minute field has no next field and hides the keyboard instead.
        dayField.addTextChangedListener(new FieldWatcher(2, monthField));
        monthField.addTextChangedListener(new FieldWatcher(2, yearField));
        yearField.addTextChangedListener(new FieldWatcher(4, hourField));
        hourField.addTextChangedListener(new FieldWatcher(2, minuteField));
        minuteField.addTextChangedListener(new KeyboardHidingWatcher(this, 2, null));

        dayField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        monthField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        yearField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        hourField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        minuteField.setImeOptions(EditorInfo.IME_ACTION_DONE);


        // The pad lengths match the watcher lengths, so padding a field to full length would
        // trigger the focus move if updating were not cleared.
        dayField.setOnFocusChangeListener(new ZeroPadFocusListener(2));
        monthField.setOnFocusChangeListener(new ZeroPadFocusListener(2));
        yearField.setOnFocusChangeListener(new ZeroPadFocusListener(4));
        hourField.setOnFocusChangeListener(new ZeroPadFocusListener(2));
        minuteField.setOnFocusChangeListener(new ZeroPadFocusListener(2));

        // Replaces the earlier message before the dialog is shown.
        messageView.setText("Please complete all fields");
        messageView.setTextColor(Color.BLUE);

        dayField.post(() -> focusAndShowKeyboard());

        AlertDialog dialog = builder
                .setTitle("Enter Date and Time")
                .setView(dialogView)
                .setPositiveButton("Done", (di, i) -> onDoneClicked(di, i))
                .setNegativeButton("Cancel", (di, i) -> onCancelClicked(di, i))
                .create();

        dialog.setOnShowListener(di -> onDialogShow(di));

        return dialog;
    }

    /**
     * AlertDialog dismisses itself after this handler. A date that fails to parse is reported as a
     * cancellation, and with no listener nothing is reported.
     */
    private void onDoneClicked(DialogInterface di, int which) {
        if (listener == null) return;
        Date date = getEnteredDate();
        if (date != null) listener.onDateSelected(date);
        else listener.onCancelled();
    }

    private void onCancelClicked(DialogInterface di, int which) {
        if (listener != null) listener.onCancelled();
    }

    /**
     * Done starts hidden and becomes visible only through updateValidationState. Filling the
     * fields from initialDate fires their watchers, so focus walks through the fields and the
     * minute watcher hides the keyboard. The final call then sets the message for the complete
     * date.
     */
    private void onDialogShow(DialogInterface di) {
        AlertDialog dialog = (AlertDialog) di;
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(errorColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(primaryColor);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        if (initialDate != null) {

            String dayValue = new SimpleDateFormat("dd", Locale.getDefault()).format(initialDate);
            dayField.setText(dayValue);

            String monthValue = new SimpleDateFormat("MM", Locale.getDefault()).format(initialDate);
            monthField.setText(monthValue);

            String yearValue = new SimpleDateFormat("yyyy", Locale.getDefault()).format(initialDate);
            yearField.setText(yearValue);

            String hourValue = new SimpleDateFormat("HH", Locale.getDefault()).format(initialDate);
            hourField.setText(hourValue);

            String minuteValue = new SimpleDateFormat("mm", Locale.getDefault()).format(initialDate);
            minuteField.setText(minuteValue);

            updateValidationState();
        }
    }


    /**
     * The date is carried as a string under a fixed argument key so that it survives recreation,
     * and onCreate converts it back.
     */
    public static DateInputDialogFragment newInstance(Date initialDate) {
        DateInputDialogFragment dialog = new DateInputDialogFragment();

        Bundle args = new Bundle();
        args.putString("com.example.date", UTCFormatter.dateToString(initialDate));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * An inner class so it can read the fragment's updating flag and call updateValidationState.
     * Validation runs on every change, even while a field is being padded.
     */
    class FieldWatcher extends FocusAdvanceWatcher {

        public FieldWatcher(int maxChar, TextView nextView) {
            super(maxChar, nextView);
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (updating) super.onTextChanged(sequence, start, before, count);
            updateValidationState();
        }
    }

    public interface DateInputListener {
        void onDateSelected(Date date);

        void onCancelled();
    }

    /**
     * Moves focus only when the length equals maxLength exactly. A two-character field advances on
     * its second character, but not when a paste makes the text longer.
     */
    private static class FocusAdvanceWatcher implements TextWatcher {

        private final TextView targetView;
        private final int maxLength;

        public FocusAdvanceWatcher(int maxChar, TextView nextView) {
            this.targetView = nextView;
            this.maxLength = maxChar;
            Log.d("width", "" + maxChar);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (sequence.toString().length() == maxLength && targetView != null)
                targetView.requestFocus();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * When a field loses focus with text in it, zeros are prepended one at a time up to padLength.
     * For example, "7" in the day field becomes "07", and "24" in the year field becomes "0024".
     * Text that is blank after trimming is left as it is.
     */
    private class ZeroPadFocusListener implements View.OnFocusChangeListener {

        private final int padLength;

        public ZeroPadFocusListener(int length) {
            this.padLength = length;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText field = (EditText) v;
            if (!hasFocus && !field.getText().toString().trim().isEmpty()) {
                updating = false;
                while (field.getText().toString().length() < padLength) {
                    field.setText("0" + field.getText().toString());
                }
                updating = true;
            }


        }
    }


    private Date initialDate;

    /**
     * Joins the fields in the dateFormat pattern, so 07, 03, 2024, 09 and 05 give "07/03/2024
     * 09:05". Any parse failure, including one from an empty field, returns null.
     */
    public Date getEnteredDate() {
        String date = dayField.getText().toString() + "/" + monthField.getText().toString() + "/" + yearField.getText().toString() + " " + hourField.getText().toString() + ":" + minuteField.getText().toString();
        try {
            return dateFormat.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Package-private so that KeyboardHidingWatcher can call it once the minute field is filled.
     */
    final void hideKeyboard() {

        // Hides the keyboard only when some view in the dialog (or, without a dialog, the activity)
        // has focus, and then clears that focus.
        Dialog dialog = getDialog();
        View view = dialog != null ? dialog.getCurrentFocus() : this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();

        }
    }

    public void setListener(DateInputListener listener) {
        this.listener = listener;
    }

    private DateInputListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String received = getArguments().getString("com.example.date");
            initialDate = UTCFormatter.stringToDate(received);
        }
    }
}
