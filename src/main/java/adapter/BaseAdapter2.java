package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import items.CheckableItem;
import items.IconItem;

import uk.co.obsania.solacelivetracking.R;

/**
 * Rows of icon, title and switch over checkable entries. Toggling a row, by its switch or by a
 * tap anywhere on it, writes the new state straight into the entry.
 */
public class BaseAdapter2<T extends IconItem> extends RecyclerView.Adapter<BaseAdapter2.BaseViewHolder>
{
	protected List<CheckableItem<T>> entries;

	public BaseAdapter2(List<CheckableItem<T>> entries)
	{
		this.entries = entries;
	}

	/**
	 * Shows another list, e.g. a filtered subset of the same entries.
	 */
	public void setEntries(List<CheckableItem<T>> entries)
	{
		this.entries = entries;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_cell_for_user_location, parent, false);
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position)
	{
		CheckableItem<T> entry = entries.get(position);

		holder.titleView.setText(entry.first.getTitle());
		holder.iconView.setImageDrawable(entry.first.getIcon(holder.itemView.getContext()));

		// The old listener is removed first, so setting the recycled switch does not write into
		// the entry this holder showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(Boolean.TRUE.equals(entry.second));
		holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> {
			int adapterPosition = holder.getAdapterPosition();
			if (adapterPosition != RecyclerView.NO_POSITION)
				entries.get(adapterPosition).second = isChecked;
		});
		holder.cellView.setOnClickListener(v -> holder.checkBox.toggle());
	}

	@Override
	public int getItemCount()
	{
		return entries.size();
	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder
	{
		public final View cellView;
		public final ImageView iconView;
		public final TextView titleView;
		public final CompoundButton checkBox;

		public BaseViewHolder(View itemView)
		{
			super(itemView);

			cellView = itemView;
			iconView = itemView.findViewById(R.id.imageView);
			titleView = itemView.findViewById(R.id.textView);
			checkBox = itemView.findViewById(R.id.cellSwitch);
		}
	}
}
