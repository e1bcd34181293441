package com.jalverex.android.recyclerView;

import android.view.View;

/**
 * Receives the clicked item view together with the item at its adapter position.
 */
public interface ViewHolderItemClickListener<T> {

    /**
     * Called when an item of a {@link DataAdapter} is clicked.
     *
     * @param view view of the clicked item {@link View}
     * @param item the clicked item
     */
    void onViewHolderItemClicked(View view, T item);
}
