/*
 * Gives typed access to the main screen's four views and to the two variables its layout binds,
 * and builds itself from R.layout.activity_main through the inflate overloads. The view fields are
 * fixed at construction. The view model and the permission flag are stored only by a subclass's
 * setters, so both getters return null until those setters run. The overloads that take a
 * component call inflateInternal directly, and the others pass the default component.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.MainViewModel;

import com.quadelix.mediafiles.R;

/**
 * Typed holder for R.layout.activity_main. The fab is the "grant storage access" button, shown
 * only while hasStoragePermission is false.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final FrameLayout adViewWrapper;

    public final Button fab;

    public final RecyclerView recyclerView;

    public final Toolbar toolbarPlaylist;

    protected MainViewModel mViewModel;

    /**
     * A boxed Boolean, so it is null, not false, before the first setHasStoragePermission call.
     */
    protected Boolean mHasStoragePermission;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the views are taken as given and never
     * looked up here.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout adViewWrapper, Button fab, RecyclerView recyclerView, Toolbar toolbarPlaylist) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adViewWrapper = adViewWrapper;
        this.fab = fab;
        this.recyclerView = recyclerView;
        this.toolbarPlaylist = toolbarPlaylist;
    }

    public abstract void setViewModel(MainViewModel viewModel);

    public MainViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setHasStoragePermission(Boolean hasStoragePermission);

    public Boolean getHasStoragePermission() {
        return mHasStoragePermission;
    }

    /**
     * With attachToRoot false, the view gets root's layout parameters but the caller must add it.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment, so layout parameters come only from the container
     * it is later placed in.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMainBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
    }
}
