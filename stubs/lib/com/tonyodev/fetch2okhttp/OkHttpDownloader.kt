// Replacement for Fetch2's OkHttpDownloader (library not served by any Maven registry): runs the
// HTTP requests of a Fetch instance through the OkHttp client the app hands in.
package com.tonyodev.fetch2okhttp

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpDownloader(private val client: OkHttpClient) {

    /** A GET of url; from > 0 asks for the bytes from that offset on. */
    internal fun newCall(url: String, from: Long): Call =
        client.newCall(Request.Builder().url(url).apply { if (from > 0) header("Range", "bytes=$from-") }.build())
}
