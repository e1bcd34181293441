package com.jalverex.android.tableviewV2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a header, footer or cell of a TableViewAdapter. A click on the item view is passed to
 * the adapter with the holder's current position, and from there to the table's delegate.
 */
public abstract class TableViewHolder extends RecyclerView.ViewHolder {

    public TableViewHolder(View itemView, TableViewAdapter adapter) {
        super(itemView);

        itemView.setOnClickListener(view -> {
            int position = getAdapterPosition();
            // A holder that is being removed reports NO_POSITION and is ignored.
            if (position != RecyclerView.NO_POSITION) {
                adapter.tableViewHolderClicked(this, position);
            }
        });
    }
}
