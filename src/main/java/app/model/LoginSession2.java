/*
 * Records a login token as a Realm object, with a random id and the time it was created. The empty
 * constructor serves Realm and the token constructor serves new sessions.
 */
package app.model;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

public class LoginSession2 extends RealmObject {
    private String id;
    private Date createdDate;
    private String token;

    public LoginSession2() {
    }

    /** A new login session's token, stored with the time it was issued. */
    public LoginSession2(String token) {
        // Each session gets a fresh random id. Nothing here marks it as a primary key.
        this.id = UUID.randomUUID().toString();
        this.createdDate = new Date();
        this.token = token;
    }

    public String getToken() {
        return token();
    }

    public Date getCreatedDate() {
        return createdDate();
    }

    public String id() {
        return this.id;
    }

    public Date createdDate() {
        return this.createdDate;
    }

    public String token() {
        return this.token;
    }
}
