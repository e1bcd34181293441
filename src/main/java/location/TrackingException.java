package location;

/**
 * Passed to the callback when the request times out.
 */
public class TrackingException extends Exception
{
}
