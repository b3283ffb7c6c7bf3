/*
 * Holds one process-wide flag marking a running map download; DownloadService sets and checks it,
 * and DownloadReceiver clears it.
 */
package cz.rentalio.dogtrace.gps.map_download;

public class DownloadStatus {

    public static boolean isInProgress() {
        return inProgress;
    }

    public static void setInProgress(boolean inProgress) {
        DownloadStatus.inProgress = inProgress;
    }

    public static boolean inProgress = false;

    private static final DownloadStatus ourInstance = new DownloadStatus();

    public static DownloadStatus getInstance() {
        return ourInstance;
    }

    private DownloadStatus() {
    }
}
