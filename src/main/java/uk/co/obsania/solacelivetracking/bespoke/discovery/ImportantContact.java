/*
 * Holds one important contact's name, phone numbers, email, link and optional customer file; every
 * field starts null and is filled through setters, JSON parsing or copying.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import uk.co.obsania.solacelivetracking.realm.RealmCustomerFile;

public class ImportantContact {
    private String contactName = null;
    private String ukNumber = null;
    private String southKoreaNumber = null;
    private String email = null;
    private String link = null;
    /**
     * Optional attachment; hasContact counts it only when both its id and name are set.
     */
    private RealmCustomerFile customerFile = null;

    public ImportantContact () {
        //Nothing particular to do at construction
    }

    /**
     * Copies every field; for the customer file a new RealmCustomerFile is built from the source's
     * one, and null stays null.
     */
    public ImportantContact (ImportantContact importantContact) {
        contactName = importantContact.contactName;
        ukNumber = importantContact.ukNumber;
        southKoreaNumber = importantContact.southKoreaNumber;
        email = importantContact.email;
        link = importantContact.link;
        customerFile = importantContact.customerFile != null ? new RealmCustomerFile(importantContact.customerFile) : null;
    }


    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getUkNumber() {
        return ukNumber;
    }

    public void setUkNumber(String ukNumber) {
        this.ukNumber = ukNumber;
    }

    public String getSouthKoreaNumber() {
        return southKoreaNumber;
    }

    public void setSouthKoreaNumber(String southKoreaNumber) {
        this.southKoreaNumber = southKoreaNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public RealmCustomerFile getCustomerFile() {
        return customerFile;
    }

    public void setCustomerFile(RealmCustomerFile customerFile) {
        this.customerFile = customerFile;
    }

    /**
     * True when at least one way to reach the contact is set. The name alone does not count, and a
     * customer file counts only if its id and name are both non-null.
     */
    public boolean hasContact() {
        return ukNumber != null || southKoreaNumber != null || email != null || link != null || (customerFile != null && customerFile.getCustomerFileId() !=null && customerFile.getCustomerFileName() !=null);
    }

    @Override
    public String toString() {
        return "ContactName: " + contactName + ", UkNumber: " + ukNumber + ", SouthKoreaNumber: " + southKoreaNumber + ", Email: " + email + ", Link: " + link + ", Customer File: " + customerFile;
    }

}
