/*
 * Shows the locally stored device token alongside a caller-supplied list of tokens. The matching
 * list entry is coloured light green, and a message appears when the list contains the local
 * token. newInstance keeps the context and the list in fields and also puts the list in the
 * arguments. onCreateView restores either one from the activity or the arguments when it is null,
 * reads the local token from DeviceTokenStore, and then binds the views and the adapter.
 * TokenAdapter compares each entry against the fragment's deviceToken field.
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

import app.geofence.DeviceTokenStore;

import java.util.ArrayList;

public class DeviceTokenFragment extends Fragment {

    private String deviceToken;
    private Context context;
    private ArrayList<String> tokens;

    private TextView currentTokenText;
    private RecyclerView recyclerView;
    private TextView messageText;

    private void bindViews(View view){
        currentTokenText = (TextView) view.findViewById(R.id.currentTokenTextView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        messageText = (TextView) view.findViewById(R.id.messageTextView);
    }

    public static DeviceTokenFragment newInstance(Context context, ArrayList<String> tokens){
        DeviceTokenFragment fragment = new DeviceTokenFragment();
        fragment.setContext(context);
        fragment.setTokens(tokens);
        Bundle args = new Bundle();
        args.putStringArrayList("tokens", tokens);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_token, container, false);
        bindViews(view);

        // A fragment recreated by the system has lost both fields, so the context falls back to
        // the hosting activity and the list to the arguments.
        if(context == null){
            context = getActivity();
        }
        if(tokens == null && getArguments() != null){
            tokens = getArguments().getStringArrayList("tokens");
        }

        // This must be assigned before the adapter is attached, because onBindViewHolder compares
        // each entry with deviceToken.
        deviceToken = DeviceTokenStore.getDeviceToken(context);

        currentTokenText.setText(deviceToken);
        recyclerView.setAdapter(new TokenAdapter(tokens));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // contains uses String.equals, so only an exact match shows the message; otherwise the
        // message view is removed with GONE.
        if(tokens.contains(deviceToken)){
            messageText.setText("Device token on server!");
        }else{
            messageText.setVisibility(View.GONE);
        }

        return view;
    }

    private class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder>{

        private ArrayList<String> items;

        public TokenAdapter(ArrayList<String> tokens){
            this.items = tokens;
        }

        @Override
        public void onBindViewHolder(TokenViewHolder tokenViewHolder, int i) {
            String token = items.get(i);

            // token.equals(deviceToken) is false when deviceToken is null. The else branch
            // restores the original colour, because a recycled holder may still be green from an
            // earlier row.
            if(token.equals(deviceToken)) {
                tokenViewHolder.textView.setTextColor(getResources().getColor(R.color.lightGreen));
            } else {
                tokenViewHolder.textView.setTextColor(tokenViewHolder.defaultColor);
            }

            tokenViewHolder.textView.setText(token);
        }

        @Override
        public TokenViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.simple_string_cell, viewGroup, false);
            return new TokenViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class TokenViewHolder extends RecyclerView.ViewHolder{

            public TextView textView;
            private int defaultColor;

            public TokenViewHolder(View view){
                super(view);
                textView = (TextView) view.findViewById(R.id.textView);
                // Captured at construction, before any bind changes the colour, so the else branch
                // in onBindViewHolder can restore the layout's own colour.
                defaultColor = textView.getCurrentTextColor();
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTokens(ArrayList<String> tokens) {
        this.tokens = tokens;
    }
}
