package app.ticks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;

/**
 * Shows each row's text with a tick beside the selected rows. The rows are kept by reference, so
 * after changing a row's selection the owner calls notifyDataSetChanged.
 */
public class TickCellAdapter extends ArrayAdapter<TableRow> {

    public TickCellAdapter(Context context, List<TableRow> rows) {
        super(context, 0, rows);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null
                ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.tick_cell, parent, false);
        TableRow row = getItem(position);

        ((TextView) view.findViewById(R.id.textView)).setText(row.getText());
        // INVISIBLE keeps the tick's space, so texts line up whether or not a row is selected.
        ((ImageView) view.findViewById(R.id.imageView)).setVisibility(row.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
