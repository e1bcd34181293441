/*
 * Reads the session, user and customer records from one Realm instance and replaces the
 * placeholder name and customer texts with whatever it finds. It then builds an ACTION_SEND intent
 * to the support mailbox. Lookups that fail or find nothing leave the placeholders in the body and
 * still send the user to the mail chooser. onCreateView fills the shared support-page layout with
 * this page's texts and tinted icon and wires the button to sendSupportEmail.
 */
package uk.co.obsania.solacelivetracking;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import app.model.CustomerRecord;
import app.model.LoginSessionSettings;
import app.model.User2;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

/**
 * Support page whose button opens a mail chooser prefilled with the signed-in user's name and
 * customer name read from Realm. newInstance keeps the tint in the fragment arguments; context
 * and tint are set in onAttach.
 */
public class SupportEmailFragment extends Fragment
{
    private int tintColor;
    private Context context;

    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;
    private TextView descriptionView;

    private void bindViews(View rootView)
    {
        descriptionView = (TextView) rootView.findViewById(R.id.descriptionText);
        buttonLayout = (ConstraintLayout) rootView.findViewById(R.id.buttonLayout);
        buttonImage = (ImageView) rootView.findViewById(R.id.buttonImage);
        buttonText = (TextView) rootView.findViewById(R.id.buttonText);
    }

    private void sendSupportEmail(View clickedView)
    {
        // These placeholders stay in the email body when no record or field replaces them.
        String name = "ENTER YOUR FULL NAME HERE";
        String customerName = "ENTER YOUR CUSTOMER HERE";
        // try-with-resources closes the Realm instance after the lookups; the Strings copied out
        // are ordinary immutable values and stay usable afterwards.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            LoginSessionSettings sessionSettings = realm.where(LoginSessionSettings.class).findFirst();
            if (sessionSettings == null) {
                // With no session record the login screen is launched, but the method carries on
                // and still opens the mail chooser with the placeholders.
                Launcher.launchLoginScreen(context, true);
            } else {
                // The user is matched on userId against the session's sessionId, and the customer
                // below on customerId against the session's authToken; a missing record or a null
                // name keeps the placeholder.
                User2 user = realm.where(User2.class).equalTo("userId", sessionSettings.getSessionId()).findFirst();
                if (user != null) {
                    String userName = user.getFullName();
                    if (userName != null) {
                        name = userName;
                    }
                }
                CustomerRecord customerRecord = realm.where(CustomerRecord.class).equalTo("customerId", sessionSettings.getAuthToken()).findFirst();
                if (customerRecord != null) {
                    if (customerRecord.getCustomerName() != null) {
                        customerName = customerRecord.getCustomerName();
                    }
                }
            }
        } catch (RealmException | RealmFileException realmException) {
            // Realm errors are only logged, so the email still goes out with whatever names were
            // set before the failure.
            realmException.printStackTrace();
        }
        String email = "support@support-desk.example";
        String subject = getString(R.string.app_name) + " Support";
        // Worked case: an app name of "Tracker" gives the subject "Tracker Support" and a body of
        // "Dear Tracker Support", two newlines, the question prompt, two newlines, then the name
        // and the customer name on separate lines.
        String bodyIntro = "Dear "+subject+"\n\nENTER YOUR QUESTION HERE\n\n";
        String bodyOutro = name + "\n" + customerName;
        String body = bodyIntro + bodyOutro;

        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser towards mail apps, and EXTRA_EMAIL takes an
        // array of recipients, here with a single entry.
        sendEmailIntent.setType("message/rfc822");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            startActivity(Intent.createChooser(sendEmailIntent, "Choose mail client..."));
        } catch (ActivityNotFoundException ex) {
            // Reached when no activity can handle the chooser; the user gets a toast and no mail
            // opens.
            Toast.makeText(context, "You have no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the fields directly and also stores the tint in the arguments, which onAttach reads
     * back after the fragment is recreated.
     */
    public static SupportEmailFragment newInstance(Context context, int tintColor)
    {
        SupportEmailFragment fragment = new SupportEmailFragment();
        fragment.setContext(context);
        fragment.setTintColor(tintColor);
        Bundle args = new Bundle();
        args.putInt("tintColor", tintColor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page, container, false);

        bindViews(rootView);

        descriptionView.setText(getString(R.string.page1_main_desc));
        buttonText.setText(getString(R.string.page1_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.support_email));
        // tintColor is a colour resource id and is turned into a colour value here.
        buttonImage.setColorFilter(getResources().getColor(this.tintColor));

        buttonLayout.setOnClickListener(view -> this.sendSupportEmail(view));

        return rootView;
    }

    public void setTintColor(int tintColor)
    {
        this.tintColor = tintColor;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        this.tintColor = getArguments().getInt("tintColor");
    }
}
