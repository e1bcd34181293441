/*
 * Supplies the SOS-specific request details to the shared server manager: locations are posted to
 * tracking/insert with the user and SOS id as query, and end() sends a PUT to tracking/stop with
 * the SOS id as groupId.
 */
package uk.co.obsania.solacelivetracking.androidService.manager;

import android.content.Context;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.model.SOS;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

public class SOSServerManager extends ServerManager<TrackingLocation, SOS> {

    public SOSServerManager(Context context, SOS sos) {
        super(context, sos);
    }

    @Override
    protected String locationQuery(UUID userId, String groupId) {
        // Same format as the base default; groupId here is the SOS id set by the SOS constructor.
        return String.format("userId=%s&groupId=%s", userId, groupId);
    }

    @Override
    protected String id(SOS session) {
        // The base class parses this with UUID.fromString, so a non-UUID id makes end() return
        // without sending anything.
        return session.getSosId();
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
