/*
 * Binds a list of Download objects to rows showing a name, status or progress text, speed, a
 * coloured state indicator, a progress bar and pause, resume, restart and cancel buttons. Rows are
 * recycled through a DownloadRowHolder kept as the view tag. Each button carries its row's
 * Download as a tag, so the four shared listeners can act on it through this adapter's
 * DownloadStarter. setDownloads replaces the whole list and triggers a redraw.
 */
package megabyte.fvd.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.DownloadStatusText;

public final class DownloadListAdapter extends BaseAdapter {
   /**
    * Package-visible so the pause, resume, restart and cancel listeners can reach it through their
    * adapter reference.
    */
   DownloadStarter downloadManager = new DownloadStarter();
   /**
    * One listener instance per action serves every row. The listener finds the right Download from
    * the tag on the clicked button.
    */
   private View.OnClickListener pauseListener = new PauseClickListener(this);
   private View.OnClickListener resumeListener = new ResumeClickListener(this);
   private View.OnClickListener restartListener = new RestartClickListener(this);
   private View.OnClickListener cancelListener = new CancelClickListener(this);
   private Context context;
   private List downloads = new ArrayList();

   public DownloadListAdapter(Context context, List downloads) {
      this.context = context;
      this.setDownloads(downloads);
   }

   /**
    * Stores the caller's list itself rather than a new one, then asks attached views to rebind.
    */
   public final void setDownloads(List downloads) {
      this.downloads = downloads;
      this.notifyDataSetChanged();
   }

   private Download getDownload(int position) {
      return (Download)this.downloads.get(position);
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      // If it's not recycled, initialize some attributes
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.download_list_row, null);

         // Creates a view holder and stores references to the row's child views
         DownloadRowHolder viewHolder = new DownloadRowHolder(this);
         viewHolder.stateIndicator = (ImageView)convertView.findViewById(R.id.downloadStateIndicator);
         viewHolder.nameText = (TextView)convertView.findViewById(R.id.downloadName);
         viewHolder.statusText = (TextView)convertView.findViewById(R.id.downloadStatus);
         viewHolder.speedText = (TextView)convertView.findViewById(R.id.downloadSpeed);
         viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.downloadProgressBar);
         viewHolder.pauseButton = (ImageButton)convertView.findViewById(R.id.downloadPauseButton);
         viewHolder.resumeButton = (ImageButton)convertView.findViewById(R.id.downloadResumeButton);
         viewHolder.restartButton = (ImageButton)convertView.findViewById(R.id.downloadRestartButton);
         viewHolder.cancelButton = (ImageButton)convertView.findViewById(R.id.downloadCancelButton);

         viewHolder.pauseButton.setOnClickListener(pauseListener);
         viewHolder.resumeButton.setOnClickListener(resumeListener);
         viewHolder.restartButton.setOnClickListener(restartListener);
         viewHolder.cancelButton.setOnClickListener(cancelListener);

         convertView.setTag(viewHolder);
      }

      // This part runs for both new and recycled rows. Every view field below must therefore be
      // set on each call, or a recycled row would keep the previous download's state.
      Download entry = getDownload(position);
      DownloadRowHolder vh = (DownloadRowHolder)convertView.getTag();
      int statusColor = DownloadStatusText.getStatusColor(entry);
      vh.stateIndicator.setBackgroundResource(statusColor);

      vh.nameText.setText(entry.getName());
      // A running download with at least one byte shows progress text. Any other download,
      // including a running one still at zero bytes, shows status text.
      vh.statusText.setText(entry.isRunning() && entry.getBytesDownloaded() != 0L ? DownloadStatusText.getProgressText(entry) : DownloadStatusText.getStatusText(entry));
      vh.speedText.setText(DownloadStatusText.getSpeedText(entry));

      DownloadFileDao dao = DaoRegistry.getDownloadFileDao();
      // For downloads with per-file records, progress is finished files over total files. For
      // example, 3 of 4 files gives 0.75 × 1000000 = 750000. A zero total yields NaN, which the
      // int cast turns into 0.
      if (dao.hasFiles(entry.getId())) {
         vh.progressBar.setIndeterminate(false);
         long[] dlAmounts = dao.getDownloadedAndTotalFileCount(entry.getId());
         vh.progressBar.setMax(1000000);
         vh.progressBar.setProgress((int) (dlAmounts[0] / (double)dlAmounts[1] * 1000000));
      }
      else if (entry.isRunning() && entry.isSizeUnknown()) {
         // A running download of unknown size has no ratio to show, so the bar animates instead.
         vh.progressBar.setIndeterminate(true);
      } else {
         vh.progressBar.setIndeterminate(false);
         vh.progressBar.setMax(1000000);
         // For an unknown size this evaluates 0/0 = NaN, which the int cast turns into 0.
         // Otherwise it uses bytes over size; for example, 512 of 2048 bytes gives 250000.
         vh.progressBar.setProgress((int) ((entry.isSizeUnknown() ? 0L : entry.getBytesDownloaded()) / (double) (entry.isSizeUnknown() ? 0L : entry.getFileSize()) * 1000000));
      }

      // The progress tint is applied only on API 11 and later, so older devices keep the default
      // bar colour.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         int color = ContextCompat.getColor(context, statusColor);
         vh.progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }

      // The shared click listeners read these tags, so they must be reset on every bind to match
      // the current entry.
      vh.pauseButton.setTag(entry);
      vh.resumeButton.setTag(entry);
      vh.restartButton.setTag(entry);
      vh.cancelButton.setTag(entry);

      // A failed download shows both restart and resume, while a running or queued one shows
      // pause. The cancel button's visibility is never changed here, so it keeps whatever the
      // layout sets.
      vh.restartButton.setVisibility(entry.isFailed() ? View.VISIBLE : View.GONE);
      vh.pauseButton.setVisibility(entry.isRunning() || entry.isQueued() ? View.VISIBLE : View.GONE);
      vh.resumeButton.setVisibility(entry.isPaused() || entry.isFailed() ? View.VISIBLE : View.GONE);
      return convertView;
   }

   public final Object getItem(int position) {
      return this.getDownload(position);
   }

   public final long getItemId(int position) {
      // Ids are positions, so they shift whenever setDownloads supplies a different list.
      return position;
   }

   public final int getCount() {
      return this.downloads.size();
   }
}
