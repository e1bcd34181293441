/*
 * Enum of registration states, each holding a display string that getType returns; that string
 * differs from name(), for example PENDING against Pending.
 */
package uk.co.obsania.solacelivetracking.api;

public enum RegistrationType {
    UNKNOWN("Unknown"),

    PENDING("Pending"),

    COMPLETED("Completed");

    private final String type;

    RegistrationType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
