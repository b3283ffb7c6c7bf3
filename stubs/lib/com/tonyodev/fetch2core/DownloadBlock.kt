// Replacement for Fetch2's DownloadBlock (library not served by any Maven registry): downloads are
// never split, so a block carries nothing the app reads.
package com.tonyodev.fetch2core

interface DownloadBlock
