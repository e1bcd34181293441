/*
 * Alphabetical multi-select list of countries with a search filter, where each country's selected
 * state is read from and written to y. originalCheckedRealmCountries holds the full list and
 * checkedRealmCountries the subset currently shown. Both hold the same CheckedObject instances, so
 * selecting in a filtered view changes the caller's objects. The list comes from the constructor
 * or, after recreation, from the host's CountryListDelegate.
 */
package uk.co.obsania.solacelivetracking.countryRegion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalverex.android.tableView.AlphaMultiSelectedFragmentV2;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class CountryListFragment extends AlphaMultiSelectedFragmentV2<CheckedObject<RealmCountry>> implements TextWatcher {

    // data
    private List<CheckedObject<RealmCountry>> originalCheckedRealmCountries;
    private List<CheckedObject<RealmCountry>> checkedRealmCountries;

    // Communication
    private CountryListDelegate delegate;

    public CountryListFragment() {
        super();
    }

    public CountryListFragment(List<CheckedObject<RealmCountry>> checkedRealmCountries) {
        super();
        this.originalCheckedRealmCountries   = checkedRealmCountries;
        // Shallow copy: a separate list that filtering can replace, holding the same wrapper
        // objects.
        this.checkedRealmCountries           = new ArrayList<>(this.originalCheckedRealmCountries);
    }

    public static CountryListFragment newInstance(List<CheckedObject<RealmCountry>> checkedRealmCountries) {
        return new CountryListFragment(checkedRealmCountries);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof CountryListDelegate) {
            this.delegate = (CountryListDelegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        delegate = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Filled before super.onCreate, so the lists exist when the superclass's onCreate runs.
        // The delegate must be set by then, which onAttach does when the host implements
        // CountryListDelegate.
        if(originalCheckedRealmCountries == null) {
            originalCheckedRealmCountries = delegate.getCheckedCountries();
            checkedRealmCountries = new ArrayList<>(originalCheckedRealmCountries);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Registers this fragment for the search text only after the base view has been created.
        setTextWatcher(this);

        return view;
    }

    @Override
    protected void setElementSelected(CheckedObject<RealmCountry> element, boolean isSelected) {
        element.y = isSelected;
    }

    @Override
    public List<CheckedObject<RealmCountry>> selectableData() {
        return checkedRealmCountries;
    }

    @Override
    public boolean isElementSelected(CheckedObject<RealmCountry> element) {
        return element.y;
    }

    @Override
    public String titleForElement(CheckedObject<RealmCountry> element) {
        return element.x.getCountryName();
    }

    //
    // TextWatcher methods
    //

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rebuilt from the full list on every change, so deleting characters widens the result
        // again. The match is case-sensitive: "ran" keeps France but "fra" does not, and empty
        // text keeps every country.
        checkedRealmCountries = new ArrayList<>();

        for(CheckedObject<RealmCountry> c : originalCheckedRealmCountries) {
            if(c.x.getCountryName().contains(s)) {
                checkedRealmCountries.add(c);
            }
        }
        buildMap();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    public interface CountryListDelegate {
        List<CheckedObject<RealmCountry>> getCheckedCountries();
    }
}
