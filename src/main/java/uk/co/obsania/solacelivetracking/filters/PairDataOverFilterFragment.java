package uk.co.obsania.solacelivetracking.filters;

import java.util.ArrayList;

/**
 * Exposes filter results as a list of string lists.
 */
public interface PairDataOverFilterFragment {
    ArrayList<ArrayList<String>> getData();
}
