/*
 * Pairs a text body with a timestamp under a random UUID. The session constructor takes the
 * session's token as the body and its creation date as the time.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;
import java.util.UUID;

import app.model.LoginSession2;

public class Log {
    private String body;
    /**
     * Every instance gets a new id, including one built from a session.
     */
    private String logId = UUID.randomUUID().toString();
    private Date timeStamp;

    public Log(String body, Date timeStamp) {
        this.body = body;
        this.timeStamp = timeStamp;
    }

    public Log(LoginSession2 loginSession) {
        this.body = loginSession.getToken();
        this.timeStamp = loginSession.getCreatedDate();
    }

    public String getBody() {
        return this.body;
    }

    public String getLogId() {
        return this.logId;
    }

    public Date getTimeStamp() {
        return this.timeStamp;
    }
}
