/*
 * Defines a final class with no fields or methods besides its implicit default constructor.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelHolder {

}
