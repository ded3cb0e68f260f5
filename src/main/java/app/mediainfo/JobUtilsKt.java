package app.mediainfo;

import kotlinx.coroutines.Job;

public final class JobUtilsKt {
    /**
     * A null job is reported as inactive without being queried.
     */
    public static final boolean isActive(Job job) {
        return job != null && job.isActive();
    }
}
