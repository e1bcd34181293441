/*
 * Stores log entries in Realm, each keyed by logId, with a body text and a time stamp; there are
 * no setters, so only the constructors in this class assign the fields.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.model.Log;

public class RealmLog extends RealmObject {

    @PrimaryKey
    private String logId;
    private String body;
    private Date timeStamp;

    public RealmLog() {
        // Only used for Realm reflection.
    }

    public RealmLog(String body, Date timeStamp) {
        // A fresh random UUID string per entry keeps new logs from colliding on the primary key,
        // whereas the Log-based constructor reuses that Log's own id.
        logId = UUID.randomUUID().toString();
        this.body = body;
        this.timeStamp = timeStamp;
    }

    public RealmLog(Log log) {
        logId = log.getLogId();
        body = log.getBody();
        timeStamp = log.getTimeStamp();
    }

    public String getLogId() {
        return logId;
    }

    public String getBody() {
        return body;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }
}
