package uk.co.obsania.solacelivetracking.util;

import java.util.UUID;

/**
 * Static utilities for converting between GUID and UUID values.
 *
 * guid	= 32 length HEX chars
 * uuid	= 36 length HEX chars, including hyphens
 */
public class GUIDHelper {
    private static final int CONTIGUOUS_GUID_LENGTH = 32;
    /**
     * Offsets in the string as it grows. Each insert shifts the later characters by one, which
     * gives the 8-4-4-4-12 grouping.
     */
    private static final int[] STANDARD_GUID_HYPHEN_POS = {8, 13, 18, 23};

    /**
     * Converts a GUID string value to a UUID. If guid == null, this method returns null.
     *
     * @param guid must be 32 characters and must only contain hex characters
     * @return the UUID representation of the GUID
     */
    public static UUID toUUID(String guid) {
        if (guid == null)
            return null;

        // Only the length is checked here; UUID.fromString rejects non-hex characters with
        // IllegalArgumentException.
        if (guid.length() != CONTIGUOUS_GUID_LENGTH)
            throw new IllegalArgumentException("GUID had invalid length: " + guid);

        StringBuilder builder = new StringBuilder(guid);

        builder.insert(STANDARD_GUID_HYPHEN_POS[0], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[1], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[2], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[3], "-");

        return UUID.fromString(builder.toString());
    }

    /**
     * Removes hyphen from UUID, removing string length from 36 to 32 chars
     *
     * @param uuid to convert
     * @return the GUID representation of the UUID
     */
    public static String toGUID(UUID uuid) {
        if (uuid == null) return null;

        // UUID.toString() is lower case, so this returns lower case, unlike the String overload,
        // which upper-cases.
        return uuid.toString().replace("-", "");
    }

    /**
     * Removes hyphen from UUID, removing string length from 36 to 32 chars
     *
     * @param uuid to convert
     * @return the upper case GUID representation of the UUID
     */
    public static String toGUID(String uuid) {
        if (uuid == null) return null;

        // No validation: any string has its hyphens removed and is upper-cased.
        return uuid.replace("-", "").toUpperCase();
    }


    /**
     * It is assumed that the string is already GUID format and will return
     * a UUID string format. Returns null if string parameter is null
     * <p>
     * If str is not a 32 length GUID string, then str is returned
     *
     * @param guid to be formatted to a UUID string
     */
    public static String toUUIDString(String guid) {
        if (guid == null)
            return null;

        // Input of the wrong length is returned unchanged rather than rejected, unlike toUUID.
        if (guid.length() != CONTIGUOUS_GUID_LENGTH)
            return guid;

        StringBuilder builder = new StringBuilder(guid);

        builder.insert(STANDARD_GUID_HYPHEN_POS[0], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[1], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[2], "-");
        builder.insert(STANDARD_GUID_HYPHEN_POS[3], "-");

        return builder.toString();
    }
}
