/*
 * A label, code and name triple that Realm stores, with no key and no accessors.
 */
package app.model;

import io.realm.RealmObject;

public class Reference2 extends RealmObject {

    private String label ;
    private String code;
    private String name;

    public Reference2() {
    }

}
