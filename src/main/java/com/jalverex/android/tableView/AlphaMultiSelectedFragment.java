/*
 * Groups the elements of selectableData into sections keyed by each title's first character, with
 * sorted keys. It maps section and row back to an element so a table can show and toggle
 * selection. onCreate rebuilds map and letters, and every lookup goes through letters and then
 * map.
 */
package com.jalverex.android.tableView;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class AlphaMultiSelectedFragment<T> extends MultiSelectedFragment {
    protected HashMap<String, ArrayList<T>> map;
    protected String[]letters;
    public abstract List<T> selectableData();
    public abstract String titleForElement(T e);
    public abstract boolean isElementSelected(T e);
    protected abstract void setElementSelected(T e, boolean selected);

    public AlphaMultiSelectedFragment() {
        map = new HashMap<>();
    }

    public String titleForSectionFooter(int section) { return null; }

    protected void buildMap() {
        map = new HashMap<>();
        for (T e: selectableData()) {
            // Elements with an empty title belong to no section, since they have no first
            // character to key on.
            if (titleForElement(e).isEmpty()) {
                continue;
            }
            // The key is case-sensitive. For example, Banana, Berry and apple give the keys B and
            // a, so apple and Apple would land in separate sections.
            String key = titleForElement(e).substring(0,1);
            ArrayList<T> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(e);
        }
        letters  = map.keySet().toArray(new String[0]);
        // Natural String order puts upper case first, so the keys above sort as B, then a.
        Arrays.sort(letters);
    }

    protected T elementForIndexPath(int section, int row) {
        return map.get(letters[section]).get(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so map and letters already exist when the superclass's
        // onCreate runs.
        buildMap();
        super.onCreate(savedInstanceState);
    }

    protected boolean isIndexPathSelected(int section, int row) {
        return isElementSelected(map.get(letters[section]).get(row));
    }
    public int numberOfRowsInSection(int section){
        ArrayList<T>array=map.get(letters[section]);
        return array.size();}
    public int numberOfSections(){return letters.length;}
    public String titleForSectionHeader(int section) { return letters[section]; }
    protected String titleForRowInSection(int section, int row) { return titleForElement(map.get(letters[section]).get(row)); }

    /**
     * Flips the tapped element's selection, then passes the same cell to redrawView.
     */
    public void didSelectCell(View v, int section, int row) {
        T element = elementForIndexPath(section, row);
        setElementSelected(element, !isElementSelected(element));
        redrawView(v, section, row, true);
    }
}
