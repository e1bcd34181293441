/*
 * Declares an empty final class with no fields or methods.
 */
package uk.co.obsania.solacelivetracking;

public final class UnusedPlaceholder {
}
