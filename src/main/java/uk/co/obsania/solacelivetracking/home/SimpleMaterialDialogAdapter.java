/*
 * Shows a fixed array of title and color items as a RecyclerView list of plain TextViews built in
 * code, and reports taps by position to an optional callback.
 */
package uk.co.obsania.solacelivetracking.home;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.util.Utilities;

public class SimpleMaterialDialogAdapter extends RecyclerView.Adapter<SimpleMaterialDialogAdapter.ViewHolder> {

    public interface ItemCallback {
        void onItemClicked(int position);
    }

    private final SimpleMaterialDialogItem[] items;
    private ItemCallback callback;

    public SimpleMaterialDialogAdapter(SimpleMaterialDialogItem[] items) {
        this.items = items;
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind reapplies color, text, 18sp size and 20dp horizontal by 12dp vertical padding,
        // since holders are recycled between positions.
        SimpleMaterialDialogItem item = items[position];

        TextView view = holder.textView;
        view.setTextColor(item.color);
        view.setText(item.title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padY = (int) Utilities.dpToPx(view.getContext(), 12);
        int padX = (int) Utilities.dpToPx(view.getContext(), 20);
        view.setPadding(padX, padY, padX, padY);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Holds the adapter rather than the callback, so a callback set with setCallback after binding
     * is still used; with none set, taps are ignored.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleMaterialDialogAdapter adapter;
        private TextView textView;

        public ViewHolder(View v, SimpleMaterialDialogAdapter adapter) {
            super(v);
            this.adapter = adapter;
            this.textView = (TextView) v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (adapter.callback != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while an item is being
                // removed, so receivers may get that value.
                adapter.callback.onItemClicked(getAdapterPosition());
            }
        }
    }
}
