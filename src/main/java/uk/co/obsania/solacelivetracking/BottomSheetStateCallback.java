/*
 * Watches the state of ActivityHome's bottomSheet and pushes it back whenever it reaches the
 * expanded state, so the sheet does not stay expanded; slide updates are ignored. The sheet is
 * reached through the activity's field, so that field must be set before any state change arrives.
 */
package uk.co.obsania.solacelivetracking;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    final ActivityHome activityHome;

    BottomSheetStateCallback(ActivityHome activityHome) {
        this.activityHome = activityHome;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Each time the sheet reports STATE_EXPANDED, STATE_COLLAPSED is passed to bottomSheet.setState.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            activityHome.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
