/*
 * Binding for the playlist's back row: its single bound view forwards taps through ClickCallback
 * to onClick, which hands the bound file to the listener's file-click function. Setting the file
 * or the listener only stores it and flags a rebind. Neither changes a view, since onClick reads
 * both fields when the tap happens.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickCallback;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import playlist.BackItemViewHolder;
import playlist.binding.PlaylistBackItemBinding;

public class PlaylistBackItemBindingImpl extends PlaylistBackItemBinding implements ClickCallback.Listener {

    private final View mboundView0;
    private final View.OnClickListener mCallback;
    /**
     * Dirty bits: 1 file, 2 listener, 4 full rebind.
     */
    private long mDirtyFlags = -1L;

    public PlaylistBackItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, filled without an id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private PlaylistBackItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Source id 1 comes back to onClick, which ignores it because this row has one clickable
        // view.
        mCallback = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A new row starts with only the full-rebind bit, which attaches the click listener on
            // the first executeBindings.
            mDirtyFlags = 0x4L;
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
        // Id 8 is file and 2 is listener; any other id returns false.
        if (8 == variableId) {
            setFile((File) variable);
        } else if (2 == variableId) {
            setListener((BackItemViewHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setFile(File file) {
        this.mFile = file;
        // Bits 1 and 2 lie outside the 0x4 mask in executeBindings, so these setters request a
        // rebind that changes no view.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setListener(BackItemViewHolder listener) {
        this.mListener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        BackItemViewHolder listener = mListener;
        if (listener != null) {
            Function1<File, Unit> onFileClick = listener.getOnFileClick();
            if (onFileClick != null) {
                // mFile may still be null if no file was set; with no listener or no file-click
                // function the tap is dropped.
                onFileClick.invoke(mFile);
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Attached only on a full rebind; the callback reads mListener and mFile when it fires.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(this.mCallback);
        }
    }
}
