package com.jalverex.android.recyclerView;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base adapter over a list of items. Subclasses implement the three-argument onBindViewHolder,
 * which receives the item for the position.
 */
public abstract class DataAdapter<T> extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so outside changes need the usual notify calls.
     */
    protected final List<T> mData;
    protected ViewHolderItemClickListener<T> mItemClickListener;

    /**
     * @param callback item click listener
     * @param data     items shown by the adapter
     */
    public DataAdapter(ViewHolderItemClickListener<T> callback, List<T> data) {
        this.mData = data;
        this.mItemClickListener = callback;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void onItemClicked(View view, int adapterPosition) {
        // With no listener set, clicks are ignored.
        if (mItemClickListener != null)
            mItemClickListener.onViewHolderItemClicked(view, itemForPosition(adapterPosition));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        onBindViewHolder(holder, position, itemForPosition(position));
    }

    protected T itemForPosition(int position) {
        return mData.get(position);
    }

    protected abstract void onBindViewHolder(ViewHolder holder, int position, T item);

//region CLASSES
    /**
     * Class, which extends ViewHolder Pattern. Has got a reference
     * to the parent adapter, which it notifies about the onItemClickedEvent.
     *
     * Notifier -- holders
     * Listener -- parent adapter
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DataAdapter mAdapter;

        /**
         * @param itemView one card
         * @param adapter  reference to the parent adapter, which then handles the
         *                 "onItemClickedEvent".
         */
        public ViewHolder(View itemView, DataAdapter adapter) {
            super(itemView);

            // The selectable background is applied only when the layout gave none, so a background
            // defined in the layout is kept.
            if(itemView.getBackground() == null) {
                Context context = itemView.getContext();
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                        outValue, true);
                itemView.setBackgroundResource(outValue.resourceId);
            }

            this.mAdapter = adapter;

            // The holder handles its own clicks and forwards them to the adapter.
            itemView.setOnClickListener(this);
        }

        /**
         * Forwards the click to the parent adapter.
         *
         * @param v card view
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mAdapter != null && position != RecyclerView.NO_POSITION)
                mAdapter.onItemClicked(v, position);
        }
    }
//endregion

//region GETTERS AND SETTERS

    /**
     * SETTER for a {@link ViewHolderItemClickListener}.
     *
     * @param itemClickListener listener to handle clicks onto the adapter's items
     */
    public void setItemClickListener(ViewHolderItemClickListener<T> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
//endregion
}
