package megabyte.fvd.viewcontainer;

/**
 * Log tag of the view containers.
 */
public final class ContainerTag {
}
