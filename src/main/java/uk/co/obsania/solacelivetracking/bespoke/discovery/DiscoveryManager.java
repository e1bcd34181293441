/*
 * Builds an assistance-line contact from built-in defaults and optionally overrides it from one of
 * two sources: a locally stored JSON file of important contacts, matched by name, or the Realm
 * contact database, matched by phone number prefix. The background variants do their lookup on a
 * new thread and deliver the result on the main looper through ImportantContactCallback. When the
 * file is missing or unreadable, the defaults are delivered synchronously on the calling thread
 * instead. The contact handed to the callback is never null, because every path falls back to the
 * defaults.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.realm.RealmContact;
import uk.co.obsania.solacelivetracking.realm.RealmContactPhoneNumber;

public class DiscoveryManager {
    public static final String IMPORTANT_CONTACTS_SERVER_FILENAME = "importantContacts.json";
    /**
     * Resolved inside the app's private files directory by getDiscoveryImportantContactsFile.
     */
    private static final String IMPORTANT_CONTACTS_LOCAL_FILENAME = "discoveryImportantContacts.json";

    public static final String INTANA_NAME = "ASSISTANCE LINE - DISCOVERY/EUROSPORT, (Travel, Medical, Security issues)";
    public static final String INTANA_UK_TEL = "+44 1632 960 000";
    public static final String INTANA_SK_TEL = "+82 200 000 000";
    public static final String INTANA_EMAIL = "assistance@helpline.example";
    /**
     * Exact, case-sensitive name used for the Realm lookup; it differs from INTANA_NAME, which is
     * only compared case-insensitively against the JSON file.
     */
    private static final String DB_CONTACT_NAME = "Assistance Line - Discovery/Eurosport";

    /**
     * Returns a fresh instance on each call, so the DB lookup can overwrite its numbers without
     * changing later defaults.
     */
    private static ImportantContact getIntanaImportantContact() {
        ImportantContact importantContact = new ImportantContact();
        importantContact.setContactName(DiscoveryManager.INTANA_NAME);
        importantContact.setSouthKoreaNumber(DiscoveryManager.INTANA_SK_TEL);
        importantContact.setUkNumber(DiscoveryManager.INTANA_UK_TEL);
        importantContact.setEmail(DiscoveryManager.INTANA_EMAIL);
        return importantContact;
    }

    public static File getDiscoveryImportantContactsFile(Context context) {
        return new File(context.getFilesDir(), IMPORTANT_CONTACTS_LOCAL_FILENAME);
    }

    /**
     * If the file is absent or unreadable, the callback runs at once on the caller's thread;
     * otherwise it runs later on the main thread.
     */
    public static void getIntanaImportantContactBackground(final Context context, final ImportantContactCallback callback) {
        final File localJSONFile = DiscoveryManager.getDiscoveryImportantContactsFile(context);
        if (!localJSONFile.exists()) {
            if (callback != null) {
                callback.gotImportantContact(getIntanaImportantContact());
            }
            return;
        }

        if (!localJSONFile.canRead()) {
            if (callback != null) {
                callback.gotImportantContact(getIntanaImportantContact());
            }
            return;
        }

        new Thread(() -> {
            ImportantContact toSet = getIntanaImportantContact();
            try {
                // Iterates over a copy of the parsed list; any read or parse failure is caught
                // below and the defaults are kept.
                for (ImportantContact importantContact : new ArrayList<>(ImportantContactJSONManager.readJSON(localJSONFile))) {
                    // Trimmed, case-insensitive match against INTANA_NAME. The first match wins
                    // and replaces every default field, including fields the file leaves null.
                    if (importantContact.getContactName() != null && importantContact.getContactName().trim().toLowerCase().equals(toSet.getContactName().trim().toLowerCase())) {
                        toSet = new ImportantContact(importantContact);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                // An effectively final copy is needed for the lambda, because toSet is reassigned
                // in the loop.
                final ImportantContact toSetFinal = toSet;
                new Handler(Looper.getMainLooper()).post(() -> callback.gotImportantContact(toSetFinal));
            }

        }).start();

    }

    /**
     * Queries Realm on the calling thread. Only the first contact named DB_CONTACT_NAME is used:
     * its first +44 number replaces the UK default, and its first +81 or +82 number replaces the
     * South Korea default. The name and email stay as the defaults, and on a Realm error the
     * unchanged defaults are returned.
     */
    public static ImportantContact getIntanaImportantContactDB() {
        ImportantContact toSet = getIntanaImportantContact();
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmContact> contacts = realm.where(RealmContact.class).equalTo("contactName", DB_CONTACT_NAME).findAll();
            if (contacts != null && !contacts.isEmpty()) {
                List<RealmContactPhoneNumber> contactPhoneNumbers = realm.where(RealmContactPhoneNumber.class).equalTo("contactId", contacts.get(0).getContactId()).findAll();
                for (RealmContactPhoneNumber contactPhoneNumber : contactPhoneNumbers) {
                    if (contactPhoneNumber.getPhoneNumber() != null && contactPhoneNumber.getPhoneNumber().startsWith("+44")) {
                        toSet.setUkNumber(contactPhoneNumber.getPhoneNumber());
                        break;
                    }
                }
                for (RealmContactPhoneNumber contactPhoneNumber : contactPhoneNumbers) {
                    if (contactPhoneNumber.getPhoneNumber() != null && (contactPhoneNumber.getPhoneNumber().startsWith("+81") || contactPhoneNumber.getPhoneNumber().startsWith("+82"))) {
                        toSet.setSouthKoreaNumber(contactPhoneNumber.getPhoneNumber());
                        break;
                    }
                }
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        return toSet;
    }

    /**
     * The Realm instance is opened and closed on the new thread; only the finished result is
     * posted to the main looper.
     */
    public static void getIntanaImportantContactDBBackground(final ImportantContactCallback callback) {
        new Thread(() -> {
            ImportantContact importantContact = getIntanaImportantContactDB();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.gotImportantContact(importantContact));
            }
        }).start();
    }

}
