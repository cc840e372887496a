package megabyte.fvd.core;

/**
 * The file manager's configuration handed to FileManagerAdapter. The adapter reads its options
 * through megabyte.fvd.config.Settings, so this holds nothing yet.
 */
public final class FileManagerConfig {
}
