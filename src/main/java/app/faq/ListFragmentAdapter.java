/*
 * RecyclerView adapter that holds no data of its own and hands counting, view creation and binding
 * to its owning BaseListFragment.
 */
package app.faq;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListFragmentAdapter<T extends Parcelable, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private BaseListFragment<T, S> fragment;

    public ListFragmentAdapter(BaseListFragment<T, S> fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Calls getItems on each count instead of caching the list, so the count always reflects
        // the fragment's current items field.
        return fragment.getItems().size();
    }

    @Override
    public void onBindViewHolder(@NonNull S holder, int position) {
        fragment.bindItem(holder, position);
    }

    @NonNull
    @Override
    public S onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return fragment.createViewHolder(parent, viewType);
    }
}
