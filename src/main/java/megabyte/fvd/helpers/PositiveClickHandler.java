/*
 * Handles the confirm button of the new-download dialog. It reads the name and URL fields and
 * rejects an empty URL with a toast. Otherwise it either starts the download or resolves a
 * playlist URL first, leaving PlaylistResolveListener to continue.
 */
package megabyte.fvd.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.playlist.PlaylistResolver;

final class PositiveClickHandler implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final DialogCallback callback;
    private final EditText nameEdit;
    private final EditText urlEdit;

    PositiveClickHandler(DialogCallback dialogCallback, EditText nameEdit, EditText urlEdit, Activity activity) {
        this.callback = dialogCallback;
        this.nameEdit = nameEdit;
        this.urlEdit = urlEdit;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            String fileName = this.nameEdit.getText().toString();
            String fileUrl = this.urlEdit.getText().toString();
            // Only an empty URL is rejected here; whitespace or a malformed URL passes through.
            if (fileUrl.length() == 0) {
                Toast.makeText(this.activity, R.string.newDownloadDialogNoUrlErrorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!UrlChecks.isPlaylistUrl(fileUrl)) {
                startDownload(fileName, fileUrl);
            } else {
                // Playlist URLs are resolved first so that a master playlist can offer a choice of
                // entries.
                new PlaylistResolver().resolve(fileUrl, new PlaylistResolveListener(this, this.activity, fileName));
            }
        } finally {
            // finally makes onFinished run on every path, including the empty-URL return and any
            // thrown exception.
            this.callback.onFinished();
        }
    }

    static void startDownload(String name, String url) {
        DownloadStarter starter = new DownloadStarter();
        // An empty name, for example a cleared field, starts an unnamed download.
        if (name.length() > 0) {
            starter.startNamedDownload(name, url);
        } else {
            starter.startDownload(url);
        }
    }
}
