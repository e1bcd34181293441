/*
 * Collects a date and time through five small fields for day, month, year, hour and minute, and
 * reports the result to a DateInputCallback. Each field's text watcher moves focus to the next
 * field once the field reaches its full width, and re-parses all five fields; when the minute
 * field is complete it hides the keyboard. A field that loses focus is left-padded with zeros. The
 * Done button stays hidden until the joined fields parse as a real date under a non-lenient
 * format, and the status line shows either the parsed date or why there is none. An optional
 * starting date passes through the arguments as a string and fills the fields when the dialog
 * shows.
 */
package com.jalverex.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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

import com.jalverex.android.util.UTCFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.obsania.solacelivetracking.R;

public class DateInputDialogFragment extends DialogFragment {

    /**
     * getDate joins the five field texts into this pattern, so the separators it adds must match
     * it.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";
    private static final String DATE_ARG = "com.example.date";
    /**
     * Single-field patterns that split the starting date into the text for each field.
     */
    private static final String dd = "dd";
    private static final String MM = "MM";
    private static final String mm = "mm";
    private static final String yyyy = "yyyy";
    private static final String HH = "HH";

    private static final int GREEN_COLOR = Color.parseColor("#00796B");
    private static final int RED_COLOR = Color.parseColor("#AE1335");

    private EditText ddEditText;
    private EditText MMEditText;
    private EditText yyyyEditText;
    private EditText HHEditText;
    private EditText mmEditText;
    private TextView textView;
    /**
     * onCreateDialog makes this non-lenient before any watcher can call getDate, so out-of-range
     * values such as a 13th month fail to parse instead of rolling over.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    private Date mDateArg;
    private DateInputCallback mCallback;
    /**
     * FocusChange clears this while it pads a field, so the padding's own text changes do not move
     * focus to the next field.
     */
    private boolean enabled = true;

