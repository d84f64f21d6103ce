/*
 * Runs splash screen work on its handler, with mode choosing the job. Mode 0 finishes the splash
 * screen and opens Advert, passing hasadv 1 only when ads are enabled, the user is not logged in,
 * reminderHour is at least the stored LogTimes count and recentBooks is non-empty. Any other mode
 * polls the updater's DownloadManager entry and copies its percent to the progress bar and label.
 * On failure it calls startSplashDownload(false).
 */
package pelvatro;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.Downloader;

import java.util.Locale;

import app.callback.CallbackHolder;
import app.model.UserSession;
import app.support.MultiTaskHelper;

public final class SplashTask implements Runnable{
    public final int mode;
    public final SplashActivity activity;

    public SplashTask(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        switch(this.mode) {
            case 0:
                String s;
                int logTimes;
                // LogTimes is stored as a string; a missing key or null value counts as 0, and
                // non-numeric text throws NumberFormatException.
                if (MainApp.settings.settings.containsKey("LogTimes") && (s = (String)MainApp.settings.settings.get("LogTimes")) != null) {
                    logTimes = Integer.parseInt(s);
                } else {
                    logTimes = 0;
                }
                activity.finish();


                Intent intent = new Intent(activity, Advert.class);
                UserSession appSettings = MainApp.settings;
                // With reminderHour 3, a LogTimes of 2 passes this check but a LogTimes of 4 sends
                // hasadv 0.
                if (!MainApp.adDisabled && !appSettings.loggedIn && appSettings.reminderHour >= logTimes && appSettings.recentBooks != null && appSettings.recentBooks.size() > 0) {
                    intent.putExtra("hasadv", 1);
                } else {
                    intent.putExtra("hasadv", 0);
                }

                activity.startActivity(intent);
                break;
            default:
                Downloader downloader = activity.downloader;
                boolean finished = false;
                boolean failed = false;
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by one downloadId normally gives at most one row, but the loop still
                // walks every row and the last row's progress is what the views end up showing.
                query.setFilterById(downloader.downloadId);
                Cursor cursor = downloader.downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    while (true) {
                        int totalIndex = cursor.getColumnIndex("total_size");
                        int soFarIndex = cursor.getColumnIndex("bytes_so_far");
                        int progress;
                        // A total of 0 or less, as reported before the size is known, shows 0%
                        // instead of dividing by zero.
                        if (cursor.getLong(totalIndex) > 0L) {
                            // For example, 3,500,000 of 7,000,000 bytes gives 50; the long
                            // arithmetic keeps bytes times 100 from overflowing an int.
                            progress = (int)(cursor.getLong(soFarIndex) * 100L / cursor.getLong(totalIndex));
                        } else {
                            progress = 0;
                        }

                        activity.progressBar.setProgress(progress);
                        String text = String.format(Locale.CHINESE, "进度：%d%%", progress);
                        activity.progressText.setText(text);
                        // finished is set only at exactly 100, so any lower value keeps polling.
                        if (progress == 100) {
                            finished = true;
                        }

                        // Failure comes from the status column, independent of progress, and it
                        // takes precedence over finished below.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            failed = true;
                        }

                        if (cursor.isLast()) {
                            break;
                        }

                        cursor.moveToNext();
                    }
                } else {
                    // No row means the download was removed or cancelled.
                    failed = true;
                }

                // Closed on every pass, since each poll opens a new cursor.
                cursor.close();
                // Repolls every 200 ms until a row reaches 100; a failed or missing download goes on
                // as the update dialog's cancel does.
                if (failed) {
                    ((CallbackHolder) MultiTaskHelper.manager.tertiary).startSplashDownload(false);
                } else if (!finished) {
                    activity.handler.postDelayed(this, 200L);
                }
        }

    }
}
