/*
 * Holds nothing: a final class whose only constructor is the implicit default one.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelStub {

}
