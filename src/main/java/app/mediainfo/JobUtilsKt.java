package app.mediainfo;

import kotlinx.coroutines.y1_2;

public final class JobUtilsKt {
    /**
     * A null job is reported as inactive without being queried.
     */
    public static final boolean isActive(y1_2 job) {
        return job != null && job.a();
    }
}
