/*
 * A final class with no fields or methods; only the default constructor exists for it.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelPlaceholder {

}
