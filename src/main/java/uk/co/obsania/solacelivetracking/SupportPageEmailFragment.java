/*
 * Support page with a button that opens a mail chooser. The subject holds the app name, and the
 * body holds the user's name and customer, read through the Realm login session. newInstance
 * stores the colour in the arguments, and onAttach reads it back together with the context.
 * onCreateView uses both to tint the button icon before wiring the click to emailSupport.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;

public class SupportPageEmailFragment extends Fragment
{
    private static final String SUPPORT_EMAIL_SUBJECT = " Support";

    private TextView descriptionText;
    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;

    private int mColorInt;
    private Context mContext;

    public SupportPageEmailFragment() {}

    /**
     * Use this factory method. It keeps the colour in the fragment arguments, from which onAttach
     * sets mColorInt, with mContext, when the fragment is recreated; onCreateView needs both.
     */
    public static SupportPageEmailFragment newInstance(Context context, int colorInt)
    {
        SupportPageEmailFragment fragment = new SupportPageEmailFragment();
        fragment.setContext(context);
        fragment.setColorInt(colorInt);
        Bundle args = new Bundle();
        args.putInt("colorInt", colorInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        // getArguments() is null unless the fragment was created through newInstance; otherwise
        // this line throws.
        mColorInt = getArguments().getInt("colorInt");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page, container, false);
        connectIds(rootView);

        descriptionText.setText(getString(R.string.page1_main_desc));
        buttonText.setText(getString(R.string.page1_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.support_email));
        // mColorInt goes through getResources().getColor, so it must be a colour resource id, not
        // a packed ARGB value.
        buttonImage.setColorFilter(getResources().getColor(mColorInt));

        buttonLayout.setOnClickListener((v) -> { emailSupport(v); });

        return rootView;
    }

    private void connectIds(View rootView)
    {
        descriptionText = rootView.findViewById(R.id.descriptionText);
        buttonLayout    = rootView.findViewById(R.id.buttonLayout);
        buttonImage     = rootView.findViewById(R.id.buttonImage);
        buttonText      = rootView.findViewById(R.id.buttonText);
    }

    private void emailSupport(View view)
    {
        // These placeholders stay in the message whenever the session, person or customer lookup
        // finds nothing or Realm throws.
        String fullName = "ENTER YOUR FULL NAME HERE";
        String customerName = "ENTER YOUR CUSTOMER HERE";
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            RealmLoginSession session = realm.where(RealmLoginSession.class).findFirst();
            if (session == null)
            {
                // With no session the login activity is launched, but the method still goes on to
                // build and open the email with the placeholders.
                Launcher.launchLoginActivity(mContext, true);
            }
            else
            {
                // Person and customer are matched by the ids in the first session row; a missing
                // row or a null name keeps the placeholder.
                RealmPerson person = realm.where(RealmPerson.class).equalTo("userId", session.getUserId()).findFirst();
                if (person != null && person.getName() != null)
                {
                    fullName = person.getName();
                }

                RealmCustomer customer = realm.where(RealmCustomer.class).equalTo("customerId", session.getCustomerId()).findFirst();
                if (customer != null && customer.getCustomerName() != null)
                {
                    customerName = customer.getCustomerName();
                }
            }
        }
        catch (RealmException | RealmFileException e)
        {
            e.printStackTrace();
        }

        String email    = "support@vendor.example";
        String subject  = getString(R.string.app_name) + SUPPORT_EMAIL_SUBJECT;
        // The body is a greeting line with the app name, a blank line, the question prompt, a
        // blank line, then the full name and the customer name on their own lines.
        String message  = "Dear " + getString(R.string.app_name) + " Support\n\n"
                + "ENTER YOUR QUESTION HERE\n\n"
                + fullName + "\n"
                + customerName;

        Intent emailClient = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailClient.setType("message/rfc822");
        emailClient.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        emailClient.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailClient.putExtra(Intent.EXTRA_TEXT, message);

        try
        {
            startActivity(Intent.createChooser(emailClient, "Choose mail client..."));
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no app can take the intent; the user sees a short toast instead of a
            // crash.
            Toast.makeText(mContext, "You have no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void setColorInt(int colorInt)
    {
        mColorInt = colorInt;
    }
}
