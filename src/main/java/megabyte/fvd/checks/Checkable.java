package megabyte.fvd.checks;

/**
 * A check that is run again whenever its conditions may have changed.
 */
public interface Checkable {
    /**
     * @return True if the check changed something
     */
    boolean check();
}
