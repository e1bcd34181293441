/*
 * Parses a file holding a JSON array of contact objects into ImportantContact instances. readJSON
 * loads the whole file as UTF-8 text, then hands each array element to fromJSONObject, which maps
 * the known keys to fields and builds an optional customer file from a nested object. Missing keys
 * become null, while a malformed array or a non-object element makes readJSON throw JSONException.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmCustomerFile;

public class ImportantContactJSONManager {

    private static final String CONTACT_NAME_JSON = "contactName";
    private static final String UK_NUMBER_JSON = "ukNumber";
    private static final String SOUTH_KOREA_NUMBER_JSON = "southKoreaNumber";
    private static final String EMAIL_JSON = "email";
    private static final String LINK_JSON = "link";
    private static final String CUSTOMER_FILE_JSON = "customerFile";
    private static final String CUSTOMER_FILE_NAME_JSON = "customerFileName";
    private static final String CUSTOMER_FILE_ID_JSON = "customerFileId";
    private static final String CUSTOMER_FILE_MIME_TYPE_JSON = "mimeType";

    /**
     * optString with a null fallback leaves absent keys null rather than empty; keys not listed
     * above are ignored.
     */
    private static ImportantContact fromJSONObject(JSONObject importantContactObj) throws JSONException {
        ImportantContact importantContact = new ImportantContact();

        importantContact.setContactName(importantContactObj.optString(CONTACT_NAME_JSON, null));
        importantContact.setUkNumber(importantContactObj.optString(UK_NUMBER_JSON, null));
        importantContact.setSouthKoreaNumber(importantContactObj.optString(SOUTH_KOREA_NUMBER_JSON, null));
        importantContact.setEmail(importantContactObj.optString(EMAIL_JSON, null));
        importantContact.setLink(importantContactObj.optString(LINK_JSON, null));

        // optJSONObject returns null unless the value is a JSON object, so any other value type is
        // treated as absent.
        JSONObject customerFileObj = importantContactObj.optJSONObject(CUSTOMER_FILE_JSON);

        if (customerFileObj != null) {
            RealmCustomerFile customerFile = new RealmCustomerFile();
            String customerFileId = customerFileObj.optString(CUSTOMER_FILE_ID_JSON, null);
            // The id is set only when present; if the setter throws, the error is logged and the
            // file keeps its remaining fields.
            if (customerFileId != null) {
                try {
                    customerFile.setCustomerFileId(customerFileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            customerFile.setCustomerFileName(customerFileObj.optString(CUSTOMER_FILE_NAME_JSON, null));
            customerFile.setMimeType(customerFileObj.optString(CUSTOMER_FILE_MIME_TYPE_JSON, null));
            importantContact.setCustomerFile(customerFile);
        }


        return importantContact;
    }

    /**
     * Runs on the calling thread. I/O and JSON errors propagate to the caller, the reader is
     * closed in the finally block either way, and an empty array gives an empty list.
     */
    public static List<ImportantContact> readJSON(File importantContactsFile) throws IOException, JSONException {
        List<ImportantContact> importantContacts = new ArrayList<>();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(importantContactsFile), Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int cp;
            // Reader.read returns UTF-16 code units, so the char cast keeps surrogate pairs intact
            // across reads.
            while ((cp = in.read()) != -1) {
                sb.append((char) cp);
            }
            // The top level must be an array; an object or any other text throws JSONException.
            JSONArray importantContactsArr = new JSONArray(sb.toString());

            for (int i = 0; i < importantContactsArr.length(); i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole read
                // instead of skipping that element.
                JSONObject importantContactObject = importantContactsArr.getJSONObject(i);
                ImportantContact importantContact = ImportantContactJSONManager.fromJSONObject(importantContactObject);
                importantContacts.add(importantContact);
            }

        } finally {
            if (in != null) {
                try {
                    // A close failure is only logged, so it cannot replace the result or an
                    // earlier exception.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return importantContacts;
    }
}
