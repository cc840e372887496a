/*
 * Receives PlaylistResolver results for HttpDownload's playlist branch, which leaves notification
 * to this class. A master playlist ends the download with 2007. A media playlist becomes a segment
 * list for startMediaPlaylist, and failures become 2004 or 2007. Every callback ends with
 * notifyChanged, so observers hear the result once the outcome is recorded.
 */
package megabyte.fvd.downloadmanager.engine;

import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.PlaylistResolveCallback;

final class ResolveCallback implements PlaylistResolveCallback
{

    final HttpDownload download;
    private final Download source;

    ResolveCallback(HttpDownload httpDownload, Download source)
    {
        download = httpDownload;
        this.source = source;
    }

    @Override
    public final void onMasterPlayListResolved(String url, MasterPlaylist masterPlaylist)
    {
        // A master playlist is not downloaded; it is recorded as error 2007.
        download.setErrorStatus(2007);
        download.notifyChanged();
    }

    @Override
    public final void onMediaPlayListResolved(String url, MediaPlaylist mediaPlaylist)
    {
        // startMediaPlaylist returns only after the multipart worker ends, so the notification
        // below reports the finished or failed state.
        download.startMediaPlaylist(source, HttpDownload.getSegmentList(source, mediaPlaylist), mediaPlaylist);
        download.notifyChanged();
    }

    @Override
    public final void onResolveException(String url, Exception exception)
    {
        // A message starting with "Unable to connect" counts as a network error (2004). Any other
        // failure, also one without a message, gives 2007.
        if (String.valueOf(exception.getMessage()).startsWith("Unable to connect"))
        {
            download.setErrorStatus(2004);
        } else
        {
            download.setErrorStatus(2007);
        }
        download.notifyChanged();
    }
}
