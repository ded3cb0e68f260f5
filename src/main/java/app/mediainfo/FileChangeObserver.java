/*
 * Watches one file or directory with the platform's FileObserver and passes each move, creation or
 * deletion to a callback, together with the path the event reports. Both constructors register the
 * same six event kinds and keep a path for getPath. The first stores the path as given; the second
 * stores the file's absolute path. Events arrive only after the inherited startWatching is called.
 */
package app.mediainfo;

import android.os.FileObserver;

import java.io.File;

public final class FileChangeObserver extends FileObserver {

    public static final Companion Companion = new Companion();

    private final kotlin.jvm.functions.Function1<String, kotlin.Unit> onUpdate;
    private final String path;

    public FileChangeObserver(final String path, final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onUpdate) {
        super(path, FileObserver.MOVED_FROM | FileObserver.MOVED_TO |
                FileObserver.CREATE | FileObserver.DELETE |
                FileObserver.DELETE_SELF | FileObserver.MOVE_SELF
        );
        this.path = path;
        // The cast narrows the wildcard function type so invoke can take the String path.
        this.onUpdate = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) onUpdate;
    }
    public FileChangeObserver(final File file, final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onUpdate) {
        super(file, FileObserver.MOVED_FROM | FileObserver.MOVED_TO |
                FileObserver.CREATE | FileObserver.DELETE |
                FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
        this.path = file.getAbsolutePath();
        this.onUpdate = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) onUpdate;
    }

    @Override
    public void onEvent(final int event, final String path) {
        // Masking with ALL_EVENTS drops flag bits outside the event range, so an event on a
        // directory still matches its case; any other event kind is ignored.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.MOVED_FROM:
            case FileObserver.MOVED_TO:
            case FileObserver.CREATE:
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
            case FileObserver.MOVE_SELF:
                // path is relative to the watched path and can be null for events on the watched
                // item itself, such as MOVE_SELF.
                this.onUpdate.invoke(path);
                break;
        }
    }

    public final String getPath() {
        return path;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
