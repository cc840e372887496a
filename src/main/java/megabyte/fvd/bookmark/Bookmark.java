/*
 * Holds a bookmark's id, name, URL and icon name, plus an in-memory icon that stays null until
 * setIcon is called.
 */
package megabyte.fvd.bookmark;

import android.graphics.Bitmap;

/**
 * A bookmarked page. The icon is kept in memory and written as a file named after the icon name
 * (see IconFileAccesser); the DAO assigns the id on insert.
 */
public class Bookmark {
    private long id;
    private String name;
    private String url;
    private String iconName;
    private Bitmap icon;

    public Bookmark(long id, String name, String url, String iconName) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.iconName = iconName;
    }

    /**
     * Returns a detached copy; the icon bitmap itself is shared.
     */
    public Bookmark copy() {
        // The fields are copied by value, so changing the copy's id or icon leaves this bookmark
        // alone, while the Bitmap object is the same one.
        Bookmark bookmark = new Bookmark(id, name, url, iconName);
        bookmark.icon = icon;
        return bookmark;
    }

    public long getId() {
        return id;
    }

    /**
     * Used to store the id assigned when the bookmark is inserted.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The icon file's name, without the extension.
     */
    public String getIconName() {
        return iconName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
