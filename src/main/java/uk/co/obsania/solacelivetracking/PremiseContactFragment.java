/*
 * Lists the contacts of one premise and lets the user call or email any of them. onCreateView
 * reads the PremiseContact2 records whose premiseId matches from the default Realm, wraps each in
 * a PremiseContact and gives the list to the adapter. Tapping a row stores that contact in the
 * adapter's targetContact and opens an action sheet with the contact's phone and email options.
 * The sheet reports the chosen index back to the row's ViewHolder, which maps it to a call or a
 * mail chooser. Because missing details are left out of the options, the index is translated back
 * using the same phone-number test.
 */
package uk.co.obsania.solacelivetracking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.model.PremiseContact;
import app.model.PremiseContact2;
import uk.co.obsania.solacelivetracking.util.ActionSheetDialogFragment;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class PremiseContactFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Premise whose contacts are listed; set directly by newInstance, or read back from the
     * arguments in onCreateView when the field is empty.
     */
    private String premiseId;

    /**
     * The premise id is set in a field here and also kept in the arguments bundle, so it is
     * restored when the fragment is recreated.
     */
    public static PremiseContactFragment newInstance(String premiseId) {
        PremiseContactFragment f = new PremiseContactFragment();
        Bundle args = new Bundle();
        args.putString("premiseId", premiseId);
        f.setArguments(args);
        f.setPremiseId(premiseId);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstnaceState) {
        View v = inflator.inflate(R.layout.fragment_basic_list, null);
        // A recreated fragment starts with a null field, so the value comes from the arguments
        // written by newInstance.
        if (premiseId == null && getArguments() != null) {
            premiseId = getArguments().getString("premiseId");
        }
        final ArrayList<PremiseContact> contacts = new ArrayList<>();
        // The Realm closes when the try block ends, so each result is wrapped in a PremiseContact
        // while it is still open; the adapter only ever sees the wrappers.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (PremiseContact2 realmPremiseContacts : realm.where(PremiseContact2.class).equalTo("premiseId", premiseId).findAll()) {
                contacts.add(new PremiseContact(realmPremiseContacts));
            }
        }
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new PremiseContactAdapter(contacts));
        return v;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    private class PremiseContactAdapter extends RecyclerView.Adapter<PremiseContactAdapter.ViewHolder> {
        private ArrayList<PremiseContact> premiseContacts;
        /**
         * Contact of the row tapped last, shared by all view holders; didSelectOptionAtIndex reads
         * it, so the chosen option applies to whichever row opened the sheet.
         */
        private PremiseContact targetContact;

        public class ViewHolder extends RecyclerView.ViewHolder implements ActionSheetDialogFragment.ActionSheetCallback {
            private ConstraintLayout container;
            private ImageView imageView;
            private TextView contactNameTextView;
            private TextView userEmailTextView;
            private TextView userPhoneTextView;

            public ViewHolder(View view) {
                super(view);
                container = (ConstraintLayout) view.findViewById(R.id.container);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                contactNameTextView = (TextView) view.findViewById(R.id.contactNameTextView);
                userEmailTextView = (TextView) view.findViewById(R.id.userEmailTextView);
                userPhoneTextView = (TextView) view.findViewById(R.id.userPhoneTextView);
            }

            @Override
            public void didSelectOptionAtIndex(int index) {
                // Index 0 places a call and index 1 opens email. Without a phone number the email
                // option comes first, so the index is moved on to the email case.
                if (targetContact.getPhoneNumber() == null || targetContact.getPhoneNumber().isEmpty()) {
                    index++;
                }
                // For a contact with both details, 0 is phone and 1 is email. With only an email,
                // the single option 0 becomes 1 and opens email. An index of 2 or more matches no
                // case and does nothing.
                switch (index) {
                    case 0: // call
                        if (targetContact.getPhoneNumber() == null || targetContact.getPhoneNumber().isEmpty()) {
                            Toast.makeText(getContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        callNumber(targetContact.getPhoneNumber());
                        break;
                    case 1: // email
                        if (targetContact.getEmail() == null || targetContact.getEmail().isEmpty()) {
                            Toast.makeText(getContext(), "Invalid email", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        openEmail(targetContact.getEmail());
                        break;
                }
            }

            private void callNumber(String phoneNo) {
                // Hands the number to the shared helper together with the row's container view and
                // a message asking for call permission; the helper decides how the call is placed.
                Utilities.callPhoneNumber(getActivity(),
                        phoneNo,
                        "Please give " + getString(R.string.app_name) + " permission to make calls in order to call " + phoneNo,
                        container,
                        5);
            }

            private void openEmail(String emailId) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages,
                // and EXTRA_EMAIL takes an array of recipients, here holding just the one address.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                // When no app matches, startActivity throws ActivityNotFoundException, which is
                // turned into a toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(sendIntent, "Choose mail client..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "You have no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        public PremiseContactAdapter(ArrayList<PremiseContact> premiseContacts) {
            // The list is kept by reference; nothing in the adapter adds to it or removes from it.
            this.premiseContacts = premiseContacts;
        }

        @Override
        public PremiseContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premise_info_cell, parent, false);
            PremiseContactAdapter.ViewHolder viewHolder = new PremiseContactAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final PremiseContact contact = premiseContacts.get(position);

            // The listener captures this row's contact, so a recycled holder always acts on the
            // contact it was last bound to.
            holder.container.setOnClickListener((v) -> {
                targetContact = contact;

                ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();

                Bundle args = new Bundle();
                args.putString("com.shutt.actionSheetDialogFragment.title", contact.getContactName());
                args.putString("com.shutt.actionSheetDialogFragment.description", "Select a method of contact");

                ArrayList<ActionSheetDialogFragment.ActionSheetButton> options = new ArrayList<>();
                // Options are added only for non-empty details, so the sheet lists zero, one or
                // two of them, always phone before email; didSelectOptionAtIndex relies on this
                // order.
                if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().isEmpty()) {
                    options.add(new ActionSheetDialogFragment.ActionSheetButton("Phone: " + contact.getPhoneNumber(), Color.BLUE));
                }
                if (contact.getEmail() != null && !contact.getEmail().isEmpty()) {
                    options.add(new ActionSheetDialogFragment.ActionSheetButton("Email: " + contact.getEmail(), Color.BLUE));
                }
                args.putParcelableArrayList("com.shutt.actionSheetDialogFragment.options", options);
                args.putBoolean("com.shutt.actionSheetDialogFragment.showsCancel", true);

                actionSheetDialogFragment.setArguments(args);
                // The holder, not the fragment, receives the chosen index, and it reads the
                // contact from targetContact set at the top of this listener.
                actionSheetDialogFragment.setActionSheetCallback(holder);
                actionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
            });

            // The text views are filled on every bind because a recycled holder still shows the
            // previous contact's values.
            holder.contactNameTextView.setText(contact.getContactName());
            holder.userEmailTextView.setText(contact.getEmail());
            holder.userPhoneTextView.setText(contact.getPhoneNumber());
        }

        @Override
        public int getItemCount() {
            return premiseContacts.size();
        }
    }
}
