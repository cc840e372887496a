/*
 * Turns playlist text into a Playlist. parse strips a byte-order mark, splits the lines and checks
 * the #EXTM3U header, then reads either a master playlist of variants or a media playlist of
 * segments. Each reader walks the lines once, holding tag text until the next URI line and
 * attaching it to that entry. getEntries reads a master playlist's variant attributes to give each
 * variant a label.
 */
package megabyte.fvd.playlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylistBuilder;
import megabyte.fvd.playlist.model.Playlist;
import megabyte.fvd.playlist.model.PlaylistBuilder;
import megabyte.fvd.playlist.model.PlaylistTrack;
import megabyte.fvd.playlist.model.PlaylistTrackBuilder;

/**
 * Reads M3U8 master and media playlists and names the variants of a master playlist.
 */
public class PlaylistParser {
    private static final String HEADER = "#EXTM3U";
    /**
     * Prefixes keep their colon, so substring(length) leaves only the value.
     */
    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final String EXTINF = "#EXTINF:";
    private static final String TARGET_DURATION = "#EXT-X-TARGETDURATION:";

    /**
     * Tags that apply to the whole media playlist; every other tag belongs to the next segment.
     */
    private static final Set PLAYLIST_TAGS = new HashSet(Arrays.asList(new String[] {
            "#EXT-X-VERSION", "#EXT-X-MEDIA-SEQUENCE", "#EXT-X-DISCONTINUITY-SEQUENCE",
            "#EXT-X-PLAYLIST-TYPE", "#EXT-X-ENDLIST", "#EXT-X-I-FRAMES-ONLY",
            "#EXT-X-INDEPENDENT-SEGMENTS", "#EXT-X-START", "#EXT-X-ALLOW-CACHE"}));

    /**
     * One NAME=value of an attribute list; a quoted value may hold commas.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private PlaylistParser() {
    }

    /**
     * Reads a playlist. One with an #EXT-X-STREAM-INF tag is a master playlist, any other a media
     * playlist.
     * @param text Content of the .m3u8 file
     * @return Playlist holding the master or the media playlist
     * @throws IllegalArgumentException When the text is no #EXTM3U playlist or lists no URI
     */
    public static Playlist parse(String text) {
        // The BOM is removed wherever it is, and trim drops leading blank lines so the header is
        // the first element; \r\n is tried first, so a CRLF break gives one line and not an empty
        // one between.
        String[] lines = text.replace("\uFEFF", "").trim().split("\r\n|\r|\n");
        // Empty text splits into one empty line, fails this check and throws.
        if (!lines[0].trim().equals(HEADER)) {
            throw new IllegalArgumentException("Not an M3U8 playlist: no " + HEADER + " header");
        }
        // Any occurrence of the tag in the text selects the master reader; if none of its tags is
        // followed by a URI, parseMaster throws rather than falling back to the media reader.
        if (text.contains(STREAM_INF)) {
            return new PlaylistBuilder().setMasterPlaylist(parseMaster(lines)).build();
        }
        return new PlaylistBuilder().setMediaPlaylist(parseMedia(lines)).build();
    }

    private static MasterPlaylist parseMaster(String[] lines) {
        List variants = new ArrayList();
        String streamInfo = null;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith(STREAM_INF)) {
                // Held until the next URI line; a second tag before a URI replaces the first, and
                // other tags in between are ignored.
                streamInfo = line.substring(STREAM_INF.length());
            } else if (line.length() > 0 && !line.startsWith("#") && streamInfo != null) {
                variants.add(new PlaylistTrackBuilder().setUri(line).setTrackInfo(streamInfo).build());
                // Reset so one tag gives exactly one variant; a URI line with no pending tag is
                // skipped.
                streamInfo = null;
            }
        }
        if (variants.isEmpty()) {
            throw new IllegalArgumentException("Master playlist lists no variant URI");
        }
        return new MasterPlaylist(variants);
    }

    private static MediaPlaylist parseMedia(String[] lines) {
        // Stays 0 when the tag is missing; a non-numeric value makes parseDouble throw
        // NumberFormatException, which is an IllegalArgumentException like the parser's own
        // errors.
        int targetDuration = 0;
        List properties = new ArrayList();
        List tracks = new ArrayList();
        String trackInfo = null;
        List attributes = new ArrayList();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith(TARGET_DURATION)) {
                // Some servers write a decimal here; the tag is whole seconds, rounded up.
                targetDuration = (int) Math.ceil(Double.parseDouble(line.substring(TARGET_DURATION.length()).trim()));
            } else if (line.startsWith(EXTINF)) {
                // Example: "#EXTINF:9.009," keeps "9.009,"; it waits for the next URI, and a
                // segment without one gets null.
                trackInfo = line.substring(EXTINF.length());
            } else if (line.startsWith("#EXT")) {
                int colon = line.indexOf(':');
                // The tag name ends at the first colon, e.g. #EXT-X-KEY from
                // #EXT-X-KEY:METHOD=NONE, which is not a playlist tag and so goes with the next
                // segment; #EXTINF and the target duration are caught above and never stored here.
                String tag = colon < 0 ? line : line.substring(0, colon);
                (PLAYLIST_TAGS.contains(tag) ? properties : attributes).add(line);
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // Lines starting with # but not #EXT are comments and are dropped; any other
                // non-blank line is a segment URI that takes the pending info and tags.
                tracks.add(new PlaylistTrackBuilder().setUri(line).setTrackInfo(trackInfo)
                        .setTrackAttributes(attributes).build());
                trackInfo = null;
                // A fresh list, so the one handed to the finished track is not changed by later
                // tags.
                attributes = new ArrayList();
            }
        }
        if (tracks.isEmpty()) {
            throw new IllegalArgumentException("Media playlist lists no segment URI");
        }
        return new MediaPlaylistBuilder().setTargetDuration(targetDuration)
                .setPlaylistProperties(properties).setTracks(tracks).build();
    }

    /**
     * One entry per variant, in playlist order, named by its resolution, else its bandwidth, else
     * its URI. Example: RESOLUTION=1280x720 gives "1280x720", BANDWIDTH=64000 alone "64 kbps".
     * @param masterPlaylist Master playlist
     * @return Entries whose url is the variant URI as written, possibly relative
     */
    public static List<PlaylistEntry> getEntries(MasterPlaylist masterPlaylist) {
        List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
        for (Object item : masterPlaylist.getVariants()) {
            PlaylistTrack variant = (PlaylistTrack) item;
            String resolution = null;
            String bandwidth = null;
            // Example: BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS="avc1,mp4a" gives three
            // matches, the quoted value taken whole with its comma; AVERAGE-BANDWIDTH is matched
            // as one name, so it is not read as BANDWIDTH.
            Matcher matcher = ATTRIBUTE.matcher(variant.getTrackInfo());
            while (matcher.find()) {
                if (matcher.group(1).equals("RESOLUTION")) {
                    resolution = matcher.group(2);
                } else if (matcher.group(1).equals("BANDWIDTH")) {
                    bandwidth = matcher.group(2);
                }
            }
            String name = variant.getUri();
            if (resolution != null) {
                name = resolution;
            } else if (bandwidth != null) {
                // Integer division by 1000: 1280000 gives "1280 kbps" and 64999 gives "64 kbps".
                name = Long.parseLong(bandwidth) / 1000 + " kbps";
            }
            entries.add(new PlaylistEntry(name, variant.getUri()));
        }
        return entries;
    }
}
