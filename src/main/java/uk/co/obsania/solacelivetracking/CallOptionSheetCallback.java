/*
 * Dials the number held by the owning CallOptionClickListener whenever any option in its action
 * sheet is chosen.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;

class CallOptionSheetCallback implements ActionSheetDialogFragment.OptionListener {
    final CallOptionClickListener clickListener;

    CallOptionSheetCallback(CallOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onOptionSelected(int which) {
        // The chosen index is ignored, because the sheet offers only one option.
        clickListener.preview.dialNumber(clickListener.phoneNumber);
    }
}
