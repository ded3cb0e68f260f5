/*
 * Binds the back row's layout to a file and a listener, and keeps no view fields of its own. Only
 * the subclass's abstract setters store the two variables, so the getters return null until then.
 * The inflate overloads all reach inflateInternal with R.layout.playlist_back_item. The shorter
 * ones supply the default component, or no parent.
 */
package playlist.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadelix.mediafiles.R;

import java.io.File;

import playlist.BackItemViewHolder;

/**
 * Typed holder for R.layout.playlist_back_item, the ".." row. It has no public views; a tap on
 * the row passes the file to the listener.
 */
public abstract class PlaylistBackItemBinding extends ViewDataBinding {

    protected File mFile;

    protected BackItemViewHolder mListener;

    /**
     * Takes only the three values ViewDataBinding needs, since no child view is kept.
     */
    protected PlaylistBackItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setFile(File file);

    public File getFile() {
        return mFile;
    }

    /**
     * The listener is typed as the row's view holder, so whatever holder is bound here receives
     * the tap.
     */
    public abstract void setListener(BackItemViewHolder listener);

    public BackItemViewHolder getListener() {
        return mListener;
    }

    public static PlaylistBackItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlaylistBackItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<PlaylistBackItemBinding>inflateInternal(inflater, R.layout.playlist_back_item, root, attachToRoot, component);
    }

    public static PlaylistBackItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlaylistBackItemBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<PlaylistBackItemBinding>inflateInternal(inflater, R.layout.playlist_back_item, null, false, component);
    }
}
