/*
 * Shows a fixed grouped list of string titles in which at most one row carries a tick and a tinted
 * background. The titles, optional header and footer texts and the first selection come from
 * newInstance's argument bundle and are read and checked in onCreate. Tapping a row stores its
 * position and reloads the table. The selection survives saved state and is reported to the host,
 * which must implement SelectionListener, whenever the fragment pauses.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.R;

public class TickPickerFragment extends GroupedTableFragment {

    /**
     * With eight hex digits parseColor reads alpha first, so the 0x33 alpha (51 of 255, about 20%)
     * gives only a faint tint.
     */
    private static final int selectedColor = Color.parseColor("#3391DC5A");

    /**
     * Indexed as titles[section][row], so the array lengths set the section and row counts.
     */
    private String[][] titles = null;
    private String[] headerTitles = null;
    private String[] footerTitles = null;
    protected TablePosition selectedIndexPath = null;
    private SelectionListener listener = null;

    private LayoutInflater inflater = null;
    /**
     * Created on first use and then cached; it needs a non-null context, so call it only while the
     * fragment is attached.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        return inflater;
    }

    /**
     * A null selectedIndexPath means no row starts ticked. Header and footer arrays may be null,
     * but when given they must have one entry per section or onCreate throws.
     */
    public static TickPickerFragment newInstance(String[][] titleList,
                                                 String[] headerTitles,
                                                 String[] footerTitles,
                                                 TablePosition selectedIndexPath) {
        TickPickerFragment fragment = new TickPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("titles", titleList);
        args.putStringArray("headerTitles", headerTitles);
        args.putStringArray("footerTitles", footerTitles);
        args.putParcelable("selectedIndexPath", selectedIndexPath);
        fragment.setArguments(args);
        return fragment;
    }

    private String titleAt(TablePosition indexPath) {
        // An out-of-range section or row throws ArrayIndexOutOfBoundsException.
        return titles[indexPath.section][indexPath.row];
    }

    @Override
    public int getSectionCount() {
        return titles.length;
    }

    @Override
    public int getRowCount(int section) {
        return titles[section].length;
    }

    @Override
    public View getCellView(int section, int row, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = getInflater().inflate(R.layout.tick_cell, parent, false);
        ConstraintLayout parentLayout = view.findViewById(R.id.parent);
        TextView textView = view.findViewById(R.id.textView);
        ImageView imageView = view.findViewById(R.id.imageView);

        TablePosition indexPath = new TablePosition(section, row);

        String title = titleAt(indexPath);
        textView.setText(title);

        // If the selection is (1, 2), only the cell at section 1, row 2 shows the tick and the
        // tint; every other cell is reset to an invisible tick on white.
        if (selectedIndexPath != null && selectedIndexPath.equals(indexPath)) {
            imageView.setVisibility(View.VISIBLE);
            parentLayout.setBackgroundColor(selectedColor);

            Drawable drawable = imageView.getDrawable();
            // An animated tick drawable restarts each time the selected cell is built.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so the text stays in the same
            // place on every row.
            imageView.setVisibility(View.INVISIBLE);
            parentLayout.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public String getSectionTitle(int section) {
        // onCreate has matched the lengths, so any valid section index is in range here.
        return headerTitles != null ? headerTitles[section] : null;
    }

    @Override
    public String getDetailText(int section) {
        return footerTitles != null ? footerTitles[section] : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException when the host does not implement SelectionListener.
        listener = (SelectionListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            titles = (String[][]) args.getSerializable("titles");
            headerTitles = args.getStringArray("headerTitles");
            footerTitles = args.getStringArray("footerTitles");
            selectedIndexPath = args.getParcelable("selectedIndexPath");
        }
        // Saved state is read after the arguments, so a selection made before recreation replaces
        // the first one.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedIndexPath")) {
            selectedIndexPath = savedInstanceState.getParcelable("selectedIndexPath");
        }

        // Checked only after both sources have been read, so a missing titles argument fails on
        // creation instead of at first draw.
        if (titles == null)
            throw new IllegalStateException("Must provide titles for arg titles");

        if (headerTitles != null && headerTitles.length != titles.length)
            throw new IllegalStateException("Header titles must have the same length as titles length");

        if (footerTitles != null && footerTitles.length != titles.length)
            throw new IllegalStateException("Footer titles must have the same length as titles length");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so that onCreate can restore it on recreation.
        outState.putParcelable("selectedIndexPath", selectedIndexPath);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Report the current selection back to the attached listener.
        if (listener != null) {
            // Passes null when no row has been selected.
            listener.onIndexPathSelected(selectedIndexPath);
        }
    }

    public interface SelectionListener {
        void onIndexPathSelected(TablePosition indexPath);
    }

    @Override
    public void onRowSelected(View view, int section, int row) {
        // Replaces any earlier selection; the reload builds the rows again against the new
        // position, which moves the tick.
        selectedIndexPath = new TablePosition(section, row);
        tableView.reloadData();
    }

}
