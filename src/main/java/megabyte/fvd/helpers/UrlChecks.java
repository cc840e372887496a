/*
 * Classifies URLs and extensions by lower-casing the extension and looking it up in fixed sets for
 * playlists, segments, images, audio and video. A URL is first cut to its last path segment by
 * UrlUtils, and TextSanitizer then takes the extension of that segment before the lookup.
 */
package megabyte.fvd.helpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks of URLs and file extensions (given without the dot, in any case).
 */
public final class UrlChecks {
    /** HLS playlists, master and media alike, use these extensions */
    private static final Set PLAYLIST_EXTENSIONS = new HashSet(Arrays.asList(new String[] {"m3u8", "m3u"}));
    private static final Set SEGMENT_EXTENSIONS = new HashSet(Arrays.asList(new String[] {"ts", "aac", "m4s"}));
    private static final Set IMAGE_EXTENSIONS = new HashSet(Arrays.asList(new String[] {
            "jpg", "jpeg", "png", "gif", "bmp", "webp"}));
    private static final Set AUDIO_EXTENSIONS = new HashSet(Arrays.asList(new String[] {
            "mp3", "m4a", "aac", "ogg", "oga", "wav", "flac", "wma", "amr"}));
    /** An HLS download folder, named like its playlist, shows as a video too */
    private static final Set VIDEO_EXTENSIONS = new HashSet(Arrays.asList(new String[] {
            "mp4", "m4v", "3gp", "webm", "mkv", "avi", "flv", "mov", "wmv", "mpg", "mpeg", "ts", "m3u8"}));

    private UrlChecks() {
    }

    /**
     * True when the URL path ends in a playlist extension, e.g. http://h/live/index.m3u8?t=1.
     */
    public static boolean isPlaylistUrl(String url) {
        // A URL ending in a slash, or whose last segment has no extension, gives an empty
        // extension and so false.
        return isMediaPlaylistExtension(TextSanitizer.getExtension(UrlUtils.getFileName(url)));
    }

    /**
     * True for an extension a master playlist may have.
     */
    public static boolean isMasterPlaylistExtension(String extension) {
        return isMediaPlaylistExtension(extension);
    }

    /**
     * True for an extension a media playlist may have.
     */
    public static boolean isMediaPlaylistExtension(String extension) {
        // Lower-casing with Locale.US keeps "M3U8" matching under locales with other case rules,
        // such as the Turkish dotted I.
        return PLAYLIST_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * True for an extension of HLS media segments.
     */
    public static boolean isSegmentExtension(String extension) {
        return SEGMENT_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * True when a media URL reported by a page must be resolved by the loader first (a playlist,
     * which may be a master playlist of variants) before the browser can offer it.
     */
    public static boolean requiresLoader(String url) {
        // Only the extension is tested, so a playlist served from a URL without .m3u8 or .m3u is
        // not sent to the loader.
        return isPlaylistUrl(url);
    }

    /**
     * @return The kind of file with this extension; OTHER when it is none of the known ones
     */
    public static FileType getFileType(String extension) {
        String ext = extension.toLowerCase(Locale.US);
        // The order of checks decides shared extensions: "aac" reports AUDIO, "ts" and "m3u8"
        // report VIDEO, and "m3u", which is only in the playlist set, reports OTHER.
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return FileType.IMAGE;
        } else if (AUDIO_EXTENSIONS.contains(ext)) {
            return FileType.AUDIO;
        } else if (VIDEO_EXTENSIONS.contains(ext)) {
            return FileType.VIDEO;
        }
        return FileType.OTHER;
    }
}
