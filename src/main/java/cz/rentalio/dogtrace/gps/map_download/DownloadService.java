/*
 * Downloads the maps the user selected, either through the system DownloadManager into shared
 * storage or by streaming each one itself into a local file. onHandleIntent runs on the
 * IntentService worker thread. It proceeds only when Wi-Fi is connected or the on_data_download
 * preference allows mobile data, and only while the shared DownloadStatus flag is clear. It first
 * moves every selected name into the downloading set, then starts one download per name. On the
 * external path, the flag is cleared later by DownloadReceiver or by a failed free-space check.
 * The internal path blocks until done, clears the flag itself and broadcasts the result.
 */
package cz.rentalio.dogtrace.gps.map_download;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.R;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadService extends IntentService {

    /**
     * Action of the broadcast sent after an internal download; FILEPATH and RESULT name its
     * extras.
     */
    public final static String NOTIFICATION = "telvotor.dogtrace.downloadreceiver";
    public final static String STATUS_CHANGED_BROADCAST = "android.intent.action.DOWNLOAD_STATUS_CHANGED";
    public final static String FILEPATH = "filepath";
    public final static String RESULT = "downloadresult";
    private MapDownloadManager mapDownloadManager;
    /**
     * Result of the latest internal download, either RESULT_OK or RESULT_CANCELED.
     */
    private int result = Activity.RESULT_CANCELED;
    private DownloadManager mgr=null;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mapDownloadManager = MapDownloadManager.instance(this);
        mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the Wi-Fi network's state directly rather than the active network, so only a
        // connected Wi-Fi link counts here.
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean onDataDownload = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("on_data_download", false);
        if ((activeNetwork.isConnected() || onDataDownload) && !DownloadStatus.isInProgress()) {
            SharedPreferences prefs = getSharedPreferences("storage", Context.MODE_PRIVATE);

            // A copy is taken so that names can be removed from the selected set while looping
            // over them.
            final ArrayList<String> selectedMapsList = new ArrayList<>(mapDownloadManager.getSelected());
            for (String map : selectedMapsList) {
                mapDownloadManager.removeSelected(map);
                mapDownloadManager.addDownloading(map);
            }

            for (String map : selectedMapsList) {
                // Names containing fed-district are fetched from the russia folder and all others
                // from europe. For example, the name x.map becomes the europe base URL followed by
                // x.map.
                String url = map.contains("fed-district") ? "http://download.mapsforge.org/maps/v4/russia/" : "http://download.mapsforge.org/maps/v4/europe/";
                url += map;
                File mapFile = new File(prefs.getString("path", ""), prefs.getString("folder", "") + File.separator + map);
                // Any value other than internal, including the default external, goes through
                // DownloadManager.
                if (prefs.getString("map", "external").equals("internal")) {
                    downloadToInternal(url, mapFile, map);
                } else {
                    downloadToExternal(url, mapFile, map);
                }
            }
        }
    }

    /**
     * Id of the most recently enqueued request. checkFileSize reads it, so when several maps are
     * queued only the last one is size-checked.
     */
    private long lastDownload = -1;

    private void downloadToExternal(String mapUrl, File mapFile, String map) {
        DownloadStatus.setInProgress(true);
        Uri uri = Uri.parse(mapUrl);
        // An existing file is deleted so the new download replaces it.
        if (mapFile.exists()) {
            mapFile.delete();
        }
        // The two requests differ only in allowed networks: mobile and Wi-Fi when on_data_download
        // is set, Wi-Fi only otherwise. Both refuse roaming.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("on_data_download", false)) {
            lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false)
                    .setTitle(map)
                    .setDescription(getString(R.string.app_name))
                    .setDestinationUri(Uri.fromFile(mapFile)));
        } else {
            lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false)
                    .setTitle(map)
                    .setDescription(getString(R.string.app_name))
                    .setDestinationUri(Uri.fromFile(mapFile)));
        }

        // The size check runs 500 ms later on the main thread, where the toasts it shows can be
        // displayed.
        new Handler(Looper.getMainLooper()).postDelayed(this::checkFileSize, 500);

    }

    private void checkFileSize() {
        Cursor c = mgr.query(new DownloadManager.Query().setFilterById(lastDownload));
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        long fileSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // A total size of -1, which DownloadManager reports while the size is unknown, is treated
        // like a size that fits. Only a known size above the free space takes the else branch. For
        // example, 800 MB total with 500 MB free shows the error and drops the map from the
        // downloading set.
        if (fileSize == -1 || fileSize <= getAvailableExternalMemorySize()) {
            Toasty.custom(getApplicationContext(), getString(R.string.mapdownload_error_background_downloading),
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_downloaded), 1, true).show();
        } else {
            Toasty.custom(getApplicationContext(), "Pln\u00e1 pam\u011b\u0165, nelze st\u00e1hnout mapa",
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_error_outline_white_48dp), 1, true).show();
            // Same last-segment rule as DownloadReceiver, so the name matches the entry added to
            // the downloading set.
            String uri =  c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            uri = uri.substring(uri.lastIndexOf('/') + 1);
            mapDownloadManager.removeDownloading(uri);
            DownloadStatus.setInProgress(false);
        }
        c.close();

    }

    public static boolean externalMemoryAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes on primary external storage, computed as available blocks times block size; for
     * example, 1000 blocks of 4096 bytes gives 4,096,000. When storage is not mounted it returns
     * Long.MAX_VALUE, so any size counts as fitting.
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return (availableBlocks * blockSize);
        }
        return Long.MAX_VALUE;
    }

    /**
     * Blocking download on the worker thread, with a 10 s connect timeout and a 5 s read timeout,
     * copied in 5 KB chunks. Any exception is logged to Crashlytics and leaves downloaded false.
     * The partial file is then deleted and the notification with id 1 is cancelled. On success, a
     * finished notification replaces the ongoing one. In both cases the flag is cleared and the
     * path and result are broadcast.
     */
    private void downloadToInternal(String mapUrl, File mapFile, String map) {
        DownloadStatus.setInProgress(true);
        showPush(getString(R.string.mapdownload_downloading), map, true);
        int count;
        if (mapFile.exists()) {
            mapFile.delete();
        }
        InputStream in = null;
        FileOutputStream fos = null;
        boolean downloaded = false;
        try {
            URL url = new URL(mapUrl);
            URLConnection conexion = url.openConnection();
            conexion.setReadTimeout(5000);
            conexion.setConnectTimeout(10000);
            in = conexion.getInputStream();

            BufferedInputStream bin = new BufferedInputStream(in, 5*1024);
            File file = mapFile;
            file.createNewFile();
            fos = new FileOutputStream(file);

            byte[] data = new byte[5*1024];


            while ((count = bin.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
            fos.close();
            bin.close();
            // Set only after the whole stream has been copied and flushed; an exception anywhere
            // above skips it.
            downloaded = true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            // Closing again here releases the streams even when an exception interrupted the copy.
            // IOExceptions from these closes are ignored.
            closeQuietly(in);
            closeQuietly(fos);
        }

        DownloadStatus.setInProgress(false);
        if (downloaded) {
            result = Activity.RESULT_OK;
            showPush(getString(R.string.mapdownload_map_downloaded), map, false);
        } else {
            result = Activity.RESULT_CANCELED;
            mapFile.delete();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        }
        publishResults(mapFile.getAbsolutePath(), result);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }


    private void publishResults(String outputPath, int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every notification uses id 1, so each call replaces the previous one. ongoing adds an
     * indeterminate progress bar.
     */
    private void showPush(String title, String text, boolean ongoing) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_download)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        if (ongoing) {
            notification.setProgress(0, 0, true);
        }

        Notification n = notification.build();
        mNotifyManager.notify(1, n);
    }

}
