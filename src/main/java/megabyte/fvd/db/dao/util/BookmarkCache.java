package megabyte.fvd.db.dao.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import megabyte.fvd.bookmark.Bookmark;

/**
 * Cache for Bookmark data accessible by its ID or its Url. Is not protected for concurrent access.
 */
public class BookmarkCache {

    /**
     * Keys are Long ids autoboxed from long, and values are copies owned by the cache. Insertion
     * order is kept, so getAll lists bookmarks in the order they were inserted.
     */
    private Map bookmarkMap = new LinkedHashMap();

    /**
     * Returns the ids of the bookmarks being stored in memory.
     */
    public Set getAllBookmarkIds() {
        // This is the map's live key set, not a copy. Removing from it removes bookmarks from the
        // cache.
        return bookmarkMap.keySet();
    }

    /**
     * Returns all the bookmarks as detached objects
     */
    public List getAll() {
        List list = new ArrayList(bookmarkMap.size());
        for (Map.Entry entry : (Set<Map.Entry>) bookmarkMap.entrySet()) {
            Bookmark bookmark = (Bookmark) entry.getValue();
            Bookmark bookmarkDetachedCopy = bookmark.copy();
            list.add(bookmarkDetachedCopy);
        }
        return list;
    }

    /**
     * Returns the Bookmark with the given ID or null if not present. The bookmark is returned to the requester
     * as a detached Bookmark object, in order to avoid outside changes to corrupt the Bookmark referenced
     * by the Map.
     */
    public Bookmark getById(long id) {
        if (contains(id)) {
            // The long id is autoboxed to Long, matching the key type used by insert.
            Bookmark bookmark = (Bookmark) bookmarkMap.get(id);
            return bookmark.copy();
        }
        return null;
    }

    /**
     * Checks to see if the Bookmark with the given url is present in the cache and returns it.
     * For every Bookmark in the cache, a linear check is being made, and as soon as a match is being encountered
     * a detached copy of it is returned to the callee. Returns null if no match is found.
     */
    public Bookmark getByUrl(String url) {
        for (Map.Entry entry : (Set<Map.Entry>) bookmarkMap.entrySet()) {
            // Every cached bookmark needs a non-null url, or this throws. When several share a
            // url, the first in insertion order is returned.
            if (((Bookmark) entry.getValue()).getUrl().equals(url)) {
                Bookmark resultBookmark = (Bookmark) entry.getValue();
                return resultBookmark.copy();
            }
        }
        return null;
    }

    /**
     * Checks if a bookmark with the given ID is present as a key in the map
     */
    public boolean contains(long id) {
        return bookmarkMap.containsKey(id);
    }

    /**
     * Checks if the specific bookmark is present as a value in the map, based on the ID supplied. Value equality
     * doesn't compare the two instances, but the value is being searched for using its ID.
     */
    public boolean contains(Bookmark bookmark) {
        long id = bookmark.getId();
        return contains(id);
    }

    /**
     * Checks if a  bookmark with the url as the one given, or many bookmarks with their url as the one given are present
     * in the cache.
     */
    public boolean containsBookmarkWithSameUrl(Bookmark bookmark) {
        for (Map.Entry entry : (Set<Map.Entry>) bookmarkMap.entrySet()) {
            if (((Bookmark) entry.getValue()).getUrl().equals(bookmark.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the given Bookmark to the map being used as an internal cache, if it is not present in the map
     */
    public void insert(Bookmark bookmark) {
        boolean present = contains(bookmark);
        if (!present) {
            // A copy is stored, so later changes to the caller's object don't reach the cache. An
            // entry with the same id is left untouched.
            bookmarkMap.put(bookmark.getId(), bookmark.copy());
        }
    }

    /**
     * Replaces the bookmark present in the map, with the same key as the one supplied, by the one provided here
     */
    public void replace(Bookmark bookmark) {
        boolean present = contains(bookmark);
        if (present) {
            // Remove comes first because insert skips ids already present. The replaced bookmark
            // moves to the end of the iteration order.
            remove(bookmark);
            insert(bookmark);
        }
    }

    /**
     * Updates the icon for the Bookmark with the given id
     */
    public void updateIcon(long bookmarkId, Bitmap icon) {
        Bookmark bookmark = (Bookmark) bookmarkMap.get(bookmarkId);
        if (bookmark != null) {
            // This changes the cached instance in place, so copies handed out earlier keep the old
            // icon.
            bookmark.setIcon(icon);
        }
    }

    /**
     * Removes any Bookmark present in the map, with the same ID as the one provided. Does nothing if no such bookmark is present
     */
    public void remove(long id) {
        bookmarkMap.remove(id);
    }

    /**
     * Removes the Bookmark with the same ID as the one provided, whereas the given one is ignored.
     */
    public void remove(Bookmark bookmark) {
        long id = bookmark.getId();
        remove(id);
    }

    /**
     * Clears the cache
     */
    public void clear() {
        bookmarkMap.clear();
    }
}
