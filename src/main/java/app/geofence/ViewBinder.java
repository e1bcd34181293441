/*
 * A contract for filling a given View from one item of type T.
 */
package app.geofence;

import android.view.View;

public interface ViewBinder<T> {
    void bind(View view, T item);
}
