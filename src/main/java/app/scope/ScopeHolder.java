/*
 * Abstract base joining the coroutines main dispatcher with Delay; outside code can only construct
 * it through the public constructor taking the marker.
 */
package app.scope;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ScopeHolder extends MainCoroutineDispatcher implements Delay {

    private ScopeHolder() {
    }

    public ScopeHolder(DefaultConstructorMarker marker) {
        this();
    }
}
