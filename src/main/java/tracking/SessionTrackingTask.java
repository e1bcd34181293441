/*
 * Session variant of the uploader: the id comes from TrackingSession, inserts go to
 * tracking/insert with the base query, and updateRemote sends a PUT to tracking/stop with groupId
 * set to the session id.
 */
package tracking;

import android.content.Context;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

public class SessionTrackingTask extends LocationTrackingTask<TrackingLocation, TrackingSession> {
    public SessionTrackingTask(Context context, TrackingSession session) { super(context, session); }

    @Override
    protected String extractId(TrackingSession data) { return data.getTrackingSessionId(); }

    @Override
    protected String getStopEndpoint() { return "tracking/stop"; }

    @Override
    protected String groupQuery(UUID groupId) { return String.format("groupId=%s", groupId); }

    @Override
    protected String getInsertEndpoint() { return "tracking/insert"; }

}
