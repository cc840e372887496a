/*
 * Read from the preferences by constant name through Settings.getNavigationKey, with PAGE_BACK as
 * the default.
 */
package megabyte.fvd.config;

/**
 * What the Back key does in the browser: go back in the page history, or leave the section.
 */
public enum NavigationKey {
    PAGE_BACK,
    SECTION_BACK
}
