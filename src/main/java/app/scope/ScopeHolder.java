package app.scope;

import kotlinx.coroutines.c1_2;
import kotlinx.coroutines.j2_2;

import x6.f_2;

public abstract class ScopeHolder extends j2_2 implements c1_2 {

    private ScopeHolder() {
    }

    /**
     * Subclasses must go through this constructor, because the no-argument one is private.
     */
    public ScopeHolder(f_2 marker) {
        this();
    }
}
