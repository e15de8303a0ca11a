/*
 * Replaces Dispatchers.Main with a StandardTestDispatcher whose scheduler the tests move by hand.
 * installMain must run before any view model launches work on Main, and until and elapse both
 * drive that one scheduler.
 */
package testsupport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.setMain
import kotlin.test.fail

/**
 * Dispatchers.Main as a test dispatcher whose clock the tests move, so pauses and countdowns pass
 * at once. Network replies arrive in real time, so [until] runs the main queue while it waits.
 */
@OptIn(ExperimentalCoroutinesApi::class)
open class MainClock {
    private val scheduler = TestCoroutineScheduler()

    fun installMain() = Dispatchers.setMain(StandardTestDispatcher(scheduler))

    /** Runs queued main-thread work until [cond] holds for the state, for at most 10 s. */
    fun <T> until(state: StateFlow<T>, cond: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // runCurrent runs only the tasks due at the current virtual time, so delays in view
            // models never pass here; only elapse moves the clock.
            scheduler.runCurrent()
            state.value.let { if (cond(it)) return it }
            Thread.sleep(5)
        }
        fail("Timed out; last state: ${state.value}")
    }

    /** Lets [ms] of the view models' time pass. */
    fun elapse(ms: Long) {
        // advanceTimeBy runs the tasks due before the new time, and runCurrent then runs the ones
        // due exactly at it.
        scheduler.advanceTimeBy(ms)
        scheduler.runCurrent()
    }
}
