package uk.co.obsania.solacelivetracking.model;

import java.util.Date;
import java.util.UUID;

import records.LogRecord;

public class Log {
    private String body;
    /**
     * Every instance gets a new random id. The record constructor does not copy an id from the
     * record, so a reloaded log gets a different logId.
     */
    private String logId = UUID.randomUUID().toString();
    private Date timeStamp;

    public Log(String body, Date timeStamp) {
        this.body = body;
        this.timeStamp = timeStamp;
    }

    public Log(LogRecord logRecord) {
        this.body = logRecord.getBody();
        this.timeStamp = logRecord.getTimeStamp();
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
