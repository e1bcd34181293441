/*
 * Shows a non-cancelable SMS sending dialog that closes itself after 15 seconds and, on any
 * dismissal, shows a result dialog chosen by the shared flag mSuccessfullySent. Callers construct
 * it with an activity and call startDialog. They report the outcome through setSuccessfullySent,
 * or close the dialog early through getAlertDialog.
 */
package com.jalverex.android.dialog;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.obsania.solacelivetracking.R;

public class CustomSMSDialog{

    private AlertDialog mAlertDialog;
    private AppCompatActivity mActivity;
    /**
     * The field is static, so every instance shares one flag. The activity constructor resets it
     * to false, so a dismissal with no report shows the failure message.
     */
    private static boolean mSuccessfullySent;

    private static final String SMS_SUCCESS_TITLE = "SMS has successfully been sent.";
    private static final String SMS_SUCCESS_DESC = "";

    private static final String SMS_FAIL_TITLE = "Failed to send SMS.";
    private static final String SMS_FAIL_DESC = "SOS NOT sent. You may not have enough signal, please try again or call for emergency assistance";


    public CustomSMSDialog(){
    }

    public CustomSMSDialog(AppCompatActivity activity){
        mActivity = activity;
        mSuccessfullySent = false;
    }

    public void startDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        View alertDialogView = mActivity.getLayoutInflater().inflate(R.layout.fragment_sms_dialog, null);
        mBuilder.setView(alertDialogView);
        mBuilder.setCancelable(false);
        // The Handler is bound to the calling thread's looper, so startDialog must run on a thread
        // that has one, normally the main thread.
        final Handler handler  = new Handler();

        mBuilder.setOnDismissListener(dialogInterface -> {
            // Any dismissal, including an early one by the caller, cancels the pending timeout so
            // it cannot fire on a closed dialog.
            handler.removeCallbacksAndMessages(null);
            if(mSuccessfullySent){
                showSMSResultDialog(SMS_SUCCESS_TITLE, SMS_SUCCESS_DESC);
            }
            else{
                showSMSResultDialog(SMS_FAIL_TITLE, SMS_FAIL_DESC);
            }
        });

        mAlertDialog = mBuilder.create();

        //Dismisses alert dialog
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mActivity.isDestroyed() || !mAlertDialog.isShowing()) {
                    return;
                }
                // While the activity's state is saved, showing the result fragment from the
                // dismiss listener would commit a fragment transaction that is not allowed. The
                // dismissal is therefore retried 15 seconds later.
                if (mActivity.getSupportFragmentManager().isStateSaved()) {
                    handler.postDelayed(this, 15000);
                    return;
                }
                mAlertDialog.dismiss();
            }
        };

        mAlertDialog.show();
        handler.postDelayed(runnable, 15000);
    }

    private void showSMSResultDialog(String title, String description) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(new AlertDialogFragment.AlertDialogConfig()
                .setTitle(title)
                .setDescription(description)
                .setPositiveText("OK")
        );
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.showIn(mActivity);
    }

    public AlertDialog getAlertDialog(){
        return mAlertDialog;
    }

    public void setSuccessfullySent(boolean bool){
        mSuccessfullySent = bool;
    }
}
