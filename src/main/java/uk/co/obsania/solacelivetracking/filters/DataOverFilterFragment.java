package uk.co.obsania.solacelivetracking.filters;

import java.util.ArrayList;

/**
 * Interface class for returning filter data from a filter fragment
 * <p>
 * The format of the return object is typically an ArrayList containing the selected IDs followed by the initially selected IDs.
 */
public interface DataOverFilterFragment {
    /* Data Structure:
     *  The idea of this data structure is to return a list of data that is grouped together into
     *  different categories. For example AlertFiltersFragment collects data from two
     *  different segments, categories and risks.  In this case the return is:
     *  Array.add -> Array(category_selected_ids)
     *  Array.add -> Array(category_initial_ids)
     *  Array.add -> Array(risk_selected_ids)
     *  Array.add -> Array(Risk_initial_ids)
     */
    ArrayList<ArrayList<String>> getData();
}
