/*
 * Reacts to the result of resolving a playlist URL typed into the new-download dialog. A master
 * playlist opens a picker of its entries, a media playlist starts a download under the typed name,
 * and a failure shows a long toast.
 */
package megabyte.fvd.helpers;

import android.app.Activity;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.PlaylistResolveCallback;

final class PlaylistResolveListener implements PlaylistResolveCallback {
    final PositiveClickHandler clickHandler;
    private final Activity activity;
    private final String fileName;

    PlaylistResolveListener(PositiveClickHandler positiveClickHandler, Activity activity, String fileName) {
        this.clickHandler = positiveClickHandler;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final void onMasterPlayListResolved(String url, MasterPlaylist masterPlaylist) {
        // The URL is passed on as the base against which picked entries are resolved.
        DialogFactory.showPlaylistSelectionDialog(this.activity, url, masterPlaylist);
    }

    @Override
    public final void onMediaPlayListResolved(String url, MediaPlaylist mediaPlaylist) {
        // An empty fileName makes startDownload fall back to an unnamed download.
        PositiveClickHandler.startDownload(this.fileName, url);
    }

    @Override
    public final void onResolveException(String url, Exception exception) {
        // Every resolve error shows the same unsupported-format message, and the exception's
        // details are not displayed.
        Toast.makeText(this.activity, R.string.unsupportedM3U8PlayListFormat, Toast.LENGTH_LONG).show();
    }
}
