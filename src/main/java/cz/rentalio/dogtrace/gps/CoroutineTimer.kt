package cz.rentalio.dogtrace.gps

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a block once, delayMs after run is called, on the main thread, unless cancelled before.
 */
class CoroutineTimer(private val delayMs: Long) {

    private var job: Job? = null

    fun run(block: () -> Unit) {
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.Main) {
            delay(delayMs)
            block()
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
