/*
 * Shows one text row per stored login session. onCreateView reads every LoginSession2 from the
 * default Realm, wraps each in a Log and hands the list to a RecyclerView adapter. The list is
 * built once per view creation, with no listener, so later database changes appear only when the
 * view is created again.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;

import app.model.LoginSession2;

import uk.co.obsania.solacelivetracking.model.Log;

public class LogsFragment extends Fragment {


    private RecyclerView recyclerView;
    private TextView messageTextView;

    /**
     * Set only through newInstance; the layout manager uses this field rather than getContext().
     */
    private Context context;

    private ArrayList<Log> logs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_logs, container, false);

        bindViews(v);

        logs = new ArrayList<>();


        // Try-with-resources closes this Realm instance as soon as the list has been filled.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (LoginSession2 s : realm.where(LoginSession2.class).findAll()) {
                logs.add(new Log(s));
            }
        }

        LogAdapter adapter = new LogAdapter(logs);

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        return v;
    }

    private void bindViews(View v) {

        recyclerView = v.findViewById(R.id.recyclerView);
        messageTextView = v.findViewById(R.id.messageTextView);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Factory that stores the given context on the fragment before the fragment is attached.
     */
    public static LogsFragment newInstance(Context context) {

        LogsFragment fragment = new LogsFragment();

        fragment.setContext(context);

        return fragment;

    }

    /**
     * Binds each Log's body text to a row inflated from simple_string_cell. The item count follows
     * the list passed in.
     */
    private class LogAdapter extends RecyclerView.Adapter<LogsFragment.LogAdapter.LogViewHolder> {
        private ArrayList<Log> logs;

        public LogAdapter(ArrayList<Log> logs) {
            this.logs = logs;
        }

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_string_cell, parent, false);
            return new LogViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {

            Log log = logs.get(position);

            holder.textView.setText(log.getBody());

        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        private class LogViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public LogViewHolder(View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
