/*
 * Shows a list of Email entries, each row giving the address, its type, an inactive label and a
 * switch that turns the address on or off on the server. onBindViewHolder fills a row and wires
 * two listeners: a tap on the row goes to the AdditionalEmailUpdateImpl callback, and a switch
 * change builds an EmailStatusActivationAsyncTask and runs it through the adapter's task manager.
 * When the task ends, onAsyncTaskFinished flips the stored active flag on success or shows a toast
 * on failure, and in both cases rebinds the row at the position the task carried.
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
import uk.co.obsania.solacelivetracking.model.Email;

public class AdditionalEmailAdapter extends RecyclerView.Adapter<AdditionalEmailAdapter.EmailDetailViewHolder> implements AsyncTaskCallback {
    /**
     * Each adapter instance has its own manager. The callback is set again just before
     * each execute so the result reaches the adapter that started the request.
     */
    private final AsyncTaskManager taskManager = new AsyncTaskManager();

    private Context mContext;
    /**
     * Assigned from the constructor argument, not copied, so row positions index the caller's list
     * and updateData only redraws it.
     */
    private ArrayList<Email> emailArrayList;
    private AdditionalEmailUpdateImpl mCallback;

    /**
     * Implemented by the hosting screen; it receives the tapped row's position and its Email.
     */
    public interface AdditionalEmailUpdateImpl {
        void OnEmailCellClicked(int position, Email emailData);
    }

    public AdditionalEmailAdapter(Context context, ArrayList<Email> info, AdditionalEmailUpdateImpl additionalEmailCallback) {
        mContext = context;
        emailArrayList = info;
        mCallback = additionalEmailCallback;
    }

    @Override
    public EmailDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // have the view inflated as a View then get the Holder to hold it
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_email_cell, parent, false);
        return new EmailDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EmailDetailViewHolder holder, int position) {
        // Both listeners below capture this position, so they act on the index the row had when it
        // was bound.
        Email emailData = emailArrayList.get(position);

        holder.container.setOnClickListener(view ->
                mCallback.OnEmailCellClicked(position, emailData)
        );

        holder.data.setText(emailData.getEmail());
        holder.type.setText(emailData.getEmailType());

        // Both branches set visibility because holders are reused and may still carry the other
        // row's state.
        if(emailData.isActive()) {
            holder.status.setVisibility(View.GONE);
        }
        else {
            holder.status.setVisibility(View.VISIBLE);
        }

        // drop the listener of a recycled holder so setting the state does not send a request
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setChecked(emailData.isActive());

        // Fires on any checked change; isChecked is the requested state and is sent as isActive,
        // so turning a switch on sends isActive=true.
        holder.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // send the new status
            EmailStatusActivationAsyncTask emailAsyncTask = new EmailStatusActivationAsyncTask(mContext, emailData.getEmailId(), isChecked, position);
            taskManager.setCallback(AdditionalEmailAdapter.this);
            taskManager.execute(emailAsyncTask);
        });
    }

    @Override
    public int getItemCount() {
        return this.emailArrayList.size();
    }

    public void updateData() {
        this.notifyDataSetChanged();

    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception ex) {
        // On failure a toast is shown, the stored active flag is left as it was and the row is
        // rebound so the switch matches it again.
        if(ex != null) {
            Toast.makeText(mContext, "Could not change email status.", Toast.LENGTH_LONG).show();
            if (task instanceof EmailStatusActivationAsyncTask) {
                notifyItemChanged(((EmailStatusActivationAsyncTask) task).getPosition());
            }
        } else {
            // On success the flag is flipped rather than set from the request, so an active
            // address whose switch was turned off becomes inactive.
            if (task instanceof EmailStatusActivationAsyncTask) {
                EmailStatusActivationAsyncTask statusActivationTask = (EmailStatusActivationAsyncTask) task;
                int position = statusActivationTask.getPosition();
                Email email = emailArrayList.get(position);
                email.setActive(!email.isActive());
                // Rebinding updates the status label and restores the switch with its listener
                // removed, so no second request is sent.
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated cell so binding does not search the layout
     * again.
     */
    class EmailDetailViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView data, type, status;
        Switch activeSwitch;

        EmailDetailViewHolder(View detailView) {
            super(detailView);
            container = detailView.findViewById(R.id.container);
            data = detailView.findViewById(R.id.data);
            type = detailView.findViewById(R.id.type);
            status = detailView.findViewById(R.id.status);
            activeSwitch = detailView.findViewById(R.id.activeSwitch);
        }
    }

    /**
     * Carries the row position with the request so the adapter's callback can find the list entry
     * to update.
     */
    public static class EmailStatusActivationAsyncTask extends SolaceApiTask {
        private int position;

        EmailStatusActivationAsyncTask(Context context, String emailId, boolean status, int position) {
            // The auth code is read from stored preferences when the task is built; the body is
            // form style, so id abc with status false gives userEmailId=abc&isActive=false.
            super(new SharedPreferencesManager(context).loadAuthCode(), "userEmail/active", String.format("userEmailId=%s&isActive=%b", emailId, status));
            this.setHttpMethod(ApiAsyncTask.HttpMethod.PUT);
            this.position = position;

        }

        public int getPosition() {
            return position;
        }
    }
}
