/*
 * Each call cancels any previous CoroutineTimer and starts a new one with delay that runs the
 * given block.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data

import cz.rentalio.dogtrace.gps.CoroutineTimer

class DelayedCallback(private val delay: Long) {

	private var block: (() -> Unit)? = null
	private var timer: CoroutineTimer? = null

	fun call(block: () -> Unit) {
		this.block = block

		timer?.cancel()

		timer = CoroutineTimer(delay)
			.apply { run(block) }
	}
}
