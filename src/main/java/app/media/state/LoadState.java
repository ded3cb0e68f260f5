/*
 * Models the stages of loading a value as a closed set of nested subclasses: singleton Initial and
 * Loading, Success carrying the data, and Error carrying a throwable. The base constructor is
 * private, so only classes nested here can extend it. Callers test the stage with the isX methods
 * or read the value through getDataOrNull, which returns null for every stage but Success.
 */
package app.media.state;

import kotlin.jvm.internal.Intrinsics;

/**
 * Load state holder
 */
public abstract class LoadState<R> {

    private LoadState() {
    }

    /**
     * The initial state.
     */
    public final static class Initial extends LoadState {
        /**
         * Single shared instance; with a private constructor and no equals override, identity
         * against this field is how toString recognises the stage.
         */
        public final static Initial instance = new Initial();

        private Initial() {
        }
    }

    /**
     * The loading state.
     */
    public final static class Loading extends LoadState {
        public final static Loading instance = new Loading();

        private Loading() {
        }
    }

    /**
     * The success state.
     */
    public final static class Success<T> extends LoadState<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public final T getData() {
            return data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Success)) return false;
            Success success = (Success) o;
            // Intrinsics.areEqual is null-safe, so two Success(null) compare equal, matching the
            // hash of 0 below.
            if (!Intrinsics.areEqual(data, success.data)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return data == null ? 0 : data.hashCode();
        }

        @Override
        public String toString() {
            return "Success(data=" + data + ")";
        }
    }

    /**
     * The error state.
     */
    public final static class Error extends LoadState {

        /**
         * The error throwable.
         */
        private Throwable exception;

        protected Error() {
        }

        public final Throwable getException() {
            return exception;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Error)) return false;
            Error error = (Error) o;
            if (!Intrinsics.areEqual(exception, error.exception)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return exception == null ? 0 : exception.hashCode();
        }

        @Override
        public String toString() {
            return "Error(exception=" + exception + ")";
        }
    }

    public final boolean isInitial() {
        return this instanceof Initial;
    }

    public final boolean isLoading() {
        return this instanceof Loading;
    }

    public final boolean isSuccess() {
        return this instanceof Success;
    }

    /**
     * A Success holding null data also yields null here, so a null result alone does not tell
     * Success(null) apart from the other stages.
     */
    public final R getDataOrNull() {
        return this instanceof Success ? ((Success<R>) this).getData() : null;
    }

    @Override
    public String toString() {
        // Success and Error override toString, so this runs for the two singletons, which are
        // matched by identity because neither overrides equals.
        if (Intrinsics.areEqual(this, Initial.instance)) {
            return "Initial";
        } else if (this instanceof Success) {
            return "Success[data=" + (((Success) this).getData()) + "]";
        } else if (this instanceof Error) {
            return "Error[exception=" + ((Error) this).getException().getMessage() + "]";
        } else if (Intrinsics.areEqual(this, Loading.instance)) {
            return "Loading";
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
