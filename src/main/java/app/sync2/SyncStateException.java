package app.sync2;

/**
 * When a token refresh reports an {@link Exception} of this type,
 * {@link SyncManager} sends the user back through the launcher instead of syncing.
 */
public class SyncStateException extends IllegalStateException {}
