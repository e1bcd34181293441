/*
 * Binds geofence users into cells showing name, username and phone, on top of the shared
 * searchable base adapter. An offset supports lists where the users start after other rows.
 */
package app.ticks;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

public class UserAdapter2 extends BaseRecyclerAdapter<GeofenceUser> {
    private final int offset;

    public UserAdapter2(SearchDataSource<GeofenceUser> dataSource, List<GeofenceUser> users) {
        this(dataSource, users, 0);
    }

    public UserAdapter2(SearchDataSource<GeofenceUser> dataSource, List<GeofenceUser> users, int offset) {
        super(dataSource, users);
        this.offset = offset;
    }

    @Override
    protected GeofenceUser getItem(int position) {
        // With offset 1, position 1 reads items[0]. Positions below the offset give a negative
        // index and throw.
        return items.get(position - offset);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, GeofenceUser data) {
        UserViewHolder vh =
                (UserViewHolder)holder;

        vh.nameView.setText(data.getName());
        // The username is shown in the view laid out for email.
        vh.emailView.setText(data.getUsername());
        // The phone is hidden when it is null or the literal text "null". Both branches set
        // visibility because a recycled holder keeps the state left by its previous user.
        if(data.getPhoneNumber() == null || data.getPhoneNumber().equals("null")) {
            vh.phoneView.setVisibility(View.GONE);
        } else {
            vh.phoneView.setText(data.getPhoneNumber());
            vh.phoneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.user_cell, parent, false);

        return new UserViewHolder(view, this);
    }

    public static class UserViewHolder extends BaseViewHolder {
        private TextView nameView, emailView, phoneView;

        /**
         * The constructor is private, so only this adapter creates these holders, through
         * onCreateViewHolder.
         */
        private UserViewHolder(View view, BaseRecyclerAdapter adapter) {
            super(view, adapter);

            nameView = view.findViewById(R.id.nameTextView);
            emailView = view.findViewById(R.id.emailTextView);
            phoneView = view.findViewById(R.id.phoneNoTextView);
        }
    }
}
