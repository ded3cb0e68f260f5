/*
 * Holds one back row of the playlist. bind puts the given File and this holder into the row's data
 * binding and applies them at once. The click callback supplied by the adapter is exposed through
 * getOnFileClick for the binding to call.
 */
package playlist;

import androidx.recyclerview.widget.RecyclerView;

import playlist.binding.PlaylistBackItemBinding;

import java.io.File;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class BackItemViewHolder extends RecyclerView.ViewHolder {
    private final PlaylistBackItemBinding binding;
    private final Function1<File, Unit> onFileClick;

    public BackItemViewHolder(PlaylistBackItemBinding binding, Function1<? super File, Unit> onFileClick) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(onFileClick, "onFileClick");
        this.binding = binding;
        this.onFileClick = (Function1<File, Unit>) onFileClick;
    }

    public final void bind(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.binding.setFile(file);
        // Passing the holder itself lets the layout reach getOnFileClick. executePendingBindings
        // applies the new values immediately, so a recycled row does not briefly show its previous
        // file.
        this.binding.setListener(this);
        this.binding.executePendingBindings();
    }

    public final Function1<File, Unit> getOnFileClick() {
        return this.onFileClick;
    }
}
