/*
 * Base RecyclerView adapter for a list of items that is placed after mOffset leading rows.
 * Subtracting the offset from a holder's adapter position gives its index in mData. getItemCount
 * counts mData alone, so the leading rows are not included in it.
 */
package uk.co.obsania.solacelivetracking.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class NestedRecyclerViewAdapter<T,X extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<X> {

    protected List<T> mData;

    protected int mOffset = 0;

    public NestedRecyclerViewAdapter(List<T> data, int offset) {
        if (offset < 0) {
            // A negative offset is rejected, so no holder position can be shifted past the start
            // of the data.
            throw new IllegalArgumentException("Offset must always be >= 0");
        }
        mData = data;
        mOffset = offset;
    }

    public NestedRecyclerViewAdapter(List<T> data) {
        this(data, 0);
    }

    /**
     * Returns the holder's adapter position with the offset factored out.
     */
    public int getAdapterPosition(RecyclerView.ViewHolder viewHolder) {
        // For example, with offset 2 a holder at adapter position 5 maps to mData index 3; an
        // unbound holder reports NO_POSITION (-1) and maps to a negative index.
        return viewHolder.getAdapterPosition() - mOffset;
    }

    public T getDataForHolder(RecyclerView.ViewHolder viewHolder) {
        return mData.get(getAdapterPosition(viewHolder));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    
}
