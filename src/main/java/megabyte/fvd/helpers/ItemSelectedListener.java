/*
 * Receives the playlist entry a user chose in a selection dialog.
 */
package megabyte.fvd.helpers;

import megabyte.fvd.playlist.PlaylistEntry;

public interface ItemSelectedListener {
    void onItemSelected(PlaylistEntry playlistEntry);
}
