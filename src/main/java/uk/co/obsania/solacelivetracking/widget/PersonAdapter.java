/*
 * Lists RealmPerson records, each row showing a user icon, the name, and an email and phone number
 * when these are present. The icon is coloured for the logged-in user and grey for everyone else,
 * using a user id that is read once when the adapter is built. Row clicks are handled by the
 * holder, which finds its person through the offset-aware getDataForHolder of
 * NestedRecyclerViewAdapter and passes it to the adapter's current delegate.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.ViewHolderOnClickDelegate;

public class PersonAdapter extends NestedRecyclerViewAdapter<RealmPerson, PersonAdapter.ViewHolder> {

    private ViewHolderOnClickDelegate<RealmPerson> mDelegate;

    /**
     * Read once at construction, so a later change of session is not reflected until a new adapter
     * is built; null when there is no logged-in user.
     */
    private final String loggedInUserId;

    public PersonAdapter(List<RealmPerson> users, ViewHolderOnClickDelegate<RealmPerson> delegate) {
        super(users);
        mDelegate = delegate;
        // A null UUID leaves the id null, which then makes every row use the grey icon.
        loggedInUserId = RealmLoginSession.getUserIdAsUUID() == null ? null : RealmLoginSession.getUserIdAsUUID().toString();
    }

    public PersonAdapter(List<RealmPerson> users, ViewHolderOnClickDelegate<RealmPerson> delegate,
                         int offset) {
        super(users, offset);
        mDelegate = delegate;
        loggedInUserId = RealmLoginSession.getUserIdAsUUID() == null ? null : RealmLoginSession.getUserIdAsUUID().toString();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_cell, parent, false);
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        RealmPerson realmUser = mData.get(position);
        Context context = viewHolder.itemView.getContext();

        // The coloured icon is chosen only when a logged-in id exists and equals this person's
        // user id as a string; every other case, including a null id, falls to the grey icon.
        Drawable drawable = loggedInUserId != null && loggedInUserId.equals(realmUser.getUserId())
                ? AppCompatResources.getDrawable(context, R.drawable.ic_circle_user)
                : AppCompatResources.getDrawable(context, R.drawable.ic_circle_user_gray);

        viewHolder.imageView.setImageDrawable(drawable);

        // getName is given "N/A" as its fallback text.
        viewHolder.nameTextView.setText(realmUser.getName("N/A"));

        String email = Utilities.treatWhitespaceAsNull(realmUser.getEmail());
        String phoneNo = Utilities.treatWhitespaceAsNull(realmUser.getPhoneNo());
        // Visibility is set in both branches because holders are reused, so a row without an email
        // must hide the view that an earlier person may have shown.
        if (email != null) {
            viewHolder.emailTextView.setText(email);
            viewHolder.emailTextView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.emailTextView.setVisibility(View.GONE);
        }
        if (phoneNo != null) {
            viewHolder.phoneNoTextView.setText(phoneNo);
            viewHolder.phoneNoTextView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.phoneNoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whatever delegate is set at the moment, which may be null.
     */
    public ViewHolderOnClickDelegate<RealmPerson> getDelegate() {
        return mDelegate;
    }

    /**
     * Existing rows pick up the new delegate at once, because the holder reads it at click time.
     */
    public void setDelegate(ViewHolderOnClickDelegate<RealmPerson> delegate) {
        mDelegate = delegate;
    }

    /**
     * Static holder that keeps a reference to its adapter rather than to a delegate, so clicks
     * always reach the adapter's current delegate.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameTextView;
        private TextView emailTextView;
        private TextView phoneNoTextView;

        private PersonAdapter mAdapter;

        public ViewHolder(View viewRoot, PersonAdapter adapter) {
            super(viewRoot);
            imageView = viewRoot.findViewById(R.id.imageView);
            nameTextView = viewRoot.findViewById(R.id.nameTextView);
            emailTextView = viewRoot.findViewById(R.id.emailTextView);
            phoneNoTextView = viewRoot.findViewById(R.id.phoneNoTextView);
            mAdapter = adapter;
            // The listener is placed on the whole row view, so a tap anywhere in the cell counts
            // as a click.
            viewRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click is dropped when no delegate is set; the person is looked up at click time
            // from the holder's current position, after removing the offset.
            if (mAdapter != null && mAdapter.mDelegate != null) {
                RealmPerson person = mAdapter.getDataForHolder(this);
                mAdapter.mDelegate.onItemViewClicked(v, person);
            }
        }
    }
}
