/*
 * Replaces all stored contacts, their phone numbers and their emails with the entries of a JSON
 * array. readJson first resolves the four phone number type ids from stored PhoneNumberType2
 * records, then runs saveContacts in one Realm transaction. Phone numbers and emails are stored as
 * separate records linked back to their contact by contactId. Every contact is stamped with the
 * customer id of the Person loaded when the task is constructed. A JSONException is wrapped in a
 * RuntimeException, which cancels the transaction and propagates out of readJson.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.model.ContactEmail2;
import app.model.Contact2;
import app.model.LoginSessionSettings;
import app.model.PhoneNumber2;
import app.model.PhoneNumberType2;
import app.model.User2;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Person;

public class ContactsTask extends JsonApiTask {

    /**
     * Loaded once in the constructor, so every contact saved by this task gets the customer id
     * current at construction.
     */
    private final Person person;

    public ContactsTask(Context context) {
        super(context, "contacts/contacts");
        setQuery(String.format("userId=%s&os=Android", LoginSessionSettings.getSessionUuid().toString()));
        person = User2.loadPerson();
    }

    /**
     * Each of the four type id arguments is the stored id for one phone type name, resolved by
     * readJson before the transaction starts.
     */
    private void saveContacts(JSONArray contacts,
                              String phoneNumberTypeIdWork,
                              String phoneNumberTypeIdMobile,
                              String phoneNumberTypeIdOffice,
                              String phoneNumberTypeIdHome,
                              Realm realm) {

        // These three calls run before the try block. A later JSON read failure cancels the
        // transaction, so they are rolled back with it.
        realm.where(Contact2.class).findAll().deleteAllFromRealm();
        realm.where(ContactEmail2.class).findAll().deleteAllFromRealm();
        realm.where(PhoneNumber2.class).findAll().deleteAllFromRealm();
        String emailType;
        try {
            for (int i = 0; i < contacts.length(); i++) {

                // A new object is built holding only these three fields plus customerId; any other
                // field of the response entry is dropped. All three fields are required, and a
                // missing one aborts the run.
                JSONObject contactObject = new JSONObject();
                contactObject.put("contactId", contacts.getJSONObject(i).getString("contactId"));
                contactObject.put("contactName", contacts.getJSONObject(i).getString("contactName"));
                contactObject.put("contactDescription", contacts.getJSONObject(i).getString("contactDescription"));
                contactObject.put("customerId", person.getCustomerId());

                Contact2 contact = new Contact2(contactObject);
                realm.copyToRealmOrUpdate(contact);

                // Every contact must carry both a phoneNumbers and an emails array, or
                // getJSONArray throws and the whole transaction rolls back.
                JSONArray phoneNumbers = contacts.getJSONObject(i).getJSONArray("phoneNumbers");
                for (int j = 0; j < phoneNumbers.length(); j++) {
                    JSONObject phoneObject = new JSONObject();
                    phoneObject.put("phoneNumber", phoneNumbers.getJSONObject(j).getString("value"));

                    // The emailType variable holds the phone type here; a type other than the four
                    // listed leaves phoneNumberTypeId unset on that number.
                    emailType = phoneNumbers.getJSONObject(j).getString("type");
                    switch (emailType) {
                        case "Work":
                            phoneObject.put("phoneNumberTypeId", phoneNumberTypeIdWork);
                            break;
                        case "Mobile":
                            phoneObject.put("phoneNumberTypeId", phoneNumberTypeIdMobile);
                            break;
                        case "Office":
                            phoneObject.put("phoneNumberTypeId", phoneNumberTypeIdOffice);
                            break;
                        case "Home":
                            phoneObject.put("phoneNumberTypeId", phoneNumberTypeIdHome);
                            break;
                    }

                    // Links the number to its contact through the id copied above.
                    phoneObject.put("contactId", contactObject.getString("contactId"));
                    PhoneNumber2 phoneNumber = new PhoneNumber2(phoneObject);
                    realm.copyToRealmOrUpdate(phoneNumber);
                }

                JSONArray contactEmails = contacts.getJSONObject(i).getJSONArray("emails");
                for (int j = 0; j < contactEmails.length(); j++) {
                    JSONObject emailObject = new JSONObject();
                    emailObject.put("email", contactEmails.getJSONObject(j).getString("value"));

                    emailType = contactEmails.getJSONObject(j).getString("type");
                    // "Work" and "Personal" emails get fixed contactEmailId values, and every
                    // other type gets a new random UUID.
                    switch (emailType) {
                        case "Work":
                            emailObject.put("contactEmailId", "6AF09E0A-E1E5-4B48-B901-0BAC13134E05");
                            break;
                        case "Personal":
                            emailObject.put("contactEmailId", "F31CA6E4-6637-4388-90C8-BEA471C0D8FC");
                            break;
                        default:
                            emailObject.put("contactEmailId", UUID.randomUUID().toString());
                            break;
                    }

                    // The email record is linked back to its contact by the same contactId as the
                    // phone numbers.
                    emailObject.put("contactId", contactObject.getString("contactId"));
                    ContactEmail2 contactEmail = new ContactEmail2(emailObject);
                    realm.copyToRealmOrUpdate(contactEmail);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONArray data) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The four type ids are looked up by typeName from stored PhoneNumberType2 records
            // before the executeTransaction call. They are passed into it as plain strings.
            final String phoneNumberTypeIdWork = realm.where(PhoneNumberType2.class).equalTo("typeName", "Work").findFirst().getPhoneNumberTypeId();
            final String phoneNumberTypeIdMobile = realm.where(PhoneNumberType2.class).equalTo("typeName", "Mobile").findFirst().getPhoneNumberTypeId();
            final String phoneNumberTypeIdOffice = realm.where(PhoneNumberType2.class).equalTo("typeName", "Office").findFirst().getPhoneNumberTypeId();
            final String phoneNumberTypeIdHome = realm.where(PhoneNumberType2.class).equalTo("typeName", "Home").findFirst().getPhoneNumberTypeId();

            // The lambda captures only the four resolved strings and the array, and runs on the
            // Realm it is handed.
            realm.executeTransaction(r -> saveContacts(data, phoneNumberTypeIdWork, phoneNumberTypeIdMobile, phoneNumberTypeIdOffice, phoneNumberTypeIdHome, r));
        }
        // This line is reached only after the Realm is closed, and not at all if the transaction
        // threw.
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONObject data) {
    }
}
