/*
 * Implements every callback of the Fetch download library's FetchListener with an empty body, so a
 * subclass can override only the download events it needs and ignore the rest.
 */
package cz.rentalio.dogtrace.gps.map.offlinemaps

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2core.DownloadBlock

/**
 * Each override does nothing and returns at once, so any event a subclass does not override,
 * errors included, is silently dropped.
 */
open class FetchListenerAdapter : FetchListener {
    override fun onAdded(download: Download) {}

    override fun onCancelled(download: Download) {}

    override fun onCompleted(download: Download) {}

    override fun onDeleted(download: Download) {}

    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {}

    override fun onError(download: Download, error: Error, throwable: Throwable?) {}

    override fun onPaused(download: Download) {}

    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {}

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {}

    override fun onRemoved(download: Download) {}

    override fun onResumed(download: Download) {}

    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {}

    override fun onWaitingNetwork(download: Download) {}
}
