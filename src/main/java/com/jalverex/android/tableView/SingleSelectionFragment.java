package com.jalverex.android.tableView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.R;

/**
 * A table view is shown with checkmarks. Allows the user to select only one checkmark at a time
 */
public class SingleSelectionFragment extends GroupedTableViewFragment {
    /**
     * A 2D array of strings which indicate the titles of each cell in the table. The first dimension is the section,
     * the second is the row
     */
    public static final String TITLES_ARG = "titles";

    /**
     * A string array which indicates what title for a section header should be shown
     */
    public static final String HEADER_TITLES_ARG = "headerTitles";

    /**
     * A string array which indicates what title for a section footer should be shown
     */
    public static final String FOOTER_TITLES_ARG = "footerTitles";

    /**
     * Optionally sets the initial selected index path. Leave out this argument, or set to null if you do not want to
     * prime the table with an initial selected index path
     */
    public static final String SELECTED_INDEX_PATH_ARG = "selectedIndexPath";

    /**
     * Same green as MultiSelectedFragment, with alpha 0x33 instead of 0x11.
     */
    private final static int SELECTED_COLOUR = Color.parseColor("#3391DC5A");

    private String[][] titles = null;
    private String[] headerTitles = null;
    private String[] footerTitles = null;
    /**
     * Null means no row is selected. Protected so subclasses can read or preset it.
     */
    protected IndexPath selectedIndexPath = null;

    private SingleSelectedFragmentCallback mCallback = null;
    private LayoutInflater inflater = null; // Set in get method when first needed

    /**
     * Titles are required. Header and footer titles may be null, but when present they need one
     * entry per section.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stored as Serializable because Bundle has no putter for a 2D string array.
            titles = (String[][]) args.getSerializable(TITLES_ARG);
            headerTitles = args.getStringArray(HEADER_TITLES_ARG);
            footerTitles = args.getStringArray(FOOTER_TITLES_ARG);
            // Null when the argument was left out or put as null.
            selectedIndexPath = args.getParcelable(SELECTED_INDEX_PATH_ARG);
        }
        if (titles == null) {
            throw new IllegalStateException("Must provide titles for arg " + TITLES_ARG);
        }
        if (headerTitles != null && headerTitles.length != titles.length)
            throw new IllegalStateException("Header titles must have the same length as titles length");
        if (footerTitles != null && footerTitles.length != titles.length)
            throw new IllegalStateException("Footer titles must have the same length as titles length");
    }

    /**
     * Creates a new instance of a SingleSelectionFragment
     *
     * @param titles             A 2D array of strings which indicate the titles of each cell in the table. The first dimension is the section, the second is the row
     * @param headerTitles       A string array which indicates what title for a section header should be shown - may be null
     * @param footerTitles       A string array which indicates what title for a section footer should be shown - may be null
     * @param selectedIndexPath  Optionally sets the initial selected index path. Set null if you do not want to
     *                           prime the table with an initial selected index path
     */
    public static SingleSelectionFragment newInstance(String[][] titles, String[] headerTitles, String[] footerTitles, IndexPath selectedIndexPath) {
        // Arguments travel in a Bundle so they are restored if the framework recreates the
        // fragment. They are read back in onCreate.
        SingleSelectionFragment fragment = new SingleSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(TITLES_ARG, titles);
        args.putStringArray(HEADER_TITLES_ARG, headerTitles);
        args.putStringArray(FOOTER_TITLES_ARG, footerTitles);
        args.putParcelable(SELECTED_INDEX_PATH_ARG, selectedIndexPath);
        fragment.setArguments(args);
        return fragment;
    }

    private String titleForIndexPath(IndexPath indexPath) {
        return titles[indexPath.section][indexPath.row];
    }


    @Override
    public void didSelectCell(View view, int section, int row) {
        // Reloading redraws every cell, which clears the tick from the previously selected row.
        // Tapping the selected row again keeps it selected.
        selectedIndexPath = new IndexPath(section, row);
        tableView.reloadData();
    }

    @Override
    public int numberOfRowsInSection(int i) {
        return titles[i].length;
    }

    @Override
    public int numberOfSections() {
        return titles.length;
    }

    @Override
    public String titleForSectionHeader(int i) {
        // Returns a null title when no header titles were supplied.
        return headerTitles != null ? headerTitles[i] : null;

    }

    @Override
    public String titleForSectionFooter(int i) {
        return footerTitles != null ? footerTitles[i] : null;
    }

    @Override
    public View viewForCell(int section, int row, View oldConvertView, ViewGroup parent) {
        LayoutInflater inflater = getInflater();
        // A fresh view is inflated on every call; oldConvertView is not reused.
        View view = inflater.inflate(R.layout.tick_cell, parent, false);
        ConstraintLayout constraintLayout = view.findViewById(com.google.android.material.R.id.parent);
        TextView textView = view.findViewById(R.id.textView);
        ImageView tickView = view.findViewById(R.id.imageView);
        IndexPath indexPath = new IndexPath(section, row);
        textView.setText(titleForIndexPath(indexPath));
        if (selectedIndexPath != null && selectedIndexPath.equals(indexPath)) {
            tickView.setVisibility(View.VISIBLE);
            constraintLayout.setBackgroundColor(SELECTED_COLOUR);
            // The tick animation restarts whenever the selected cell is rebuilt, including on
            // every reloadData.
            Drawable drawable = tickView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            tickView.setVisibility(View.INVISIBLE);
            constraintLayout.setBackgroundColor(Color.WHITE);
        }
        return view;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) inflater = LayoutInflater.from(getContext());
        return inflater;
    }

    /**
     * The selection is reported to the host only here. It is null if nothing was chosen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCallback != null) {
            mCallback.determinedSelectedIndexPath(selectedIndexPath);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement
        // SingleSelectedFragmentCallback.
        mCallback = (SingleSelectedFragmentCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detach.
        mCallback = null;
    }

    public interface SingleSelectedFragmentCallback {
        void determinedSelectedIndexPath(IndexPath selectedIndexPath);
    }
}
