/*
 * Lists a user's phone numbers with a switch on each row that turns the number on or off on the
 * server. A row click passes the index and the number to the listener. A switch click sends a PUT
 * task through the adapter's TaskManager. When the server accepts, onAsyncTaskFinished flips the
 * model and rebinds the row. When it fails, a toast is shown and the row is rebound to its stored
 * state. Only a successful task changes the model.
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
import uk.co.obsania.solacelivetracking.model.PhoneNumber;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.PhoneViewHolder> implements TaskCallback {

    private ArrayList<PhoneNumber> phones;
    private Context context;
    private PhoneListener listener;
    /**
     * Each adapter has its own runner.
     */
    private TaskManager taskRunner;

    public interface PhoneListener
    {
        void onPhoneSelected(int index, PhoneNumber details);
    }

    public static class PhoneStatusTask extends SolaceApiTask
    {
        /**
         * Index of the row that started the request, used to find the model entry when the result
         * arrives.
         */
        private int position;
        PhoneStatusTask(Context context, String phoneNumberId, boolean active, int position)
        {
            // Builds a body such as userPhoneNumberId=7&isActive=true for number 7 switched on,
            // and sends it with the stored auth code.
            super(new SecurePreferencesManager(context).getAuthCode(),
                    "userPhoneNumber/active", String.format("userPhoneNumberId=%s&isActive=%b", phoneNumberId, active));
            setHttpMethod(HttpTask.HttpMethod.PUT);

            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }


    public PhoneAdapter(Context context, ArrayList<PhoneNumber> phones, PhoneListener listener) {
        this.context = context;
        this.phones = phones;
        this.listener = listener;
        taskRunner = new TaskManager(context);
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    @Override
    public void onBindViewHolder(PhoneViewHolder holder, final int position) {

        PhoneNumber phone = this.phones.get(position);
        holder.container.setOnClickListener(v -> {
            listener.onPhoneSelected(position, phone);
        });

        holder.numberText.setText(phone.getPhoneNumber());
        holder.typeText.setText(phone.getPhoneNumberType());

        // The status label is visible only for inactive numbers.
        holder.statusText.setVisibility(phone.isActive() ? View.GONE : View.VISIBLE);
        // Unlike a checked-change listener, a click listener is not fired by setChecked, so a
        // recycled row can be set here without sending a request.
        holder.activeSwitch.setChecked(phone.isActive());
        holder.activeSwitch.setOnClickListener(v -> {
            // Reads the switch after the click has toggled it, so the request carries the new
            // state while the model still holds the old one.
            PhoneStatusTask task = new PhoneStatusTask(context, phone.getPhoneNumberId(), holder.activeSwitch.isChecked(), position);
            // Set on every click so results go to this adapter.
            taskRunner.setCallback(this);
            taskRunner.startTask(task);
        });
    }

    @NonNull
    @Override
    public PhoneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.additional_phone_cell, viewGroup, false);
        return new PhoneViewHolder(view);
    }

    class PhoneViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView numberText;
        Switch activeSwitch;
        TextView typeText;
        TextView statusText;

        PhoneViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            numberText = v.findViewById(R.id.data);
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
            Toast.makeText(context, "Could not change phone number status.", Toast.LENGTH_LONG).show();
            // Only status tasks carry a row to restore. For any other task only the toast appears.
            if (task instanceof PhoneStatusTask)
            {
                // Rebinding the row puts the switch back to the model's value.
                notifyItemChanged(((PhoneStatusTask) task).getPosition());
            }
        }
        else if (task instanceof PhoneStatusTask)
        {
            int index = ((PhoneStatusTask) task).getPosition();

            PhoneNumber number = phones.get(index);
            // Inverts the stored flag instead of reading the requested value. For example, an
            // inactive number switched on becomes active, and on rebind its status label hides.
            number.setActive(!number.isActive());

            notifyItemChanged(index);
        }
    }
}
