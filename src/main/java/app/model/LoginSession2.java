package app.model;

import io.realm.LoginSession2Interface;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Getters go through the interface accessors rather than the fields, so a Realm proxy's overrides
 * are used.
 */
public class LoginSession2 extends RealmObject implements LoginSession2Interface {
    private String id;
    private Date createdDate;
    private String token;

    public String getToken() {
        return token();
    }

    public Date getCreatedDate() {
        return createdDate();
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public Date createdDate() {
        return this.createdDate;
    }

    @Override
    public String token() {
        return this.token;
    }
}
