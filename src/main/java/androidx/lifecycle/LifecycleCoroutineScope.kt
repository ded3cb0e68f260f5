package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Subclasses supply the lifecycle that gates both launch helpers.
 */
abstract class LifecycleCoroutineScope : CoroutineScope {
    abstract fun getLifecycle(): Lifecycle

    /**
     * The returned Job is the outer launch; cancelling it also cancels the block.
     */
    fun launchWhenResumed(block: suspend CoroutineScope.() -> Unit): Job {
        return launch { getLifecycle().whenResumed(block) }
    }

    fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job {
        return launch { getLifecycle().whenStarted(block) }
    }
}
