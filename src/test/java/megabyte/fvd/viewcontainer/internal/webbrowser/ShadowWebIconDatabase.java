/*
 * Gives Robolectric an icon database whose methods all do nothing, so browser code that asks
 * WebIconDatabase for its instance gets an object instead of an exception.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, so WebIconDatabase.getInstance() throws there; on a device
 * the provider hands out its icon database. This shadow, registered in robolectric.properties,
 * hands out one that keeps nothing (the browser's page icons reach it through onReceivedIcon).
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    /**
     * One anonymous instance is shared by every caller; since every body is empty, no IconListener
     * is ever called back and no icon is kept.
     */
    private static final WebIconDatabase database = new WebIconDatabase() {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }
    };

    /**
     * Robolectric runs this in place of the framework's static getInstance, so every call returns
     * the same instance.
     */
    @Implementation
    protected static WebIconDatabase getInstance() {
        return database;
    }
}
