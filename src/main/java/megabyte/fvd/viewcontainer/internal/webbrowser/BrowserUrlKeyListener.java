/*
 * Passes each url that the inherited key handling reports as submitted from the url editor
 * straight to the owning browser, which loads it.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

/**
 * Loads the url typed in the url editor
 */
final class BrowserUrlKeyListener extends UrlKeyListener {
    /** Browser */
    final BrowserView owner;

    /**
     * Constructor
     * @param owner Browser
     */
    BrowserUrlKeyListener(final BrowserView owner) {
        this.owner = owner;
    }

    @Override
    protected void onUrlSubmitted(final String url) {
        owner.loadUrl(url);
    }
}
