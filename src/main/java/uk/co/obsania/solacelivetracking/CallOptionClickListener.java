/*
 * A listener is attached to each visible emergency frame and carries that frame's number. Tapping
 * the frame shows an action sheet with the confirmation title, one call option and a cancel
 * button. Picking the option goes through CallOptionSheetCallback to
 * ActivityCountryPreview.dialNumber.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Opens a one-option confirmation sheet before dialling. phoneNumber is the phone number shown on
 * the frame.
 */
class CallOptionClickListener implements View.OnClickListener {
    final ActivityCountryPreview preview;
    final String phoneNumber;

    CallOptionClickListener(ActivityCountryPreview preview, String phoneNumber) {
        this.preview = preview;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
        // The single option, at index 0, is labelled with the number itself.
        options.add(new ActionSheetDialogFragment.Option("Call " + this.phoneNumber, Color.BLUE));

        FragmentTransaction ft = preview.getSupportFragmentManager().beginTransaction();

        ActionSheetDialogFragment action = new ActionSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("com.example.actionSheetDialogFragment.title", "You are about to call to " + phoneNumber);
        args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        action.setArguments(args);

        // The callback keeps this listener so it can read both the activity and the number when an
        // option is picked.
        action.setOptionListener(new CallOptionSheetCallback(this));
        action.show(ft, "Email");
    }
}
