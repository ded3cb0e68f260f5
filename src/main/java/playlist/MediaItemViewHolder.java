/*
 * Holds one media-file row of the playlist. The constructor wires the adapter's shared selection
 * field and a per-row ObservableBoolean into the binding. bind loads the thumbnail through Glide,
 * cancels any metadata work for the path view, sets the file and listener, marks the flag for
 * audio files, applies the bindings and then starts metadata loading for the new file. The
 * adapter's click and long-click callbacks are exposed through the two getters.
 */
package playlist;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.quadelix.mediafiles.entities.MediaType;

import playlist.binding.PlaylistMediaItemBinding;

import app.mediainfo.AsyncMetaRetriever;
import app.mediainfo.MediaFileFilter;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class MediaItemViewHolder extends RecyclerView.ViewHolder {
    private final PlaylistMediaItemBinding binding;
    private final Function1<File, Unit> onFileClick;
    private final Function1<File, Boolean> onFileLongClick;
    private final AsyncMetaRetriever asyncMetaRetriever;
    private final RequestManager glide;

    public MediaItemViewHolder(ObservableField<List<File>> selectedFiles, PlaylistMediaItemBinding binding, Function1<? super File, Unit> onFileClick, Function1<? super File, Boolean> onFileLongClick, AsyncMetaRetriever asyncMetaRetriever, RequestManager glide) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(selectedFiles, "selectedFiles");
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(onFileClick, "onFileClick");
        Intrinsics.checkNotNullParameter(onFileLongClick, "onFileLongClick");
        Intrinsics.checkNotNullParameter(asyncMetaRetriever, "asyncMetaRetriever");
        Intrinsics.checkNotNullParameter(glide, "glide");
        this.binding = binding;
        this.onFileClick = (Function1<File, Unit>) onFileClick;
        this.onFileLongClick = (Function1<File, Boolean>) onFileLongClick;
        this.asyncMetaRetriever = asyncMetaRetriever;
        this.glide = glide;
        // Every media row receives the same ObservableField instance that the adapter replaces on
        // each selection change, so the adapter's selection changes reach every bound row.
        binding.setFiles(selectedFiles);
        binding.setSelected(new ObservableBoolean(false));
    }

    public final void bind(final File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.glide.load(file).into(this.binding.image);
        // A recycled holder may still have metadata work tied to this path view from the file it
        // showed before. That work is cancelled before the view is rebound.
        this.asyncMetaRetriever.cancel(this.binding.path);
        this.binding.setFolder(file);
        this.binding.setListener(this);
        ObservableBoolean selected = this.binding.getSelected();
        if (selected != null) {
            // The flag is true only when MediaFileFilter classifies the file as MediaType.AUDIO.
            selected.set(MediaFileFilter.getMediaType(file) == MediaType.AUDIO);
        }
        this.binding.executePendingBindings();
        // Loading starts only after executePendingBindings, so the path view already holds the new
        // file's bindings when metadata for it is requested.
        this.asyncMetaRetriever.loadMetadata(this.binding.path, file);
    }

    public final Function1<File, Unit> getOnFileClick() {
        return this.onFileClick;
    }

    public final Function1<File, Boolean> getOnFileLongClick() {
        return this.onFileLongClick;
    }
}
