/*
 * Lists geofence users with contact details, geofence status and last update time, and marks the
 * signed-in user with a distinct icon. The session user id is read once at construction and
 * compared against each user on bind. Taps on a row's container reach the OnUserClickListener with
 * the row's position as read at tap time.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.model.LoginSessionSettings;
import androidx.appcompat.content.res.AppCompatResources;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

public class UserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<GeofenceUser> users;
    OnUserClickListener userClickListener;
    /**
     * Captured from the session when the adapter is built, so an adapter that already exists does
     * not see a later change of session.
     */
    private final UUID currentUserId;

    public interface OnUserClickListener {
        void onUserClick(View view, int position);
    }

    public UserDetailAdapter(Activity activity, ArrayList<GeofenceUser> users, OnUserClickListener userClickListener) {
        this.activity = activity;
        // The session id must be non-null, because onBindViewHolder calls toString on it for every
        // row.
        this.currentUserId = LoginSessionSettings.getSessionUuid();
        this.users = users;
        this.userClickListener = userClickListener;
    }

    /**
     * Only the container gets a click listener, so taps elsewhere in the row never reach
     * userClickListener.
     */
    class UserDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout container;
        ImageView imageView;
        TextView nameView, emailView, phoneView, statusView, lastUpdatedView;
        LinearLayout statusContainer, lastUpdatedContainer;

        public UserDetailViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.userDetailContainer);
            this.container.setOnClickListener(this);

            this.imageView = itemView.findViewById(R.id.imageView);
            this.nameView = itemView.findViewById(R.id.nameTextView);
            this.emailView = itemView.findViewById(R.id.emailTextView);
            this.phoneView = itemView.findViewById(R.id.phoneNoTextView);
            this.statusContainer = itemView.findViewById(R.id.geofenceStatusContainer);
            this.statusView = itemView.findViewById(R.id.geofenceStatusTextView);
            this.lastUpdatedContainer = itemView.findViewById(R.id.geofenceLastUpdatedContainer);
            this.lastUpdatedView = itemView.findViewById(R.id.geofenceLastUpdatedTextView);
        }

        @Override
        public void onClick(View v) {
            if(v == container) {
                // The position is read at tap time and can be NO_POSITION while the row is being
                // removed.
                userClickListener.onUserClick(v, getAbsoluteAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeofenceUser user = users.get(position);
        UserDetailViewHolder vh =
                (UserDetailViewHolder)holder;
        // The UUID's string form is compared with the user's id string, so a match needs both to
        // use the same text form. The signed-in user gets ic_circle_user and everyone else gets
        // the gray variant.
        Drawable drawable = currentUserId.toString().equals(user.getUserId())
                ? AppCompatResources.getDrawable(activity, R.drawable.ic_circle_user)
                : AppCompatResources.getDrawable(activity, R.drawable.ic_circle_user_gray);

        vh.imageView.setImageDrawable(drawable);
        vh.nameView.setText(user.getName());

        // Email and phone pass through AppUtils.emptyToNull. A null result hides the view.
        String email = AppUtils.emptyToNull(user.getUsername()),
               phone = AppUtils.emptyToNull(user.getPhoneNumber());

        // Both visibility states are set because recycled holders keep the visibility left by the
        // previous user.
        if(email != null) {
            vh.emailView.setText(email);
            vh.emailView.setVisibility(View.VISIBLE);
        } else {
            vh.emailView.setVisibility(View.GONE);
        }

        // Besides a null from emptyToNull, the literal text "null" also hides the phone, the same
        // rule UserAdapter2 uses.
        if(phone == null || phone.equals("null")) {
            vh.phoneView.setVisibility(View.GONE);
        } else {
            vh.phoneView.setText(phone);
            vh.phoneView.setVisibility(View.VISIBLE);
        }

        vh.statusView.setText(user.getStatus());
        // The status text is blue only when it equals "Inside" exactly, including case; any other
        // value is gray. getStatus must be non-null here because equals is called on it.
        vh.statusView.setTextColor(
                ContextCompat.getColor(
                activity,
                user.getStatus().equals("Inside") ? R.color.blue : R.color.grayColour
        ));

        Date lastUpdated = user.getLastUpdated();
        // A null lastUpdated shows "No updates recorded" in place of a formatted time.
        vh.lastUpdatedView.setText(lastUpdated != null ? AppUtils.formatDateMinutes(user.getLastUpdated()) : "No updates recorded");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.
                from(activity).
                inflate(R.layout.geofence_user_detail_cell, parent, false);
        return new UserDetailViewHolder(view);
    }
}
