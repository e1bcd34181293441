/*
 * Shows Category items as a three-column grid of centred text cells, each with a question-mark
 * icon above its name, and passes taps to an optional OnCategoryClickListener. It reuses the
 * BaseListFragment layout and changes only the layout manager once the base view is built.
 */
package app.faq;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

public class CategoryFragment extends BaseListFragment<Category, CategoryFragment.CategoryViewHolder> {

    private OnCategoryClickListener listener = null;

    /**
     * Looks up the item when the tap happens, using the holder's current adapter position rather
     * than the position it was bound at. A tap is dropped when there is no listener or the
     * position is NO_POSITION, which marks a holder no longer tied to the adapter.
     */
    private void onItemClicked(CategoryViewHolder viewHolder, View view) {
        if (listener != null) {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onCategoryClicked(items.get(position));
            }
        }
    }

    public static CategoryFragment newInstance(ArrayList<Category> data) {
        return BaseListFragment.withItems(new CategoryFragment(), data);
    }

    @Override
    public void bindItem(CategoryViewHolder holder, int position) {
        Category item = items.get(position);
        TextView textView = holder.textView;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_question_mark), null, null);
        textView.setText(item.getName());

        // The listener is set again on each bind because holders are recycled. Capturing the
        // holder instead of the position leaves the lookup until the click.
        holder.itemView.setOnClickListener((view)-> onItemClicked(holder, view));
    }

    @Override
    public CategoryViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The plain TextView is the whole item view. CategoryViewHolder casts itemView back to
        // TextView, so any other view type here would throw ClassCastException.
        View view = new TextView(parent.getContext());
        return new CategoryViewHolder(view);
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which creates recyclerView with a linear layout manager;
        // 3 is the column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        return view;
    }

    public interface OnCategoryClickListener {
        void onCategoryClicked(Category category);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

}
