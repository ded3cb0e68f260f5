/*
 * Drives a RecyclerView of files and adds a multi-select mode built on ActionMode. Items are
 * diffed with FileDiffCallback. getItemViewType picks a back, folder or media layout,
 * onCreateViewHolder builds the matching holder with callbacks that route clicks to handleClick
 * and media long presses to handleLongPress, and onBindViewHolder binds by the same view type. The
 * selection lives in one ObservableField shared with every media row, and each change here swaps
 * in a new list. While actionMode is non-null, clicks toggle selection and the menu deletes,
 * shares or selects all; finishing the mode clears the selection.
 */
package playlist;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.quadelix.mediafiles.App;
import com.quadelix.mediafiles.R;

import playlist.binding.PlaylistBackItemBinding;
import playlist.binding.PlaylistFolderItemBinding;
import playlist.binding.PlaylistMediaItemBinding;

import app.mediainfo.AsyncMetaRetriever;
import app.mediainfo.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlaylistAdapter extends ListAdapter<File, RecyclerView.ViewHolder> implements ActionMode.Callback {
    private final Context context;
    private final LayoutInflater inflater;
    private final AsyncMetaRetriever asyncMetaRetriever;
    private final RequestManager glide;
    private final Function1<File, Boolean> isFileStorageRoot;
    private final Function0<Boolean> isRoot;
    private final Function0<Unit> onStartActionMode;
    private final Function1<File, Unit> onFileClick;
    /**
     * Starts as an empty list. The same instance is passed to every MediaItemViewHolder, and every
     * change in this class sets a new list rather than editing the current one.
     */
    private final ObservableField<List<File>> selectedFiles;
    private final Function1<List<? extends File>, Unit> onFilesDelete;
    private final Function1<List<? extends File>, Unit> onFilesShare;
    /**
     * Non-null while the selection mode runs. It is set in onCreateActionMode and cleared in
     * finishActionMode and onDestroyActionMode, and isActionModeActive reads it.
     */
    private ActionMode actionMode;

    public PlaylistAdapter(Context context, LayoutInflater inflater, AsyncMetaRetriever asyncMetaRetriever, RequestManager glide, Function1<? super File, Boolean> isFileStorageRoot, Function0<Boolean> isRoot, Function0<Unit> onStartActionMode, Function1<? super File, Unit> onFileClick, Function1<? super List<? extends File>, Unit> onFilesDelete, Function1<? super List<? extends File>, Unit> onFilesShare) {
        super(FileDiffCallback.instance);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(asyncMetaRetriever, "asyncMetaRetriever");
        Intrinsics.checkNotNullParameter(glide, "glide");
        Intrinsics.checkNotNullParameter(isFileStorageRoot, "isFileStorageRoot");
        Intrinsics.checkNotNullParameter(isRoot, "isRoot");
        Intrinsics.checkNotNullParameter(onStartActionMode, "onStartActionMode");
        Intrinsics.checkNotNullParameter(onFileClick, "onFileClick");
        Intrinsics.checkNotNullParameter(onFilesDelete, "onFilesDelete");
        Intrinsics.checkNotNullParameter(onFilesShare, "onFilesShare");
        this.context = context;
        this.inflater = inflater;
        this.asyncMetaRetriever = asyncMetaRetriever;
        this.glide = glide;
        this.isFileStorageRoot = (Function1<File, Boolean>) isFileStorageRoot;
        this.isRoot = isRoot;
        this.onStartActionMode = onStartActionMode;
        this.onFileClick = (Function1<File, Unit>) onFileClick;
        this.onFilesDelete = (Function1<List<? extends File>, Unit>) (Function1) onFilesDelete;
        this.onFilesShare = (Function1<List<? extends File>, Unit>) (Function1) onFilesShare;
        this.selectedFiles = new ObservableField<>(kotlin.collections.CollectionsKt.emptyList());
    }

    // A long press outside selection mode starts it and selects the pressed file.
    private final boolean handleLongPress(File file) {
        // Returns true only when this press starts the mode. While the mode is already active, the
        // press is left unhandled and the selection is unchanged.
        boolean clickHandled = false;
        if (!isActionModeActive()) {
            // updateActionModeTitle below changes the title only if onCreateActionMode has stored
            // the mode by the time this callback returns; otherwise the file is still added but no
            // title is set.
            this.onStartActionMode.invoke();
            if (file != null) {
                ObservableField<List<File>> selection = this.selectedFiles;
                List<File> it = selection.get();
                Intrinsics.checkNotNull(it);
                selection.set(kotlin.collections.CollectionsKt.plus(it, file));
                updateActionModeTitle();
            }
            clickHandled = true;
        }
        return clickHandled;
    }

    private final void clearSelection() {
        // Does nothing when the selection is null or already empty. Otherwise it replaces the
        // selection with an empty list and refreshes the title.
        List<File> it = this.selectedFiles.get();
        boolean conditionOne = false;
        if (it != null && !it.isEmpty()) {
            conditionOne = true;
        }
        if (conditionOne) {
            this.selectedFiles.set(kotlin.collections.CollectionsKt.emptyList());
            updateActionModeTitle();
        }
    }

    private final boolean isActionModeActive() {
        return this.actionMode != null;
    }

    // In selection mode a click toggles the file's selection; folders are ignored.
    private final void handleClick(File file) {
        if (isActionModeActive()) {
            if (file.isDirectory()) {
                return;
            }
            List<File> it = this.selectedFiles.get();
            Intrinsics.checkNotNull(it);
            // Toggle example: with [a, b] selected, clicking b sets [a], and clicking c sets [a,
            // b, c]. Removal filters out every element equal to the file, not just the first.
            if (it.contains(file)) {
                List<File> remaining = new ArrayList<>();
                for (File element : it) {
                    if (!Intrinsics.areEqual(element, file)) {
                        remaining.add(element);
                    }
                }
                this.selectedFiles.set(remaining);
            } else {
                this.selectedFiles.set(kotlin.collections.CollectionsKt.plus(it, file));
            }
            updateActionModeTitle();
        } else {
            // Outside selection mode, folders and files alike go straight to the caller's
            // onFileClick.
            this.onFileClick.invoke(file);
        }
    }

    // Selects every file in the list, or clears the selection if all are already selected.
    private final void selectAllFiles() {
        // Only entries for which isFile() is true are counted, so directories, and any path that
        // is not a regular file on disk, are never selected here.
        Iterable<File> currentFiles = getCurrentList();
        Intrinsics.checkNotNullExpressionValue(currentFiles, "currentList");
        Collection<File> onlyFiles = new ArrayList<>();
        for (File element : currentFiles) {
            if (element.isFile()) {
                onlyFiles.add(element);
            }
        }
        List<File> list = (List<File>) onlyFiles;
        List<File> selection = this.selectedFiles.get();
        Intrinsics.checkNotNull(selection);
        // The decision compares sizes only. For example, with three files listed and one selected,
        // 1 differs from 3, so all three become selected; a second press finds 3 equal to 3 and
        // clears the selection.
        if (selection.size() != list.size()) {
            this.selectedFiles.set(list);
            updateActionModeTitle();
        } else {
            clearSelection();
        }
    }

    private final void updateActionModeTitle() {
        List<File> files = this.selectedFiles.get();
        Intrinsics.checkNotNull(files);
        // The title fills the ph_space_2s format with the plural form for the count and the count
        // as text. Two selected files use the quantity string for 2 and "2". With no active mode,
        // nothing changes.
        int selection = files.size();
        if (this.actionMode != null) {
            ActionMode it = this.actionMode;
            if (it != null) {
                String string = this.context.getString(R.string.ph_space_2s, App.getInstance().getResources().getQuantityString(R.plurals.files_selected_count, selection), String.valueOf(selection));
                it.setTitle(string);
            }
        }
    }

    public final void finishActionMode() {
        // If this adapter is the mode's callback, ActionMode.finish() leads to
        // onDestroyActionMode. That call re-enters this method with actionMode already null, so
        // the nested run only clears the selection, and the clear here then finds it empty.
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        this.actionMode = null;
        clearSelection();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // Layout resource ids double as view type values for both switches below. Position 0
        // becomes the back row whenever isRoot returns false, whatever File sits there. Every
        // other position is a folder or media row, depending on isDirectory().
        if (position == 0 && !this.isRoot.invoke().booleanValue()) {
            itemViewType = R.layout.playlist_back_item;
        } else {
            itemViewType = getItem(position).isDirectory() ? R.layout.playlist_folder_item : R.layout.playlist_media_item;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The view type is recomputed for the position and the holder is cast to the class
        // onCreateViewHolder built for that type. A type matching no case binds nothing.
        switch (getItemViewType(position)) {
            case R.layout.playlist_back_item:
                BackItemViewHolder backHolder = (BackItemViewHolder) holder;
                File emptyFile = getItem(position);
                Intrinsics.checkNotNullExpressionValue(emptyFile, "getItem(position)");
                backHolder.bind(emptyFile);
                break;
            case R.layout.playlist_folder_item:
                File folderFile = getItem(position);
                FolderItemViewHolder folderHolder = (FolderItemViewHolder) holder;
                Intrinsics.checkNotNullExpressionValue(folderFile, "file");
                folderHolder.bind(folderFile);
                break;
            case R.layout.playlist_media_item:
                File mediaFile = getItem(position);
                MediaItemViewHolder mediaHolder = (MediaItemViewHolder) holder;
                Intrinsics.checkNotNullExpressionValue(mediaFile, "file");
                mediaHolder.bind(mediaFile);
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A null item gives a null id, which falls to the last branch; that branch consumes the
        // event without acting.
        Integer itemId = item != null ? Integer.valueOf(item.getItemId()) : null;

        Function1 filesAction;
        // Delete and share with a null or empty selection only show a toast and keep the mode
        // open. The action is never called with nothing selected.
        if (itemId != null && itemId.intValue() == R.id.menu_selected_delete) {
            boolean nothingSelected = false;
            List<File> it = this.selectedFiles.get();
            if (it == null || it.isEmpty()) {
                nothingSelected = true;
            }
            if (nothingSelected) {
                ToastHelper.INSTANCE.showShort(App.getInstance(), R.string.files_select_at_least_one_file);
                return true;
            }
            filesAction = this.onFilesDelete;
        } else if (itemId != null && itemId.intValue() == R.id.menu_selected_share) {
            boolean nothingSelected = false;
            List<File> it = this.selectedFiles.get();
            if (it == null || it.isEmpty()) {
                nothingSelected = true;
            }
            if (nothingSelected) {
                ToastHelper.INSTANCE.showShort(App.getInstance(), R.string.files_select_at_least_one_file);
                return true;
            }
            filesAction = this.onFilesShare;
        } else if (itemId != null && itemId.intValue() == R.id.menu_selected_select_all) {
            // Select all leaves the mode open, so the user can continue to adjust the selection
            // afterwards.
            selectAllFiles();
            return true;
        } else {
            return true;
        }

        // The callback gets the current selection before finishActionMode runs. finishActionMode
        // swaps in a new empty list rather than emptying this one, so the list handed over keeps
        // its entries.
        List<File> selection = this.selectedFiles.get();
        Intrinsics.checkNotNull(selection);
        filesAction.invoke(selection);
        finishActionMode();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is stored before the menu is inflated, and true is returned on every path, so
        // the mode starts even when no menu inflater is available.
        this.actionMode = mode;
        if (mode != null) {
            MenuInflater menuInflater = mode.getMenuInflater();
            if (menuInflater != null) {
                menuInflater.inflate(R.menu.menu_selected, menu);
                return true;
            }
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulling the field first makes finishActionMode skip calling finish() on the mode already
        // being destroyed, leaving it only to clear the selection.
        this.actionMode = null;
        finishActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        RecyclerView.ViewHolder viewHolder;
        // Each branch gives its holder a listener that forwards to handleClick. Back, folder and
        // media rows therefore share one click path and the same selection-mode rules.
        switch (viewType) {
            case R.layout.playlist_back_item:
                PlaylistBackItemBinding backBinding = PlaylistBackItemBinding.inflate(this.inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(backBinding, "inflate(\n               …  false\n                )");
                final class BackClickListener extends Lambda implements Function1 {
                    BackClickListener() {
                        super(1);
                    }
                    public final void onFileClicked(File file) {
                        Intrinsics.checkNotNullParameter(file, "file");
                        PlaylistAdapter.this.handleClick(file);
                    }
                    @Override
                    public Object invoke(Object o) {
                        onFileClicked((File) o);
                        return Unit.INSTANCE;
                    }
                }
                BackClickListener backListener = new BackClickListener();
                viewHolder = new BackItemViewHolder(backBinding, backListener);
                break;
            case R.layout.playlist_folder_item:
                PlaylistFolderItemBinding folderBinding = PlaylistFolderItemBinding.inflate(this.inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(folderBinding, "inflate(\n               …  false\n                )");
                // The folder holder calls the adapter's isFileStorageRoot on every bind to set its
                // flag.
                Function1<File, Boolean> storageRootCheck = this.isFileStorageRoot;
                final class FolderClickListener extends Lambda implements Function1 {
                    FolderClickListener() {
                        super(1);
                    }
                    public final void onFileClicked(File file) {
                        Intrinsics.checkNotNullParameter(file, "file");
                        PlaylistAdapter.this.handleClick(file);
                    }
                    @Override
                    public Object invoke(Object o) {
                        onFileClicked((File) o);
                        return Unit.INSTANCE;
                    }
                }
                FolderClickListener folderListener = new FolderClickListener();
                viewHolder = new FolderItemViewHolder(folderBinding, storageRootCheck, folderListener);
                break;
            case R.layout.playlist_media_item:
                PlaylistMediaItemBinding mediaBinding = PlaylistMediaItemBinding.inflate(this.inflater, parent, false);
                AsyncMetaRetriever retriever = this.asyncMetaRetriever;
                RequestManager glideRequests = this.glide;
                // Media rows get the shared selection field and are the only rows whose long
                // presses reach handleLongPress.
                ObservableField<List<File>> selection = this.selectedFiles;
                Intrinsics.checkNotNullExpressionValue(mediaBinding, "inflate(\n               …lse\n                    )");
                final class MediaClickListener extends Lambda implements Function1 {
                    MediaClickListener() {
                        super(1);
                    }
                    public final void onFileClicked(File file) {
                        Intrinsics.checkNotNullParameter(file, "file");
                        PlaylistAdapter.this.handleClick(file);
                    }
                    @Override
                    public Object invoke(Object o) {
                        onFileClicked((File) o);
                        return Unit.INSTANCE;
                    }
                }
                MediaClickListener mediaListener = new MediaClickListener();
                final class MediaLongClickListener extends Lambda<Boolean> implements Function1<File, Boolean> {
                    MediaLongClickListener() {
                        super(1);
                    }
                    @Override
                    public final Boolean invoke(File file) {
                        Intrinsics.checkNotNullParameter(file, "file");
                        // The Boolean from handleLongPress is passed back unchanged: it is true
                        // only when this press started selection mode.
                        return PlaylistAdapter.this.handleLongPress(file);
                    }
                }
                MediaLongClickListener longClickListener = new MediaLongClickListener();
                viewHolder = new MediaItemViewHolder(selection, mediaBinding, mediaListener, longClickListener, retriever, glideRequests);
                break;
            default:
                // Any view type that getItemViewType never produces fails fast here instead of
                // producing a holder that onBindViewHolder cannot cast.
                throw new IllegalArgumentException("unknown view type " + viewType);
        }
        return viewHolder;
    }
}
