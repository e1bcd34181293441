/*
 * SOS variant of the uploader: the id comes from the SOS record, and it uses the same
 * tracking/insert and tracking/stop endpoints and groupId query as the session variant.
 */
package tracking;

import android.content.Context;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.model.SOS;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

public class SosTrackingTask extends LocationTrackingTask<TrackingLocation, SOS> {
    public SosTrackingTask(Context context, SOS sos) { super(context, sos); }

    @Override
    protected String extractId(SOS data) { return data.getSosId(); }

    @Override
    protected String getStopEndpoint() { return "tracking/stop"; }

    @Override
    protected String groupQuery(UUID groupId) { return String.format("groupId=%s", groupId); }

    @Override
    protected String getInsertEndpoint() { return "tracking/insert"; }

    /**
     * Produces the same string as the inherited insertQuery.
     */
    @Override
    protected String insertQuery(UUID userId, String sessionId) { return String.format("userId=%s&groupId=%s", userId, sessionId); }
}
