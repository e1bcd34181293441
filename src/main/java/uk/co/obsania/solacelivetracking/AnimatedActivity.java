package uk.co.obsania.solacelivetracking;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Allows grouped activities to animate their entry by default.
 */
public class AnimatedActivity extends AppCompatActivity {

    @Override
    public void startActivity(Intent intent) {
        // The transition override is applied right after the start call so it replaces the default
        // animation for this start.
        super.startActivity(intent);

        // Apply activity transition, if activity not under exception
        if(animateStartActivity()) {
            // The new activity slides in from the right while the current one holds.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_200);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Apply activity transition, if activity not under exception
        if(animateStartActivity()) {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_200);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit override must follow super.onBackPressed, which finishes the activity.
        super.onBackPressed();

        // Apply end activity transition, if activity not under exception
        if(animateEndActivity()) {
            // 0 means no enter animation for the activity underneath. This one slides out to the
            // right.
            overridePendingTransition(0, R.anim.slide_out_to_right);
        }
    }

    /**
     * Stops default animation when starting subclass activity.
     * Enabled as default behaviour
     * @return true if subclass activity to apply the start animation, false if to ignore it.
     */
    protected boolean animateStartActivity(){
        return true;
    }

    /**
     * Stops default animation when ending subclass activity.
     * Enabled as default behaviour
     * @return true if subclass activity to apply the end animation, false if to ignore it.
     */
    protected boolean animateEndActivity(){
        return true;
    }
}
