/*
 * Login help screen with two tabs chosen by a segment control: tab 0 shows
 * ForgottenPasswordFragment and tab 1 shows LoginSupportFragment, each swapped into R.id.container
 * as a new instance. It also dials the support number, and it retries that call when the
 * permission for request code 2 is granted.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.login.ForgottenPasswordFragment;
import app.login.LoginSupportFragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.segmentControl.SegmentControl;

import ui.segment.SegmentListener;

public class ActivityLoginHelp extends CustomThemeActivity implements SegmentListener {

    private ConstraintLayout constraintLayout;
    private SegmentControl segmentControl;

    private void showFirstTab() {
        replaceFragment(new ForgottenPasswordFragment());
    }

    private void replaceFragment(@NonNull Fragment fragment) {
        // replace removes whatever fragment is in the container, so only one tab's fragment is
        // attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    private void showSecondTab() {
        replaceFragment(new LoginSupportFragment());
    }

    public void callSupport() {
        final String phoneNum = "+441632960001";
        AppUtils.dialPhoneNumber(this, phoneNum);
    }

    @Override
    public void onSelectionChanged(SegmentControl segmentControl, int fromIndex, int toIndex) {
        // Indices other than 0 and 1 are ignored.
        switch (toIndex) {
            case 0: showFirstTab(); break;
            case 1: showSecondTab(); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_help);
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Login help");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        constraintLayout = findViewById(R.id.constraintLayout);
        segmentControl = findViewById(R.id.segmentControl);
        segmentControl.addSelectionListener(this);

        // The first tab is added only on a fresh start; after recreation the fragment manager
        // restores the fragment that was showing.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ForgottenPasswordFragment())
                    .commit();
        }

        applyThemeColors();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            // Call permission request
            case 2:
                // An empty result, as when the request is cancelled, counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callSupport();
                } else {
                    Toast.makeText(this, "Cannot make call without your permission", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
