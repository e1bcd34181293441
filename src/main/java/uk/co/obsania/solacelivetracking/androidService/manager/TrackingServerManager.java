/*
 * Supplies tracking-session request details to the shared server manager: locations go to
 * tracking/insert using the base query, and end() sends a PUT to tracking/stop with the session id
 * as groupId.
 */
package uk.co.obsania.solacelivetracking.androidService.manager;

import android.content.Context;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

public class TrackingServerManager extends ServerManager<TrackingLocation, TrackingSession> {

    public TrackingServerManager(Context context, TrackingSession trackingSession) {
        super(context, trackingSession);

    }

    @Override
    protected String id(TrackingSession session) {
        // Parsed as a UUID by the base class; an id that fails to parse makes end() skip the
        // request.
        return session.getTrackingSessionId();
    }

    @Override
    protected String endQuery(UUID id) {
        return String.format("groupId=%s", id);
    }

    @Override
    protected String endPath() {
        return "tracking/stop";
    }

    @Override
    protected String locationPath() {
        return "tracking/insert";
    }
}
