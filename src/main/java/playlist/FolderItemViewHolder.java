/*
 * Holds one folder row of the playlist. The constructor attaches a single ObservableBoolean flag
 * to the binding. Each bind sets the folder, sets this holder as listener, derives the flag from
 * the isFileStorageRoot callback and then applies the bindings immediately. Clicks reach the
 * adapter through the callback returned by getOnFileClick.
 */
package playlist;

import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import playlist.binding.PlaylistFolderItemBinding;

import java.io.File;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class FolderItemViewHolder extends RecyclerView.ViewHolder {
    private final PlaylistFolderItemBinding binding;
    private final Function1<File, Unit> onFileClick;
    private final Function1<File, Boolean> isFileStorageRoot;

    public FolderItemViewHolder(PlaylistFolderItemBinding binding, Function1<? super File, Boolean> isFileStorageRoot, Function1<? super File, Unit> onFileClick) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(isFileStorageRoot, "isFileStorageRoot");
        Intrinsics.checkNotNullParameter(onFileClick, "onFileClick");
        this.binding = binding;
        this.isFileStorageRoot = (Function1<File, Boolean>) isFileStorageRoot;
        this.onFileClick = (Function1<File, Unit>) onFileClick;
        // Created once per holder, so later binds only change this same observable instead of
        // replacing it on the binding.
        binding.setSelected(new ObservableBoolean(false));
    }

    public final void bind(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.binding.setFolder(file);
        this.binding.setListener(this);
        // For example, a File for which isFileStorageRoot returns true sets the flag to true. It
        // stays true until a later bind with a File that returns false resets it, which matters
        // when the holder is recycled.
        ObservableBoolean selected = this.binding.getSelected();
        if (selected != null) {
            selected.set(this.isFileStorageRoot.invoke(file).booleanValue());
        }
        this.binding.executePendingBindings();
    }

    public final Function1<File, Unit> getOnFileClick() {
        return this.onFileClick;
    }
}
