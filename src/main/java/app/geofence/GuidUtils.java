/*
 * Converts between the standard dashed UUID text and a 32-character form without dashes, and
 * returns null for null input.
 */
package app.geofence;

import java.util.UUID;

public class GuidUtils
{
    /**
     * These are insertion indices in a string that grows as dashes go in, so later positions
     * already count the earlier dashes, giving 8-4-4-4-12 groups.
     */
    private static final int[] dashPositions = new int[] {8, 13, 18, 23};

    public static String toUpperCaseNoDashes(String guid)
    {
        if(guid == null)
        {
            return null;
        }

        return guid.replace("-", "").toUpperCase();
    }

    public static String toCompactString(UUID guid)
    {
        if(guid == null)
        {
            return null;
        }

        return guid.toString().replace("-", "");
    }

    public static UUID parseGuid(String unbrokenGuid)
    {
        if(unbrokenGuid == null)
            return null;

        // Only the length is checked here; UUID.fromString rejects characters that are not
        // hexadecimal.
        if(unbrokenGuid.length() != 32)
        {
            throw new IllegalArgumentException("GUID had invalid length: " + unbrokenGuid);
        }

        StringBuilder builder = new StringBuilder(unbrokenGuid);
        builder.insert(dashPositions[0], "-");
        builder.insert(dashPositions[1], "-");
        builder.insert(dashPositions[2], "-");
        builder.insert(dashPositions[3], "-");

        return UUID.fromString(builder.toString());
    }
}
