/*
 * Receives the contact resolved by DiscoveryManager's lookups.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

public interface ImportantContactCallback {
    void gotImportantContact(ImportantContact importantContact);
}
