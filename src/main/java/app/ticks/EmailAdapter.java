/*
 * Lists a user's email addresses with a switch on each row that turns the address on or off on the
 * server. A row click goes to the listener with its index. A switch toggle sends a PUT task
 * through the adapter's TaskManager, and onAsyncTaskFinished applies the result to the model and
 * rebinds the row. The model changes only after the server accepts the request. On failure a toast
 * is shown and rebinding returns the switch to its stored state.
 */
package app.ticks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Email;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder> implements TaskCallback {

    private ArrayList<Email> emails;
    private Context context;
    private EmailListener listener;
    /**
     * One runner per adapter instance.
     */
    private TaskManager taskRunner;

    public interface EmailListener
    {
        void onEmailSelected(int index, Email details);
    }

    public static class EmailStatusTask extends SolaceApiTask
    {
        /**
         * Index of the row that started the request, read back when the result arrives to find the
         * model entry.
         */
        private int position;
        EmailStatusTask(Context context, String emailId, boolean active, int position)
        {
            // Sends the stored auth code with a body such as userEmailId=42&isActive=false for id
            // 42 switched off. The %b format writes true or false.
            super(new SecurePreferencesManager(context).getAuthCode(),
                    "userEmail/active", String.format("userEmailId=%s&isActive=%b", emailId, active));
            setHttpMethod(HttpTask.HttpMethod.PUT);

            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }


    public EmailAdapter(Context context, ArrayList<Email> emails, EmailListener listener) {
        this.context = context;
        this.emails = emails;
        this.listener = listener;
        taskRunner = new TaskManager(context);
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    @Override
    public void onBindViewHolder(EmailViewHolder holder, int position) {

        Email email = this.emails.get(position);
        // The listener gets the position captured at bind time together with the model object.
        holder.container.setOnClickListener(v -> {
            listener.onEmailSelected(position, email);
        });

        holder.emailText.setText(email.getEmail());
        holder.typeText.setText(email.getEmailType());


        // The status label shows only for inactive addresses.
        holder.statusText.setVisibility(email.isActive() ? View.GONE : View.VISIBLE);
        // detach the listener of a recycled row before updating its state
        holder.activeSwitch.setOnCheckedChangeListener(null);
        // No listener is attached at this point, so a recycled row's switch is set here without
        // firing the previous row's listener and sending a request.
        holder.activeSwitch.setChecked(email.isActive());
        holder.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The toggle's new state is the requested value. The model keeps its old value until
            // the task succeeds.
            EmailStatusTask task = new EmailStatusTask(context, email.getEmailId(), isChecked, position);
            // Set on every toggle so results go to this adapter.
            taskRunner.setCallback(this);
            taskRunner.startTask(task);
        });
    }

    @NonNull
    @Override
    public EmailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.additional_email_cell, viewGroup, false);
        return new EmailViewHolder(view);
    }

    class EmailViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView emailText;
        Switch activeSwitch;
        TextView typeText;
        TextView statusText;

        EmailViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            emailText = v.findViewById(R.id.data);
            typeText = v.findViewById(R.id.type);
            statusText = v.findViewById(R.id.status);
            activeSwitch = v.findViewById(R.id.activeSwitch);
        }
    }

    /**
     * Called when data set has been updated
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error)
    {
        if (error != null)
        {
            Toast.makeText(context, "Could not change email status.", Toast.LENGTH_LONG).show();
            // Only status tasks carry a row index. Any other task that fails just shows the toast.
            if (task instanceof EmailStatusTask)
            {
                // Rebinding the row restores the switch to the model's state.
                notifyItemChanged(((EmailStatusTask) task).getPosition());
            }
        }
        else if (task instanceof EmailStatusTask)
        {
            int index = ((EmailStatusTask) task).getPosition();

            Email details = emails.get(index);
            // Flips the stored flag rather than reading the requested value. For example, an
            // active address switched off becomes inactive, so on rebind the switch shows off and
            // the status label appears.
            details.setActive(!details.isActive());

            notifyItemChanged(index);
        }
    }
}
