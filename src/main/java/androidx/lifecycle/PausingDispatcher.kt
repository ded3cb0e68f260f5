package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun <T> Lifecycle.whenStateAtLeast(minState: Lifecycle.State, block: suspend CoroutineScope.() -> T): T {
    // Setup and teardown run on the main thread, with no extra dispatch when the caller is already
    // there.
    return withContext(Dispatchers.Main.immediate) {
        // Throws IllegalStateException when the calling context has no Job.
        val job = coroutineContext[Job] ?: error("when[State] methods should have a parent job")
        // The same dispatcher runs the block and hands its queue to the controller
        val dispatcher = PausingDispatcher()
        val controller_Dispatch = LifecycleController(this@whenStateAtLeast, minState, dispatcher.dispatchQueue, job)
        try {
            withContext(dispatcher, block)
        } finally {
            // In finally so finish() runs whether the block returns, throws or is cancelled.
            controller_Dispatch.finish()
        }
    }
}

suspend fun <T> Lifecycle.whenResumed(block: suspend CoroutineScope.() -> T): T {
    return whenStateAtLeast(Lifecycle.State.RESUMED, block)
}

suspend fun <T> Lifecycle.whenStarted(block: suspend CoroutineScope.() -> T): T {
    return whenStateAtLeast(Lifecycle.State.STARTED, block)
}
