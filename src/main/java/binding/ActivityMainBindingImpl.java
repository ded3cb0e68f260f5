/*
 * Binding for the main screen layout: it locates the playlist toolbar, recycler view, ad wrapper
 * and a button, and shows that button only while storage permission is explicitly missing. Setters
 * store the value, set a dirty bit under the instance lock and request a rebind. executeBindings
 * later takes and clears the bits in one step and applies the single visibility change.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.MainViewModel;

import com.quadelix.mediafiles.R;

import databinding.ActivityMainBinding;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 2 to 4 of the bindings array; the button in slot 1 is found by its
     * binding tag instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar_playlist, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.ad_view_wrapper, 4);
    }

    /**
     * Dirty bits: 1 hasStoragePermission, 2 full rebind. viewModel is bound to no view, so its
     * setter only stores it.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[4]
            , (Button) bindings[1]
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[2]
            );
        root.setTag(null);
        this.fab.setTag(null);
        setRootTag(root);
        // Leaves a full rebind pending, so the first executeBindings sets the button's visibility
        // even if no variable is ever set; with the permission still null, the button is then
        // hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 5 is hasStoragePermission and 6 is viewModel; any other id returns false to show that
        // it was not applied.
        if (5 == variableId) {
            setHasStoragePermission((Boolean) variable);
        } else if (6 == variableId) {
            setViewModel((MainViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    @Override
    public void setHasStoragePermission(Boolean hasStoragePermission) {
        this.mHasStoragePermission = hasStoragePermission;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits together means that a setter on another thread after this
        // point flags a fresh rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only an explicit false shows the button; null (not yet checked) and true hide it.
        if ((dirtyFlags & 0x3L) != 0) {
            this.fab.setVisibility(Boolean.FALSE.equals(mHasStoragePermission) ? View.VISIBLE : View.GONE);
        }
    }
}
