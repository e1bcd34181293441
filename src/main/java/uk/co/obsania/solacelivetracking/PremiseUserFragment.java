/*
 * Lists the users of one premise and lets the user call or email any of them. onCreateView loads
 * the RealmPremiseUser records with a matching premiseId from the default Realm, wraps each in a
 * PremiseUser and gives the list to the adapter. A tap on a row stores that user in the adapter's
 * targetUser and opens an action sheet offering the user's phone and email. The chosen index comes
 * back to the row's ViewHolder, which turns it into a call or a mail chooser. The premise id lives
 * only in a field and survives recreation through the saved instance state.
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

import uk.co.obsania.solacelivetracking.model.PremiseUser;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseUser;
import uk.co.obsania.solacelivetracking.util.ActionSheetDialogFragment;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class PremiseUserFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private String premiseId;

    /**
     * The id goes only into a field, not into an arguments bundle, so after recreation it has to
     * come from the state written by onSaveInstanceState.
     */
    public static PremiseUserFragment newInstance(String premiseId) {
        PremiseUserFragment f = new PremiseUserFragment();
        f.setPremiseId(premiseId);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstnaceState) {
        View v = inflator.inflate(R.layout.fragment_basic_list, null);
        // A recreated fragment starts with a null field, and savedInstanceState then holds the id
        // from onSaveInstanceState; on first creation the value set by newInstance is kept.
        if (premiseId == null && savedInstnaceState != null) {
            premiseId = savedInstnaceState.getString("premiseId");
        }
        final ArrayList<PremiseUser> users = new ArrayList<>();
        // The Realm closes at the end of the try block, so each record is wrapped in a PremiseUser
        // while it is still open.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (RealmPremiseUser realmPremiseUser : realm.where(RealmPremiseUser.class).equalTo("premiseId", premiseId).findAll()) {
                users.add(new PremiseUser(realmPremiseUser));
            }
        }
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new PremiseUserAdapter(users));
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads back.
        outState.putString("premiseId", premiseId);
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    private class PremiseUserAdapter extends RecyclerView.Adapter<PremiseUserAdapter.ViewHolder> {
        private ArrayList<PremiseUser> premiseUsers;
        /**
         * User of the most recently tapped row, shared by all holders of this adapter and read by
         * didSelectOptionAtIndex.
         */
        private PremiseUser targetUser;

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
                // The call option is listed only when a phone number exists, so the index is
                // shifted past it when absent. Then 0 places a call and 1 opens email; any other
                // index does nothing.
                boolean hasPhone = targetUser.getPhoneNumber() != null && !targetUser.getPhoneNumber().isEmpty();
                // For example, a user with only an email sees one option at index 0, which is
                // switched on as 1 and opens email; a user with both details keeps 0 for phone and
                // 1 for email.
                switch (hasPhone ? index : index + 1) {
                    case 0: // call
                        if (targetUser.getPhoneNumber() == null || targetUser.getPhoneNumber().isEmpty()) {
                            Toast.makeText(getContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        callNumber(targetUser.getPhoneNumber());
                        break;
                    case 1: // email
                        if (targetUser.getEmail() == null || targetUser.getEmail().isEmpty()) {
                            Toast.makeText(getContext(), "Invalid email", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        openEmail(targetUser.getEmail());
                        break;
                }
            }

            private void callNumber(String phoneNo) {
                // The helper gets the row's container view and a message asking for call
                // permission, and it handles placing the call.
                Utilities.callPhoneNumber(getActivity(),
                        phoneNo,
                        "Please give " + getString(R.string.app_name) + " permission to make calls in order to call " + phoneNo,
                        container,
                        5);
            }

            private void openEmail(String emailId) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to apps that handle email messages; the
                // recipient goes in as a one-element array, as EXTRA_EMAIL expects.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // ActivityNotFoundException, raised when no app can take the intent, is caught
                    // and shown as a toast.
                    startActivity(Intent.createChooser(sendIntent, "Choose mail client..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "You have no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        public PremiseUserAdapter(ArrayList<PremiseUser> premiseUsers) {
            this.premiseUsers = premiseUsers;
        }

        @Override
        public PremiseUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premise_info_cell, parent, false);
            ViewHolder viewHolder = new PremiseUserAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final PremiseUser user = premiseUsers.get(position);

            // The lambda captures this row's user, so each tap acts on the user this holder was
            // bound to last.
            holder.container.setOnClickListener((v) -> {
                targetUser = user;

                ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();

                Bundle args = new Bundle();
                // The sheet title joins first name and surname, while the row itself shows the
                // user name.
                args.putString("com.shutt.actionSheetDialogFragment.title", user.getFirstname() + " " + user.getSurname());
                args.putString("com.shutt.actionSheetDialogFragment.description", "Select a method of contact");

                ArrayList<ActionSheetDialogFragment.ActionSheetButton> options = new ArrayList<>();
                // Only non-empty details become options, phone before email, which is the order
                // didSelectOptionAtIndex assumes.
                if (user.getPhoneNumber() != null && !user.getPhoneNumber().isEmpty()) {
                    options.add(new ActionSheetDialogFragment.ActionSheetButton("Phone: " + user.getPhoneNumber(), Color.BLUE));
                }
                if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                    options.add(new ActionSheetDialogFragment.ActionSheetButton("Email: " + user.getEmail(), Color.BLUE));
                }
                args.putParcelableArrayList("com.shutt.actionSheetDialogFragment.options", options);
                args.putBoolean("com.shutt.actionSheetDialogFragment.showsCancel", true);

                actionSheetDialogFragment.setArguments(args);
                // The holder receives the selection and reads the user from targetUser, set at the
                // start of this listener.
                actionSheetDialogFragment.setActionSheetCallback(holder);
                actionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
            });

            // Every field is set on each bind, so a recycled holder never keeps the previous
            // user's text.
            holder.contactNameTextView.setText(user.getUserName());
            holder.userEmailTextView.setText(user.getEmail());
            holder.userPhoneTextView.setText(user.getPhoneNumber());
        }

        @Override
        public int getItemCount() {
            return premiseUsers.size();
        }
    }
}
