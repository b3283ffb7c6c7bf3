// Replacement for Fetch2 (com.tonyodev.fetch2, not served by any Maven registry), written from the
// app's calls: a queue of HTTP downloads into files, run on background threads through the
// configured OkHttpDownloader, reporting to the FetchListeners on the main thread.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import okhttp3.Call
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

enum class Priority { LOW, NORMAL, HIGH }

/** The networks a request may use; ALL lets it use any, so nothing is checked. */
enum class NetworkType { ALL }

class Request(val url: String, val file: String) {
    /** The same for the same url and file, so callers can keep it before enqueueing. */
    val id: Int = url.hashCode() * 31 + file.hashCode()
    var priority = Priority.NORMAL
    /** Further tries after a network failure; -1 takes the configuration's value. */
    var autoRetryMaxAttempts = -1
    /**
     * networkType is never read, so a download starts on whatever network there is; the library
     * holds it back until the chosen type of network is available.
     */
    var networkType = NetworkType.ALL
    var tag: String? = null
}

class Error(val name: String, val throwable: Throwable?)

class Download internal constructor(internal val request: Request) {
    val id get() = request.id
    val tag get() = request.tag
    /** Bytes in the file so far. */
    @Volatile var downloaded = 0L
        internal set
    /** Size of the whole file, -1 while unknown. */
    @Volatile var total = -1L
        internal set
    /** Percent done, -1 while the size is unknown. */
    val progress get() = if (total > 0) (downloaded * 100 / total).toInt() else -1
}

interface FetchListener {
    fun onAdded(download: Download)
    fun onCancelled(download: Download)
    fun onCompleted(download: Download)
    fun onDeleted(download: Download)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onPaused(download: Download)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onRemoved(download: Download)
    fun onResumed(download: Download)
    /**
     * This stub hands onStarted an empty block list and never calls onDownloadBlockUpdated,
     * whereas the library reports the download's blocks through both.
     */
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onWaitingNetwork(download: Download)
}

class FetchConfiguration private constructor(
    internal val concurrentLimit: Int, internal val logging: Boolean, internal val autoRetryMaxAttempts: Int, internal val httpDownloader: OkHttpDownloader
) {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var concurrentLimit = 1
        private var logging = false
        private var autoRetryMaxAttempts = 0
        private lateinit var httpDownloader: OkHttpDownloader

        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = limit }
        fun enableLogging(enabled: Boolean) = apply { logging = enabled }
        fun setAutoRetryMaxAttempts(attempts: Int) = apply { autoRetryMaxAttempts = attempts }
        fun setHttpDownloader(downloader: OkHttpDownloader) = apply { httpDownloader = downloader }
        fun build() = FetchConfiguration(concurrentLimit, logging, autoRetryMaxAttempts, httpDownloader)
    }
}

private enum class Stop { CANCEL, DELETE }

class Fetch private constructor(private val config: FetchConfiguration) {

    companion object Impl {
        /**
         * Progress goes out at most every 500 ms and cannot be configured here; the library
         * defaults to 2000 ms and takes another interval from its configuration.
         */
        private const val PROGRESS_INTERVAL_MS = 500L
        private const val RETRY_DELAY_MS = 1000L

        fun getInstance(configuration: FetchConfiguration) = Fetch(configuration)
    }

    private val listeners = CopyOnWriteArrayList<FetchListener>()
    /**
     * Downloads live only in this map and leave it once they finish, fail or stop; the library
     * keeps them in its database across restarts.
     */
    private val tasks = ConcurrentHashMap<Int, Task>()
    private val order = AtomicLong()
    private val main = Handler(Looper.getMainLooper())
    // At most concurrentLimit downloads run at once; the rest wait, higher priority first.
    private val executor = ThreadPoolExecutor(config.concurrentLimit, config.concurrentLimit, 0L, TimeUnit.MILLISECONDS, PriorityBlockingQueue()) { r ->
        Thread(r, "fetch").apply { isDaemon = true }
    }

    fun addListener(listener: FetchListener) {
        listeners.add(listener)
    }

