/*
 * Shows PhoneNumber entries, each row with the number, its type, an inactive label and a switch
 * that changes the number's active state on the server. Binding wires a row tap to the
 * AdditionalDataUpdateImpl callback and a switch click to a PhoneStatusActivationAsyncTask run
 * through the adapter's task manager. onAsyncTaskFinished flips the stored flag and rebinds that
 * row on success; on failure it shows a toast and rebinds every row.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.task.AsyncTaskManager;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.SharedPreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.PhoneNumber;

public class AdditionalPhoneNumbersAdapter extends RecyclerView.Adapter<AdditionalPhoneNumbersAdapter.PhoneNumberDetailViewHolder> implements AsyncTaskCallback {

    /**
     * Each adapter instance has its own manager, so it lives no longer than the adapter. The
     * callback is set just before each execute so the result reaches the adapter that started
     * the request.
     */
    private final AsyncTaskManager taskManager = new AsyncTaskManager();

    private Context mContext;
    /**
     * Assigned from the constructor argument, not copied, so row positions index the caller's list
     * and updateData only redraws it.
     */
    private ArrayList<PhoneNumber> phoneNumberArrayList;
    private AdditionalDataUpdateImpl mCallback;

    public AdditionalPhoneNumbersAdapter(Context context, ArrayList<PhoneNumber> info, AdditionalDataUpdateImpl additionalDataCallback) {
        mContext = context;
        phoneNumberArrayList = info;
        mCallback = additionalDataCallback;

    }

    @Override
    public PhoneNumberDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // have the view inflated as a View then get the Holder to hold it
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_phone_cell, parent, false);
        return new PhoneNumberDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PhoneNumberDetailViewHolder holder, int position) {
        // Both listeners below capture this position, so they act on the index the row had when it
        // was bound.
        PhoneNumber phoneNumber = phoneNumberArrayList.get(position);

        holder.container.setOnClickListener(view ->
            mCallback.OnPhoneNumberCellClicked(position, phoneNumber)
        );

        holder.data.setText(phoneNumber.getPhoneNumber());
        holder.type.setText(phoneNumber.getPhoneNumberType());

        // Both branches set visibility because a reused holder may still show the label from
        // another row.
        if (phoneNumber.isActive()) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
        }

        // No listener is removed first: the switch has a click listener, which fires on user taps
        // but not on setChecked, so restoring the state here sends no request.
        holder.activeSwitch.setChecked(phoneNumber.isActive());

        // Runs after the switch has toggled, so isChecked reads the newly requested state.
        holder.activeSwitch.setOnClickListener(view -> {
            // get new status
            boolean status = holder.activeSwitch.isChecked();

            PhoneStatusActivationAsyncTask phoneNumberAsyncTask = new PhoneStatusActivationAsyncTask(mContext, phoneNumber.getPhoneNumberId(), status, position);
            // this is the adapter here, since a lambda does not introduce its own this.
            taskManager.setCallback(this);
            taskManager.execute(phoneNumberAsyncTask);
        });
    }

    @Override
    public int getItemCount() {
        return this.phoneNumberArrayList.size();
    }

    public void updateData() {
        this.notifyDataSetChanged();
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception ex) {
        if(ex != null) {
            // On failure a toast is shown, the stored active flag is left as it was, and the rows
            // are rebound so the switch matches it again.
            Toast.makeText(mContext, "Could not change phone number status.", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
        } else {
            // Only a phone status task carries a position; the flag is flipped, so an active
            // number whose switch was turned off becomes inactive.
            if (task instanceof PhoneStatusActivationAsyncTask) {
                PhoneStatusActivationAsyncTask statusActivationTask = (PhoneStatusActivationAsyncTask) task;
                int position = statusActivationTask.getPosition();
                PhoneNumber phoneNumber = phoneNumberArrayList.get(position);
                phoneNumber.setActive(!phoneNumber.isActive());
                // Rebinding refreshes the status label and switch for that row only.
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Implemented by the hosting screen; it receives the tapped row's position and its
     * PhoneNumber.
     */
    public interface AdditionalDataUpdateImpl {
        void OnPhoneNumberCellClicked(int position, PhoneNumber phoneData);
    }

    /**
     * Looks up the row's child views once per inflated cell so binding does not search the layout
     * again.
     */
    class PhoneNumberDetailViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView data, type, status;
        Switch activeSwitch;

        PhoneNumberDetailViewHolder(View detailView) {
            super(detailView);
            container = detailView.findViewById(R.id.container);
            data = detailView.findViewById(R.id.data);
            type = detailView.findViewById(R.id.type);
            status = detailView.findViewById(R.id.status);
            activeSwitch = detailView.findViewById(R.id.activeSwitch);

        }
    }

    /**
     * Keeps the row position with the request so onAsyncTaskFinished knows which entry to update.
     */
    public static class PhoneStatusActivationAsyncTask extends SolaceApiTask {
        private int position;

        PhoneStatusActivationAsyncTask(Context context, String phoneNumberId, boolean status, int position) {
            // The body is form style: id 42 with status true gives
            // userPhoneNumberId=42&isActive=true.
            super(new SharedPreferencesManager(context).loadAuthCode(), "userPhoneNumber/active", String.format("userPhoneNumberId=%s&isActive=%b", phoneNumberId, status));
            this.setHttpMethod(ApiAsyncTask.HttpMethod.PUT);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
