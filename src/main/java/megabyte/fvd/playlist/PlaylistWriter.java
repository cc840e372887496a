/*
 * Serializes the media part of a Playlist as #EXTM3U text: the header, the target duration, the
 * stored playlist-wide tag lines, and then for each track its tag lines, #EXTINF and URI, each on
 * its own line ending in "\n". While the playlist-wide tags are copied, #EXT-X-ENDLIST is held
 * back and written after the last track, wherever it stood in the list. The OutputStreamWriter
 * wraps the given stream, so closing it also closes that stream.
 */
package megabyte.fvd.playlist;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.model.Playlist;
import megabyte.fvd.playlist.model.PlaylistTrack;

/**
 * Writes the media playlist of a Playlist as an #EXTM3U file that PlaylistParser reads back the
 * same.
 */
public class PlaylistWriter {
    /**
     * Matched with equals, so only a line that is exactly this tag, with nothing after it, is
     * moved to the end.
     */
    private static final String END_LIST_TAG = "#EXT-X-ENDLIST";

    private final OutputStream outputStream;
    private final PlaylistEncoding encoding;

    /**
     * @param outputStream Stream to write to; write closes it
     * @param format File format; EXT_M3U is the only one
     * @param encoding Character encoding
     */
    public PlaylistWriter(OutputStream outputStream, PlaylistFormat format, PlaylistEncoding encoding) {
        this.outputStream = outputStream;
        this.encoding = encoding;
    }

    /**
     * Writes the header, the playlist-wide tags, each track's tags, #EXTINF and URI, and
     * #EXT-X-ENDLIST last when the playlist has it. Closes the stream, also on failure.
     * @param playlist Playlist holding a media playlist
     * @throws IOException When writing fails
     */
    public void write(Playlist playlist) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, encoding.getCharsetName());
        try {
            // The playlist must have a media part; for a master-only playlist this is null and the
            // first getter call throws.
            MediaPlaylist mediaPlaylist = playlist.getMediaPlaylist();
            writer.write("#EXTM3U\n");
            writer.write("#EXT-X-TARGETDURATION:" + mediaPlaylist.getTargetDuration() + "\n");
            boolean ended = false;
            for (Object property : mediaPlaylist.getPlaylistProperties()) {
                if (END_LIST_TAG.equals(property)) {
                    ended = true;
                } else {
                    writer.write(property + "\n");
                }
            }
            for (Iterator iterator = mediaPlaylist.getTracks().iterator(); iterator.hasNext(); ) {
                PlaylistTrack track = (PlaylistTrack) iterator.next();
                for (Object attribute : track.getTrackAttributes()) {
                    writer.write(attribute + "\n");
                }
                // A track without #EXTINF gets only its URI line.
                if (track.getTrackInfo() != null) {
                    writer.write("#EXTINF:" + track.getTrackInfo() + "\n");
                }
                writer.write(track.getUri() + "\n");
            }
            if (ended) {
                writer.write(END_LIST_TAG + "\n");
            }
            // Flushed inside the try, so an encoding or write error here is thrown to the caller
            // before close runs.
            writer.flush();
        } finally {
            writer.close();
        }
    }
}
