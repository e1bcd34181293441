/*
 * Bridges a RecyclerView to a RecyclerViewFragment, forwarding row creation and binding to the
 * fragment's abstract hooks and taking the item count from the fragment's current data list.
 */
package uk.co.obsania.solacelivetracking.faq;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewFragmentAdapter<T extends Parcelable, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    //Instance Fields
    private RecyclerViewFragment<T, S> fragment;
    //Instance Fields End

    //Initialization
    public RecyclerViewFragmentAdapter(RecyclerViewFragment<T, S> fragment) {
        //Init Fields
        this.fragment = fragment;
    }
    //Initialization End

    //Other
    @Override public S onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.fragment.onCreateViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(S holder, int position) {
        this.fragment.onBindViewHolder(holder, position);
    }

    @Override public int getItemCount() {
        // The list is fetched on every call, so a list swapped in by setData is counted at once.
        return this.fragment.getData().size();
    }
    //Other
}
