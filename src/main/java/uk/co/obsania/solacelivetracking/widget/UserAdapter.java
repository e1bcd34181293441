/*
 * Shows a list of users, one inflated detail cell per user, with a header count that shifts
 * adapter positions before they index the data list. onCreateViewHolder builds each cell and its
 * ViewHolder, which looks up the child views once. onBindViewHolder then fills those views for a
 * given user. The logged-in user is marked with a different icon than everyone else, and email or
 * phone rows are hidden when the value is missing.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.List;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.User;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class UserAdapter extends DataAdapter<User> {
    /**
     * Read once when the adapter is built, so a later change of login session is not reflected.
     * Binding calls equals on it, so it must be non-null by then.
     */
    private final UUID loggedInUserId = RealmLoginSession.getUserIdAsUUID();

    /**
     * Count of header rows placed before the data.
     */
    private final int mOffset;

    public UserAdapter(ViewHolderItemClickListener<User> callback, List<User> data) {
        this(callback, data, 0);
    }

    public UserAdapter(ViewHolderItemClickListener<User> callback, List<User> data,
                       int headerCount
    ) {
        super(callback, data);
        mOffset = headerCount;
    }

    @Override
    protected User itemForPosition(int position) {
        // With headerCount 2, position 2 maps to mData index 0. A position below mOffset gives a
        // negative index and throws.
        return mData.get(position - mOffset);
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so layout params apply, but attachToRoot is false because the list
        // attaches the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_detail_cell,
                viewGroup, false);
        return new ViewHolder(itemView, this);
    }

    @Override
    protected void onBindViewHolder(DataAdapter.ViewHolder baseViewHolder, int position, User element) {
        Context context = baseViewHolder.itemView.getContext();
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;

        Drawable drawable;

        // The logged-in user gets the coloured icon and all others get the gray one.
        if (loggedInUserId.equals(element.getUserId())) {
            drawable = AppCompatResources.getDrawable(context,R.drawable.ic_circle_user);
        } else {
            drawable = AppCompatResources.getDrawable(context,R.drawable.ic_circle_user_gray);
        }

        viewHolder.imageView.setImageDrawable(drawable);
        viewHolder.nameTextView.setText(element.getName());
        // The username fills the email row. A value that treatWhitespaceAsNull turns into null
        // hides its row.
        String emailAddress = Utilities.treatWhitespaceAsNull(element.getUsername());
        String phoneNumber = Utilities.treatWhitespaceAsNull(element.getPhoneNumber());

        if (emailAddress != null) {
            viewHolder.emailTextView.setText(emailAddress);
            // VISIBLE is set explicitly because a recycled holder may still be GONE from a
            // previous user.
            viewHolder.emailTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emailTextView.setVisibility(View.GONE);
        }

        if (phoneNumber != null) {
            viewHolder.phoneNoTextView.setText(phoneNumber);
            viewHolder.phoneNoTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.phoneNoTextView.setVisibility(View.GONE);
        }

        viewHolder.customerTextView.setText(element.getCustomerName());
        viewHolder.roleTextView.setText(element.getRoleName());
    }

    /**
     * Caches the cell's child views so binding does not search the view hierarchy each time.
     */
    public static class ViewHolder extends DataAdapter.ViewHolder {
        private ImageView imageView;
        private TextView nameTextView, emailTextView, phoneNoTextView;
        private TextView customerTextView;
        private TextView roleTextView;

        public ViewHolder(View itemView, DataAdapter adapter) {
            super(itemView, adapter);

            imageView = itemView.findViewById(R.id.imageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            emailTextView = itemView.findViewById(R.id.emailTextView);
            phoneNoTextView = itemView.findViewById(R.id.phoneNoTextView);
            customerTextView = itemView.findViewById(R.id.customerTextView);
            roleTextView = itemView.findViewById(R.id.roleTextView);
        }
    }
}