    /**
     * The date is stored in the arguments as a UTCFormatter string, and onCreate turns it back
     * into mDateArg.
     */
    public static DateInputDialogFragment newInstance(@Nullable Date initialDate) {
        DateInputDialogFragment f = new DateInputDialogFragment();

        Bundle dialogOptions = new Bundle();
        dialogOptions.putString(DATE_ARG, UTCFormatter.dateToString(initialDate));

        f.setArguments(dialogOptions);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateDialog, so mDateArg is ready when the show listener fills the
        // fields.
        if (getArguments() != null) {
            mDateArg = UTCFormatter.stringToDate(getArguments().getString(DATE_ARG));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.date_input_dialog, null);

        connectIds(dialogView);

        simpleDateFormat.setLenient(false);

        textView.setText("Date not entered");

        // The widths 2, 2, 4, 2 and 2 match the dd, MM, yyyy, HH and mm parts of DATE_FORMAT, and
        // each watcher names the field that takes focus once this one is full.
        ddEditText.addTextChangedListener(new DateInputTextWatcher(2, MMEditText));

        MMEditText.addTextChangedListener(new DateInputTextWatcher(2, yyyyEditText));

        yyyyEditText.addTextChangedListener(new DateInputTextWatcher(4, HHEditText));

        HHEditText.addTextChangedListener(new DateInputTextWatcher(2, mmEditText));

        // The last field has no next field; when it reaches two characters it calls onFinish to
        // hide the keyboard.
        mmEditText.addTextChangedListener(new DateInputTextWatcher(2, null){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.toString().length() == 2) {
                    onFinish();
                }
            }
        });

        ddEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        MMEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        yyyyEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        HHEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mmEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Uses the same widths as the watchers and pads each field to that width when it loses
        // focus.
        ddEditText.setOnFocusChangeListener(new FocusChange(2));
        MMEditText.setOnFocusChangeListener(new FocusChange(2));
        yyyyEditText.setOnFocusChangeListener(new FocusChange(4));
        HHEditText.setOnFocusChangeListener(new FocusChange(2));
        mmEditText.setOnFocusChangeListener(new FocusChange(2));

        textView.setText("Please complete all fields");
        textView.setTextColor(Color.BLUE);

        // Posted so that focus and the keyboard are requested once the field is attached to the
        // dialog window.
        ddEditText.post(() -> {
            ddEditText.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(ddEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        AlertDialog alertDialog = alertDialogBuilder
                .setTitle("Enter Date and Time")
                .setView(dialogView)
                .setPositiveButton("Done", (dialog, which) -> {
                    // With no callback the button does nothing beyond the dialog's own dismissal.
                    // getDate is read again here, and a null result is reported as a cancel.
                    if (mCallback == null) {
                        return;
                    }

                    Date date = getDate();

                    if (date != null) {
                        mCallback.onDateInputConfirmed(date);
                    } else {
                        mCallback.onCancelled();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onCancelled();
                    }
                })
                .create();

        alertDialog.setOnShowListener((dialog) -> {

            AlertDialog ad = ((AlertDialog)dialog);

            ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(RED_COLOR);
            ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(GREEN_COLOR);
            // Done starts hidden, and attemptDateParse shows it once the fields form a valid date.
            // The buttons exist only after show, which is why this is done in the show listener.
            ad.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

            // Each setText fires that field's watcher, so a full-width value also moves focus
            // along. The final attemptDateParse then sets the status line from all five values.
            if (mDateArg != null) { //set the date when showing
                String dateString = new SimpleDateFormat(dd, Locale.getDefault()).format(mDateArg);
                ddEditText.setText(dateString);
                dateString = new SimpleDateFormat(MM, Locale.getDefault()).format(mDateArg);
                MMEditText.setText(dateString);
                dateString = new SimpleDateFormat(yyyy, Locale.getDefault()).format(mDateArg);
                yyyyEditText.setText(dateString);
                dateString = new SimpleDateFormat(HH, Locale.getDefault()).format(mDateArg);
                HHEditText.setText(dateString);
                dateString = new SimpleDateFormat(mm, Locale.getDefault()).format(mDateArg);
                mmEditText.setText(dateString);
                attemptDateParse();
            }
        });

        return alertDialog;
    }

    private void connectIds(View v) {
        ddEditText = v.findViewById(R.id.ddEditText);
        MMEditText = v.findViewById(R.id.MMEditText);
        yyyyEditText = v.findViewById(R.id.yyyyEditText);
        HHEditText = v.findViewById(R.id.HHEditText);
        mmEditText = v.findViewById(R.id.mmEditText);
        textView = v.findViewById(R.id.textView);

    }

    private void onFinish(){
        View view = getDialog().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * There are three outcomes: a parsed date is shown in green and Done appears; if all five
     * fields are filled but do not parse, an error is shown and Done is hidden; otherwise the
     * status asks for all fields. For example, 31/04/2024 10:00 fills every field, but April has
     * no 31st, so the non-lenient parse fails and the error appears.
     */
    private void attemptDateParse() {
        Date date = getDate();

        if (date != null) {
            textView.setText(simpleDateFormat.format(date));

            textView.setTextColor(GREEN_COLOR);
            ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        } else if (ddEditText.getText().toString().length()>0
                && MMEditText.getText().toString().length()>0
                && yyyyEditText.getText().toString().length()>0
                && HHEditText.getText().toString().length()>0
                && mmEditText.getText().toString().length()>0){

            textView.setText("A field was invalid");
            textView.setTextColor(Color.RED);
            ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

        } else {
            textView.setText("Please complete all fields");
            textView.setTextColor(Color.BLUE);
            ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }

    @Nullable
    public Date getDate() {
        // Joins the fields with the separators of DATE_FORMAT, so 07, 03, 2024, 09 and 05 give
        // "07/03/2024 09:05". Any parse failure, including an empty field, ends in the catch and
        // returns null.
        String dateString = ddEditText.getText().toString() + "/" + MMEditText.getText().toString()
                + "/" + yyyyEditText.getText().toString() + " " + HHEditText.getText().toString() + ":" + mmEditText.getText().toString();

        try {
            return simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public DateInputCallback getCallback() {
        return mCallback;
    }

    public void setCallback(@Nullable DateInputCallback callback) {
        mCallback = callback;
    }

    /**
     * onCancelled also covers a press of Done when the fields no longer parse.
     */
    public interface DateInputCallback {

        void onCancelled();

        void onDateInputConfirmed(@NonNull Date date);

    }

    /**
     * Moves focus to mNext as soon as the text reaches exactly len characters; with a null next
     * nothing happens.
     */
    private static class DateTextWatcher implements TextWatcher {
        private final TextView mNext;
        private final int len;

        public DateTextWatcher(int len, @Nullable TextView next) {
            mNext = next;
            this.len = len;
            Log.d("width", "" + len);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() == len && mNext != null) {
                mNext.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    private class DateInputTextWatcher extends DateTextWatcher {
        public DateInputTextWatcher(int width, @Nullable TextView next) {
            super(width, next);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Focus moves only while enabled is set, but attemptDateParse runs on every change,
            // padding included, so the status line and the Done button follow the current text.
            if (enabled) {
                super.onTextChanged(s, start, before, count);
            }
            attemptDateParse();
        }
    }

    private static class EditorActionListener implements TextView.OnEditorActionListener {
        private final EditText next;

        public EditorActionListener(EditText next) {
            this.next = next;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE && next != null) {
                next.requestFocus();
            }
            return true;
        }
    }

    /**
     * When a field loses focus with non-blank text, zeros are prefixed one at a time until the
     * text reaches len, so a day of "7" becomes "07" and a year of "24" becomes "0024". Each
     * setText fires the field's watcher, so enabled is cleared around the loop to keep focus from
     * jumping. An empty or blank field is left as it is.
     */
    private class FocusChange implements View.OnFocusChangeListener {
        private final int len;

        public FocusChange(int len) {
            this.len = len;
        }
        @Override
        public void onFocusChange(View view, boolean b) {
            EditText editText = (EditText)view;
            if (!b && !editText.getText().toString().trim().isEmpty()) {
                enabled = false;
                while (editText.getText().toString().length() < len) {
                    String newText = "0" + editText.getText().toString();
                    editText.setText(newText);
                }
                enabled = true;
            }
        }
    }

}
