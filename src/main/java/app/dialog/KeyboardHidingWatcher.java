/*
 * Watches the last date field: it keeps FieldWatcher's focus and validation handling and also
 * hides the keyboard once the text reaches two characters.
 */
package app.dialog;

import android.widget.TextView;

class KeyboardHidingWatcher extends DateInputDialogFragment.FieldWatcher {
    final DateInputDialogFragment fragment;
    KeyboardHidingWatcher(DateInputDialogFragment date, int maxChar, TextView nextView) {
        date.super(maxChar, nextView);
        this.fragment = date;
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        super.onTextChanged(sequence, start, before, count);
        if (sequence.toString().length() == 2) {
            fragment.hideKeyboard();

        }
    }
}
