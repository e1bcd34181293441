package uk.co.obsania.solacelivetracking.util;

import android.view.View;

/**
 * An interface to handle when an {@link android.support.v7.widget.RecyclerView.ViewHolder} has been clicked.
 */
public interface ViewHolderOnClickDelegate<T> {
    /**
     * Receives the clicked view and the item bound to its ViewHolder.
     */
    void onItemViewClicked(View view, T clickedObject);
}
