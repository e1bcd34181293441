/*
 * Empty final class: there is nothing to call but its implicit no-argument constructor.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelMarker {

}
