/*
 * Shows a fixed array of items, each with a title, a text colour and a drawable, as rows in a
 * dialog list, and reports taps by index. Each view holder keeps a reference to its adapter and
 * registers itself as its row's click listener. The callback is read from the adapter at tap time,
 * so setCallback may be called before or after rows are created.
 */
package uk.co.obsania.solacelivetracking.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;

public class DrawableMaterialDialogAdapter extends RecyclerView.Adapter<DrawableMaterialDialogAdapter.ViewHolder> {
    /**
     * The array is used as given; its length fixes the row count, and row i shows items[i].
     */
    private final DrawableMaterialDialogItem[] items;
    private ItemCallback callback;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView imageView;
        private DrawableMaterialDialogAdapter adapter;

        public ViewHolder(View itemView, DrawableMaterialDialogAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no callback, a tap is ignored; otherwise the holder's current adapter position
            // is passed on, which indexes the items array given to the constructor.
            if(adapter.callback != null) {
                adapter.callback.onItemClicked(getAdapterPosition());
            }
        }
    }

    public interface ItemCallback {
        void onItemClicked(int idx);
    }

    public DrawableMaterialDialogAdapter(DrawableMaterialDialogItem[] items) {
        this.items = items;
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.image_text_cell, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView, this);
        return viewHolder;    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Get the data model based on position
        DrawableMaterialDialogItem item = items[position];

        // Set item views based on your views and data model
        holder.textView.setTextColor(item.textColor);
        holder.textView.setText(item.title);

        // set the icon
        holder.imageView.setImageDrawable(item.drawable);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
