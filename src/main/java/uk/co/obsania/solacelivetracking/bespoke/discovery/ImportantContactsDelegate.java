/*
 * Callback an adapter invokes with the contact whose row was tapped.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

public interface ImportantContactsDelegate {
    void didSelectImportantContact(ImportantContact importantContact);
}