    fun enqueue(request: Request) {
        val task = Task(Download(request), order.incrementAndGet())
        tasks[request.id] = task
        post { onAdded(task.download); onQueued(task.download, false) }
        executor.execute(task)
    }

    /** Stops the download and deletes its partial file; onCancelled follows. */
    fun cancel(id: Int) {
        // Deleting the partial file on cancel differs from the library, where cancel keeps the
        // file and only delete removes it.
        tasks[id]?.stop(Stop.CANCEL)
    }

    /** Stops every download and deletes its file; onDeleted follows for each. */
    fun deleteAll() {
        // Only downloads still queued or running are reached; the library's deleteAll also deletes
        // the files of completed downloads.
        tasks.values.forEach { it.stop(Stop.DELETE) }
    }

    private fun post(event: FetchListener.() -> Unit) {
        main.post { listeners.forEach(event) }
    }

    private inner class Task(val download: Download, private val number: Long) : Runnable, Comparable<Task> {
        private val file = File(download.request.file)
        @Volatile private var stop: Stop? = null
        @Volatile private var call: Call? = null

        override fun compareTo(other: Task) =
            compareValuesBy(this, other, { -it.download.request.priority.ordinal }, { it.number })

        fun stop(how: Stop) {
            stop = how
            // A waiting download is taken out of the queue; a running one fails its read at once.
            if (executor.remove(this)) stopped() else call?.cancel()
        }

        override fun run() {
            val request = download.request
            val retries = if (request.autoRetryMaxAttempts >= 0) request.autoRetryMaxAttempts else config.autoRetryMaxAttempts
            var attempt = 0
            while (true) {
                try {
                    // A retry goes on from the bytes already in the file.
                    val from = if (attempt > 0) file.length() else 0L
                    call = config.httpDownloader.newCall(request.url, from)
                    if (stop != null) return stopped()
                    call!!.execute().use { response ->
                        if (!response.isSuccessful) {
                            return failed(Error("REQUEST_NOT_SUCCESSFUL", IOException("HTTP ${response.code()} for ${request.url}")))
                        }
                        val body = response.body()!!
                        val append = response.code() == 206
                        download.downloaded = if (append) from else 0L
                        download.total = if (body.contentLength() < 0) -1L else download.downloaded + body.contentLength()
                        if (attempt == 0) post { onStarted(download, emptyList(), 1) }
                        file.parentFile?.mkdirs()
                        FileOutputStream(file, append).use { out -> copy(body.byteStream(), out) }
                    }
                    if (stop != null) return stopped()
                    tasks.remove(download.id, this)
                    log("completed")
                    return post { onCompleted(download) }
                } catch (e: IOException) {
                    if (stop != null) return stopped()
                    if (attempt++ >= retries) return failed(Error("UNKNOWN_IO_ERROR", e))
                    log("retry $attempt after $e")
                    Thread.sleep(RETRY_DELAY_MS)
                }
            }
        }

        private fun copy(input: java.io.InputStream, out: FileOutputStream) {
            val buffer = ByteArray(64 * 1024)
            val start = System.currentTimeMillis()
            val startBytes = download.downloaded
            var reported = 0L
            while (true) {
                val n = input.read(buffer)
                if (n < 0) return
                out.write(buffer, 0, n)
                download.downloaded += n
                val now = System.currentTimeMillis()
                if (now - reported >= PROGRESS_INTERVAL_MS) {
                    reported = now
                    val perSecond = (download.downloaded - startBytes) * 1000 / maxOf(now - start, 1L)
                    val eta = if (download.total < 0 || perSecond == 0L) -1L else (download.total - download.downloaded) * 1000 / perSecond
                    post { onProgress(download, eta, perSecond) }
                }
            }
        }

        private fun stopped() {
            tasks.remove(download.id, this)
            file.delete()
            log("stopped: $stop")
            if (stop == Stop.CANCEL) post { onCancelled(download) } else post { onDeleted(download) }
        }

        private fun failed(error: Error) {
            tasks.remove(download.id, this)
            log("failed: ${error.throwable}")
            post { onError(download, error, error.throwable) }
        }

        private fun log(message: String) {
            if (config.logging) Log.d("Fetch", "${download.request.url}: $message")
        }
    }
}
