/*
 * Searchable list of countries, each paired with a checked flag, that narrows the shown items as
 * the search text changes. The full list comes from the constructor or, when absent, from the
 * attached CountriesProvider in onCreate; getItems shows filtered, which holds the same item
 * objects. onCreateView registers the fragment as its own TextWatcher, and each text change
 * rebuilds filtered by matching the country name, then rebuilds sections and reloads the table.
 * Toggling an item writes its flag in place, so the change is seen through both lists.
 */
package ui.countries;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.Country2;
import app.picker.SearchableSelectionFragment;
import items.CheckableItem;

import java.util.ArrayList;
import java.util.List;

public class CountrySearchFragment extends SearchableSelectionFragment<CheckableItem<Country2>> implements TextWatcher {
    public interface CountriesProvider {
        public List<CheckableItem<Country2>> getCountries();
    }

    private List<CheckableItem<Country2>> countries;

    private List<CheckableItem<Country2>> filtered;

    private CountriesProvider listener;

    public CountrySearchFragment() {
        super();
    }

    public CountrySearchFragment(List<CheckableItem<Country2>> countries) {
        this.countries = countries;
        this.filtered = new ArrayList<>(this.countries);
    }

    @Override
    public List<CheckableItem<Country2>> getItems() {
        return filtered;
    }

    @Override
    public boolean isItemSelected(CheckableItem<Country2> item) {
        return item.second.booleanValue();
    }

    @Override
    protected void setItemSelected(CheckableItem<Country2> item, boolean selected) {
        item.second = selected;
    }

    @Override
    public String getItemTitle(CheckableItem<Country2> item) {
        return item.first.getCountryName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With the no-argument constructor countries is null here, so listener must already be set
        // by onAttach; a host that does not implement CountriesProvider makes this throw
        // NullPointerException.
        if (countries == null) filtered = new ArrayList<>(countries = listener.getCountries());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        addSearchListener(this);
        return root;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filtered = new ArrayList<>();
        for (CheckableItem<Country2> iso : countries) {
            // Matching is a case-sensitive substring test: "fra" does not match "France", and an
            // empty query matches every country because every string contains the empty sequence.
            if (iso.first.getCountryName().contains(s)) {
                filtered.add(iso);
            }
        }
        buildSections();
        tableView.reloadData();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CountriesProvider) {
            listener = (CountriesProvider) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
