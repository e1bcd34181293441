/*
 * Offers two support routes on the login help screen. The call icon hands off to the hosting
 * ActivityLoginHelp, and the email icon opens a mail chooser with a prefilled recipient and
 * subject. onAttach checks the host type, which the call handler relies on when it casts
 * getActivity(). The bottom text in the layout is used as a format string and filled with the
 * support phone number and email address.
 */
package app.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import uk.co.obsania.solacelivetracking.ActivityLoginHelp;
import uk.co.obsania.solacelivetracking.R;

public class LoginSupportFragment extends Fragment {
    private View rootView;
    private ImageView callImageView;
    private ImageView emailImageView;
    private TextView bottomTextView;

    public LoginSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login_support, container, false);

        callImageView = rootView.findViewById(R.id.callImageView);
        emailImageView = rootView.findViewById(R.id.emailImageView);
        bottomTextView = rootView.findViewById(R.id.bottomTextView);

        callImageView.setOnClickListener(this::onCallClicked);
        emailImageView.setOnClickListener(this::onEmailClicked);

        // The text is read from the freshly inflated view, so a view created again is formatted
        // from the layout's template and not from the already filled text.
        String textFormat = bottomTextView.getText().toString();
        // The arguments go in order: the phone number, then the email address.
        bottomTextView.setText(String.format(textFormat, "+440000000000", "support@helpdesk.example"));

        return rootView;
    }

    /*===========================================   Overridden Functions ===========================================  */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast result is unused. It only makes a wrong host fail at attach time with an
            // IllegalStateException instead of a ClassCastException on the first tap.
            ActivityLoginHelp activityLoginHelp = (ActivityLoginHelp) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Must be an ActivityLoginHelp");
        }
    }

    /*===========================================   Private  Functions ===========================================  */

    private void onCallClicked(View view) {
        returnToLoginHelp();
    }

    private void returnToLoginHelp() {
        // Relies on the host type checked in onAttach.
        ActivityLoginHelp activityLoginHelp = (ActivityLoginHelp) getActivity();
        activityLoginHelp.callSupport();
    }

    private void onEmailClicked(View view) {
        sendSupportEmail();
    }

    private void sendSupportEmail() {
        // The "message/rfc822" type limits the chooser to apps that handle mail messages.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The intent does not have a URI, so declare the "message/rfc822" MIME type
        emailIntent.setType("message/rfc822");
        // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Login Support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        // If no app can take the intent, a toast is shown instead of letting the exception end the
        // activity.
        try {
            startActivity(Intent.createChooser(emailIntent, "Choose mail client..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "You have no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
