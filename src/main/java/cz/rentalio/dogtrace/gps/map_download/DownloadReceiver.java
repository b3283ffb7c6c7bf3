/*
 * Handles a download-completion broadcast from the system DownloadManager. It looks up the
 * download by the id carried in the intent. A successful download moves the map name from the
 * downloading set to the saved set, and a failed one only drops it from downloading. Whatever the
 * outcome, it clears the shared in-progress flag, posts a MapDownloadedEvent on the default
 * EventBus and sets a preference so a map refresh can be picked up later.
 */
package cz.rentalio.dogtrace.gps.map_download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class  DownloadReceiver extends BroadcastReceiver {

    /**
     * Preference key that onReceive sets to true after every broadcast; nothing here resets it.
     */
    public static final String PENDING_MAP_REFRESH = "pending_map_refresh";


    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    private MapDownloadManager mapDownloadManager;
    /**
     * Marker event with no data. Subscribers learn only that a download ended, not which download
     * or how.
     */
    public static class MapDownloadedEvent {

    }


    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        context = receiverContext;
        Log.d("MapDownload", "onReceiveMap: ----------");
        mapDownloadManager = MapDownloadManager.instance(context);
        DownloadStatus.setInProgress(false);
        DownloadManager.Query query;
        // 0 is used when the intent carries no download id.
        downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        downloadManager = (DownloadManager) receiverContext.getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cur = downloadManager.query(query);

        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cur.getInt(columnIndex);
            String uri =  cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
            // Keeps only the last path segment of the source URI. For example, a URI ending in
            // /europe/x.map gives x.map, which is the map name DownloadService appended to the
            // URL.
            uri = uri.substring(uri.lastIndexOf('/')+1);
            Log.d("MapDownload", "onReceiveMap: " + uri + status);
            // Paused, pending and running leave the sets unchanged, so a map still in progress
            // stays in the downloading set.
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    setAsDownloaded(uri);
                    break;
                case DownloadManager.STATUS_FAILED:
                    removeAsDownloading(uri);
                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
            }
        } else {
            // No matching download found, so clear the whole downloading list
            removeAllAsDownloading();
        }
        cur.close();

        EventBus.getDefault().post(new MapDownloadedEvent());


        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PENDING_MAP_REFRESH, true).apply();
    }

    /**
     * The name is removed from the downloading set before it is added to the saved set.
     */
    private void setAsDownloaded(String map) {
        mapDownloadManager.removeDownloading(map);
        mapDownloadManager.addSaved(map);
    }

    private void removeAsDownloading(String map) {
        mapDownloadManager.removeDownloading(map);
    }

    private void removeAllAsDownloading() {
        mapDownloadManager.clearAllDownloading();
    }
}
