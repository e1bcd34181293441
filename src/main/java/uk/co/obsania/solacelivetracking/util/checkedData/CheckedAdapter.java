/*
 * Shows a list of item and flag pairs as rows with an icon, a title and a switch. Each toggle is
 * written straight back into the list the caller passed in, so the caller reads selections from
 * its own list. The list is held by reference, not copied, and rows are bound from it by position.
 */
package uk.co.obsania.solacelivetracking.util.checkedData;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class CheckedAdapter<X extends CheckedModel> extends RecyclerView.Adapter<CheckedAdapter.ViewHolder> {
    public List<CheckedObject<X>> data = new ArrayList<>();

    public CheckedAdapter(List<CheckedObject<X>> data) { this.data = data; }

    public void setData(List<CheckedObject<X>> data) {
        // Compares by identity, so passing the list already held does nothing; changes made inside
        // that list need a separate notifyDataSetChanged call.
        if (this.data != data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.checked_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckedObject<X> object = data.get(position);
        String title = object.x.getTitle();
        Drawable drawable = object.x.getDrawable(holder.constraintLayout.getContext());

        if (title == null) { title = ""; }
        // A recycled holder still carries the listener from its earlier binding; removing it first
        // stops the setChecked below from running that old callback.
        holder.cellSwitch.setOnCheckedChangeListener(null);
        // y is unboxed here, so every pair must hold a non-null flag before its row is bound.
        holder.cellSwitch.setChecked(object.y);
        holder.textView.setText(title);
        if (drawable == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows without an icon line up
            // with rows that have one.
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(drawable);
        }
        holder.cellSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The position is read when the event fires, not taken from position, because rows can
            // move after binding; NO_POSITION means there is no current row, and the change is
            // dropped.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                data.get(adapterPosition).y = compoundButton.isChecked();
            }
        });
        // A tap anywhere on the row flips the stored flag and then the switch. The switch listener
        // then writes the same value again, e.g. false becomes true in the list and the switch
        // reports true.
        holder.constraintLayout.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            CheckedObject<X> checkedObject = data.get(adapterPosition);
            checkedObject.y = !checkedObject.y;
            holder.cellSwitch.setChecked(checkedObject.y);
        });
    }

    @Override
    public int getItemCount() { return data.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout constraintLayout;
        public ImageView imageView;
        public TextView textView;
        public Switch cellSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = (ConstraintLayout) itemView;
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            cellSwitch = itemView.findViewById(R.id.cellSwitch);
        }

    }
}
