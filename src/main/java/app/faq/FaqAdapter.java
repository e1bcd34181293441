/*
 * A BaseListFragment for Faq items rather than a RecyclerView adapter. Each Faq title is shown as
 * a centred TextView row in the inherited vertical list, and taps are passed to an optional
 * OnFaqClickListener.
 */
package app.faq;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FaqAdapter extends BaseListFragment<Faq, FaqAdapter.FaqViewHolder> {

    private OnFaqClickListener listener = null;

    /**
     * The Faq is looked up from the holder's current adapter position when the tap happens. A tap
     * is dropped when there is no listener or the position is NO_POSITION.
     */
    private void onItemClicked(FaqViewHolder viewHolder, View view) {
        if (listener != null) {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onFaqClicked(items.get(position));
            }
        }
    }

    /**
     * The items travel in the arguments Bundle and are read back in BaseListFragment.onCreate.
     */
    public static FaqAdapter newInstance(ArrayList<Faq> data) {
        return BaseListFragment.withItems(new FaqAdapter(), data);
    }

    @Override
    public void bindItem(FaqViewHolder holder, int position) {
        Faq item = items.get(position);
        TextView textView = holder.textView;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setText(item.getTitle());

        // Set on each bind because holders are recycled between rows.
        holder.itemView.setOnClickListener((view)-> onItemClicked(holder, view));
    }

    @Override
    public FaqViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = new TextView(parent.getContext());
        return new FaqViewHolder(view);
    }

    public void setListener(OnFaqClickListener listener) {
        this.listener = listener;
    }

    public interface OnFaqClickListener {
        void onFaqClicked(Faq faq);
    }

    public static class FaqViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

}
