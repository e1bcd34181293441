/*
 * Draws each row as a tick cell: the item text, a tick image shown only when the row is checked,
 * and a tinted background for checked rows. Subclasses decide what text a row shows and whether it
 * is checked. bindCell applies that either to a new cell or to a tapped cell being refreshed.
 */
package app.picker;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.R;

public abstract class SelectableListFragment extends GroupedTableFragment {

  private final static int SELECTED_COLOR = Color.parseColor("#1191DC5A");

  protected abstract String getItemText(int section, int row);
  protected abstract boolean isChecked(int section, int row);

  @Override
  public View getCellView(int section, int row, View convertView, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // A fresh cell is inflated for every row, and convertView is not reused.
    View cellView = inflater.inflate(R.layout.tick_cell, parent, false);
    bindCell (cellView, section, row, false);
    return cellView;
  }

  protected void bindCell(View cellView, int section, int row, boolean imageViewAnimate) {
    ConstraintLayout sectionNameview = cellView.findViewById(R.id.parent);

    TextView textView = cellView.findViewById(R.id.textView);
    ImageView imageView = cellView.findViewById(R.id.imageView);

    TablePosition tablePosition = new TablePosition(section, row);
    textView.setText(getItemText(section, row));

    if (isChecked(section, row)) {
      imageView.setVisibility(View.VISIBLE);
      sectionNameview.setBackgroundColor(SELECTED_COLOR);

      // Only taps animate the tick; rows built by getCellView pass false and show it still.
      if (imageViewAnimate) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
          ((Animatable) drawable).start();
        }
      }

    } else {
      // INVISIBLE, unlike GONE, keeps the tick's space in the layout.
      imageView.setVisibility(View.INVISIBLE);
      sectionNameview.setBackgroundColor(Color.WHITE);
    }
  }
}
