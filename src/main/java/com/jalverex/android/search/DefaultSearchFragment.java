/*
 * Gives a search fragment the default title-only list adapter, with the subclass as title
 * callback; the delegate argument is ignored and the fragment itself is passed.
 */
package com.jalverex.android.search;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.ArrayList;

public abstract class DefaultSearchFragment<T> extends SearchFragment<T> implements DefaultDataAdapter.DefaultSearchCallback<T> {
    @Override
    protected DataAdapter<T> getDataAdapter(ViewHolderItemClickListener<T> delegate, ArrayList<T> items) {
        return new DefaultDataAdapter<>(this, items);
    }

}
