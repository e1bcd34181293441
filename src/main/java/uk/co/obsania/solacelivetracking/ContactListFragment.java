/*
 * Lists the users of one premise, loaded from Realm when the view is created, and lets the user
 * call or e-mail one of them. newInstance stores the premise id both in a field and in the
 * arguments. onCreateView falls back to the arguments when the field is null, wraps each matching
 * PremiseUser2 record in a PremiseUser and hands the list to ContactAdapter. Tapping a row opens
 * an action sheet offering the contact's phone and e-mail. The adapter remembers that user in
 * selectedUser, and the row's holder, registered as the sheet's listener, turns the chosen index
 * into a call or an e-mail intent.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;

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

import app.model.PremiseUser2;

import uk.co.obsania.solacelivetracking.model.PremiseUser;

public class ContactListFragment extends Fragment {

    private String premiseId;
    private RecyclerView recyclerView;

    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

        private ArrayList<PremiseUser> users;
        /**
         * Shared by every holder of this adapter. showContactOptions sets it before the sheet
         * opens and onOptionSelected reads it, so it always refers to the most recently tapped
         * contact.
         */
        private PremiseUser selectedUser;

        public ContactAdapter(ArrayList<PremiseUser> users){
            this.users = users;
        }

        /**
         * Adds options only for a non-empty phone number and a non-empty e-mail, phone first.
         * Indices 0 and 1 therefore match phone and e-mail only when both are present; for
         * example, a user with just an e-mail gets a single option at index 0.
         */
        private void showContactOptions(PremiseUser user, ContactAdapter.ContactViewHolder viewHolder, View view) {
            selectedUser = user;

            ActionSheetDialogFragment sheet = new ActionSheetDialogFragment();

            Bundle bundle = new Bundle();

            bundle.putString("com.example.actionSheetDialogFragment.title", user.getFirstname() + " " + user.getSurname());
            bundle.putString("com.example.actionSheetDialogFragment.description", "Select a method of contact");

            ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();

            if(user.getPhoneNumber() != null && user.getPhoneNumber().isEmpty() == false) {
                options.add(new ActionSheetDialogFragment.Option("Phone: " + user.getPhoneNumber(), Color.BLUE));
            }

            if(user.getEmail() != null &&  user.getEmail().isEmpty() == false){
                options.add(new ActionSheetDialogFragment.Option("Email: " + user.getEmail(), Color.BLUE));
            }

            bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
            bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);

            sheet.setArguments(bundle);
            sheet.setOptionListener(viewHolder);

            // getActivity() must return an attached activity here, so the sheet can only be shown
            // while the fragment is attached.
            sheet.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            PremiseUser user = users.get(position);

            // The listener is replaced on every bind because holders are reused. The lambda
            // captures this position's user, so a recycled row opens the sheet for the contact it
            // now shows.
            holder.container.setOnClickListener((view)-> {
                showContactOptions(user, holder, view);
            });

            holder.nameText.setText(user.getUserName());
            holder.emailText.setText(user.getEmail());
            holder.phoneText.setText(user.getPhoneNumber());
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public ContactAdapter.ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.premise_info_cell, viewGroup, false);
            return new ContactViewHolder(view);
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder implements ActionSheetDialogFragment.OptionListener {

            private ConstraintLayout container;
            private ImageView avatarImage;
            private TextView nameText;
            private TextView emailText;
            private TextView phoneText;

            public ContactViewHolder(View view){
                super(view);

                container = (ConstraintLayout) view.findViewById(R.id.container);
                avatarImage = (ImageView) view.findViewById(R.id.imageView);
                nameText = (TextView) view.findViewById(R.id.contactNameTextView);
                emailText = (TextView) view.findViewById(R.id.userEmailTextView);
                phoneText = (TextView) view.findViewById(R.id.userPhoneTextView);
            }

            private void callNumber(String phoneNumber) {
                AppUtils.dialPhoneNumber(getActivity(), phoneNumber);
            }

            private void sendEmail(String email) {
                // ACTION_SEND with the message/rfc822 type asks for apps that handle e-mail, and
                // the chooser lets the user pick one. If no app matches, the
                // ActivityNotFoundException is caught and a toast is shown instead.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, "Choose mail client..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "You have no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onOptionSelected(int index) {
                // The index is a position in the sheet's options list. Without a phone number the
                // e-mail option comes first, so the index is moved on to the e-mail case.
                if(selectedUser.getPhoneNumber() == null || selectedUser.getPhoneNumber().isEmpty()){
                    index++;
                }
                // Worked example: with no phone and an e-mail present, the sheet lists only the
                // e-mail at index 0. The shift above makes that index 1, so sendEmail runs.
                switch(index){
                    case 0:
                        if(selectedUser.getPhoneNumber() != null && selectedUser.getPhoneNumber().isEmpty() == false){
                            callNumber(selectedUser.getPhoneNumber());
                        }else{

                            Toast.makeText(getContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if(selectedUser.getEmail() != null && selectedUser.getEmail().isEmpty() == false){
                            sendEmail(selectedUser.getEmail());
                        }else {
                            Toast.makeText(getContext(), "Invalid email", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The premise id is kept in a field and in the arguments, and read by the query in onCreateView.
     */
    public static ContactListFragment newInstance(String premiseId){
        ContactListFragment fragment = new ContactListFragment();
        fragment.setPremiseId(premiseId);
        Bundle args = new Bundle();
        args.putString("premiseId", premiseId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_list, null);

        // When the system recreates the fragment through its no-argument constructor, the field is
        // null again. The arguments survive recreation, so the id is read back from them.
        if(premiseId == null && getArguments() != null){
            premiseId = getArguments().getString("premiseId");
        }
        ArrayList<PremiseUser> users = new ArrayList<>();
        // Each result is wrapped in a PremiseUser while the Realm instance is still open. The
        // finally block then closes the instance even if the query throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            for(PremiseUser2 u : realm.where(PremiseUser2.class).equalTo("premiseId", premiseId).findAll()){
                users.add(new PremiseUser(u));
            }

        } finally {
            if(realm != null){
                realm.close();
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ContactAdapter(users));

        return view;
    }

    /**
     * Only used by newInstance; the value can be lost on recreation, which is why onCreateView
     * also checks the arguments.
     */
    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }
}
