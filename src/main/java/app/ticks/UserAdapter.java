/*
 * Lists users with an avatar, name, email, phone, customer and role, giving the signed-in user a
 * different avatar from everyone else. The session user id is read once, when the adapter is
 * created. Adapter positions are shifted down by offset before the user list is indexed.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.model.LoginSessionSettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.List;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.User;

public class UserAdapter extends BaseRecyclerAdapter<User> {

    /**
     * Captured at construction, so an existing adapter does not see a later change of session.
     */
    private final UUID currentUserId = LoginSessionSettings.getSessionUuid();
    /**
     * Adapter positions before the first user; getItem subtracts it, so with offset 2, position 2
     * maps to items index 0.
     */
    private final int offset;

    public UserAdapter(SearchDataSource<User> source, List<User> users, int offset) {
        super(source, users);

        this.offset = offset;
    }

    public UserAdapter(SearchDataSource<User> source, List<User> users) {
        this(source, users, 0);
    }

    public static class UserViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private ImageView avatarView;
        private TextView nameText;
        private TextView emailText;
        private TextView phoneText;
        private TextView customerText;
        private TextView roleText;

        public UserViewHolder(View view, BaseRecyclerAdapter adapter) {
            super(view, adapter);

            this.avatarView = view.findViewById(R.id.imageView);
            this.nameText = view.findViewById(R.id.nameTextView);
            this.emailText = view.findViewById(R.id.emailTextView);
            this.phoneText = view.findViewById(R.id.phoneNoTextView);
            this.customerText = view.findViewById(R.id.customerTextView);
            this.roleText = view.findViewById(R.id.roleTextView);
        }
    }

    @Override
    protected User getItem(int i) {
        i -= offset;

        return items.get(i);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final int position, final User user) {
        Context context = holder.itemView.getContext();

        UserViewHolder vh = (UserViewHolder) holder;
        // Compared by user id: the current user gets ic_circle_user and every other user the gray
        // variant.
        int resId = this.currentUserId.equals(user.getUserId()) ? R.drawable.ic_circle_user : R.drawable.ic_circle_user_gray;
        Drawable drawable = AppCompatResources.getDrawable(context, resId);

        vh.avatarView.setImageDrawable(drawable);
        vh.nameText.setText(user.getName());

        // Each of email and phone is hidden when emptyToNull returns null and shown otherwise.
        // Visibility is set in both cases because a recycled holder may still carry GONE from a
        // previous user.
        String email = AppUtils.emptyToNull(user.getUsername());
        String phoneNo = AppUtils.emptyToNull(user.getPhoneNumber());

        if (email != null) {
            vh.emailText.setText(email);
            vh.emailText.setVisibility(View.VISIBLE);
        } else {
            vh.emailText.setVisibility(View.GONE);
        }

        if (phoneNo != null) {
            vh.phoneText.setText(phoneNo);
            vh.phoneText.setVisibility(View.VISIBLE);
        } else {
            vh.phoneText.setVisibility(View.GONE);
        }

        // Customer and role are set as given and are never hidden.
        vh.customerText.setText(user.getCustomerName());
        vh.roleText.setText(user.getRoleName());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.user_detail_cell, parent, false);

        return new UserViewHolder(view, this);
    }
}
