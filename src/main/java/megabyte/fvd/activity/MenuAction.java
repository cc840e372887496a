package megabyte.fvd.activity;

/**
 * A single drawer command, run when its drawer item is tapped.
 */
interface MenuAction {
   void run();
}
