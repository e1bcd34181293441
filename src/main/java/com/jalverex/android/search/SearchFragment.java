/*
 * Runs a search screen: a text field whose every edit triggers onSearch, a RecyclerView over
 * mItems, a cancel button and a status area with a progress bar and message text. The host context
 * must implement SearchFragmentDelegate, because it is cast on attach and again when the adapter
 * is built. Subclasses supply the adapter and fill mItems by overriding onSearch.
 * notifyItemsUpdated then refreshes the list, and updateUI picks the empty-query, no-results or
 * results state. The keyboard is shown on resume and hidden on pause.
 */
package com.jalverex.android.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

public abstract class SearchFragment<T> extends Fragment implements TextWatcher {
    public interface SearchFragmentDelegate<T> extends ViewHolderItemClickListener<T> {
        void onCancelButtonClicked(View v);
    }

    /**
     * Created once in the constructor and handed to the adapter in onCreateView; updateUI reads
     * its size to tell no-results from results.
     */
    protected ArrayList<T> mItems;
    /**
     * Latest query text, set in onTextChanged; it starts empty so the status texts have a value
     * before any typing.
     */
    protected String mSearch = "";
    protected SearchFragmentDelegate<T> mSearchDelegate;
    protected Toolbar mToolbar;
    protected RecyclerView mRecyclerView;
    protected SearchView mSearchView;
    protected Button mCancelButton;
    protected ConstraintLayout mContentLayout;
    protected ProgressBar mProgressBar;
    protected TextView mTextView;
    protected DataAdapter<T> mAdapter;

    public SearchFragment() {
        mItems = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException here if the host does not implement SearchFragmentDelegate;
        // onDetach clears the reference again.
        mSearchDelegate = (SearchFragmentDelegate<T>) context;
    }

    @Override
    public void onDetach() {
        mSearchDelegate = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run before anything below, since it fills every view field from the inflated
        // layout.
        connectIds(v);

        // The fragment listens to its own field, so each edit reaches onTextChanged and then
        // onSearch.
        mSearchView.addTextChangedListener(this);

        // The host context is cast to SearchFragmentDelegate here too, so it must implement that
        // interface.
        mAdapter = getDataAdapter((SearchFragmentDelegate) getContext(), mItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mCancelButton.setOnClickListener(this::cancelButtonClicked);

        mSearchView.setHint(getSearchHint());
        // Starts in the same state updateUI shows for an empty query: start text, no progress.
        mTextView.setText(getEmptySearchText());
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);

        return v;
    }

    private void connectIds(View v) {
        mToolbar = v.findViewById(R.id.toolbar);

        mRecyclerView = v.findViewById(R.id.recyclerView);
        mSearchView = v.findViewById(R.id.searchView);
        mCancelButton = v.findViewById(R.id.cancelButton);

        mContentLayout = v.findViewById(R.id.contentLayout);
        mProgressBar = v.findViewById(R.id.progressBar);
        mTextView = v.findViewById(R.id.textView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested first so the soft keyboard has the search field to attach to;
        // SHOW_IMPLICIT asks for it without forcing it.
        mSearchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only when some view has focus, because the window token comes
        // from that view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void cancelButtonClicked(View v) {
        // Passes the click straight to the host delegate, which decides what cancelling means.
        mSearchDelegate.onCancelButtonClicked(v);
    }

    /**
     * Subclasses build the list adapter over the given items; this is called on each onCreateView.
     */
    protected abstract DataAdapter<T> getDataAdapter(ViewHolderItemClickListener<T> delegate, ArrayList<T> items);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including clearing the field, starts a new search with the full current
        // text.
        mSearch = s.toString();
        onSearch(mSearch);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Subclasses call this after changing mItems; it refreshes the whole list and then the status
     * area.
     */
    protected void notifyItemsUpdated(String search) {
        mAdapter.notifyDataSetChanged();
        updateUI(search);
    }

    /**
     * The base version runs no search and only redraws with whatever mItems holds; subclasses
     * override it to fill mItems.
     */
    protected void onSearch(String search) {
        notifyItemsUpdated(search);
    }

    protected String getSearchHint() {
        return "Enter search here";
    }

    protected String getEmptySearchText() {
        return "Start your search in the field above";
    }

    protected String getNoResultsText() {
        // For example, a query of abc gives "No results found for search abc".
        return String.format("No results found for search %s", mSearch);
    }

    protected void onEmptySearchText() {
        mContentLayout.setVisibility(View.VISIBLE);
        mTextView.setText(getEmptySearchText());
    }

    protected void onNoResults() {
        mContentLayout.setVisibility(View.VISIBLE);
        mTextView.setText(getNoResultsText());
    }

    protected void onSearchComplete() {
        mContentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty query shows the start text whatever mItems holds. A non-empty query with zero items
     * shows the no-results text. Otherwise the message area is hidden.
     */
    protected void updateUI(String search) {
        if (search.isEmpty()) {
            onEmptySearchText();
        } else {
            if (mItems.size() == 0) {
                onNoResults();
            } else {
                onSearchComplete();
            }
        }
    }
}
