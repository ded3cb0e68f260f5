package playlist;

import androidx.recyclerview.widget.DiffUtil;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared stateless instance; the private constructor makes this the only one the adapter can use.
 */
final class FileDiffCallback extends DiffUtil.ItemCallback<File> {
    public static final FileDiffCallback instance = new FileDiffCallback();

    private FileDiffCallback() {}

    @Override
    public boolean areItemsTheSame(File oldItem, File newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Uses File.equals, which compares the path strings as given.
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(File oldItem, File newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Compares absolute paths, so a relative and an absolute File naming the same location
        // match here but not in areItemsTheSame.
        return Intrinsics.areEqual(oldItem.getAbsolutePath(), newItem.getAbsolutePath());
    }
}
