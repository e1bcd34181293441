/*
 * Single-method callback told which Media item has started downloading.
 */
package uk.co.obsania.solacelivetracking.util;

import uk.co.obsania.solacelivetracking.model.Media;

public interface MediaDownloadCallback {
    void onDownloadStart(Media media);
}
