/*
 * Contract for building a cell view, possibly from convertView, and handling clicks on it.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface CellFactory {

    View inflate(LayoutInflater inflater, View convertView, ViewGroup parent);
    void onClick(View convertView);

}
