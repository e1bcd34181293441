/*
 * Shows support contact options on the login help screen. The call icon hands off to the host
 * activity, the email icon opens a mail chooser with recipient and subject filled in, and the
 * contact details are formatted into the bottom text. onAttach requires the host to be
 * ActivityLoginHelp, because callSupport casts to it.
 */
package uk.co.obsania.solacelivetracking.loginHelp;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import uk.co.obsania.solacelivetracking.ActivityLoginHelp;
import uk.co.obsania.solacelivetracking.R;

public class LoginSupportFragment extends Fragment {

    private ImageView callImageView;
    private ImageView emailImageView;
    private TextView bottomTextView;

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_support,container,false);

        callImageView = view.findViewById(R.id.callImageView);
        emailImageView = view.findViewById(R.id.emailImageView);
        bottomTextView = view.findViewById(R.id.bottomTextView);

        callImageView.setOnClickListener(this::callImageViewClicked);
        emailImageView.setOnClickListener(this::emailImageViewClicked);

        // The layout text is used as a format pattern whose first placeholder takes the phone
        // number and second the email address; a pattern with more than two placeholders throws.
        bottomTextView.setText(String.format(bottomTextView.getText().toString(), "+441000000000", "support@support.example"));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails here with an IllegalStateException if the host is another activity,
            // instead of later when the call icon is tapped.
            ActivityLoginHelp parent = (ActivityLoginHelp) getActivity();
        } catch (ClassCastException ex) {
            throw new IllegalStateException("Must be an ActivityLoginHelp");
        }
    }

    private void callImageViewClicked(View v) {
        callSupport();
    }

    private void emailImageViewClicked(View v) {
        emailSupport();
    }

    private void emailSupport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Login Support");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            startActivity(Intent.createChooser(intent, "Choose mail client..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "You have no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void callSupport() {
        // Relies on the host type checked in onAttach.
        ActivityLoginHelp parent = (ActivityLoginHelp) getActivity();
        parent.callSupport();
    }
}
