package megabyte.fvd.Loader;

/**
 * Stand-in for the native library that holds the script the browser injects into every loaded
 * page (the script reports a page's media URLs to MyJavascriptInterface). The script is hidden in
 * that library and is not reproduced here: this stand-in injects nothing.
 */
public final class LoaderJni {
    private LoaderJni() {
    }

    /**
     * @return The javascript: URL loaded after each page finishes; here one that does nothing
     */
    public static String load() {
        return "javascript:void(0)";
    }
}
