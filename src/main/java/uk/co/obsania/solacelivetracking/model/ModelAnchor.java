/*
 * An empty final class whose only constructor is the implicit public no-argument one.
 */
package uk.co.obsania.solacelivetracking.model;

public final class ModelAnchor {

}
