// Stand-in for the Google Places SDK's autocomplete screen: the user types a place name, the
// device's Geocoder looks it up, and the chosen match goes back as a Place (name, address, lat/lng).
// With no match nothing can be chosen; back cancels. Declared in the app's manifest.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private String lastQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });

        emptyView = new TextView(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(matches.get(position)));

        root.addView(query);
        root.addView(emptyView);
        root.addView(list);
        setContentView(root);
    }

    private void search(String text) {
        lastQuery = text;
        matches.clear();
        adapter.clear();
        if (!Geocoder.isPresent()) {
            finishWithError("No geocoder on this device");
            return;
        }
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 5);
            if (found != null) {
                for (Address address : found) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        matches.add(address);
                        adapter.add(label(address, text));
                    }
                }
            }
            emptyView.setText(matches.isEmpty() ? "No places found" : "");
        } catch (IOException e) {
            finishWithError(e.getMessage());
        }
    }

    private static String label(Address address, String fallback) {
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : fallback;
    }

    private void choose(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        Place place = new Place(null, label(address, lastQuery), line, new LatLng(address.getLatitude(), address.getLongitude()));
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private void finishWithError(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, message)));
        finish();
    }
}
