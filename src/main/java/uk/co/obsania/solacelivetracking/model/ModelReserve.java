/*
 * Declares no fields or methods, and being final it cannot be subclassed either.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelReserve {

}
