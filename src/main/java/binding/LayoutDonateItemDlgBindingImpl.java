/*
 * Binding for one donation row: the title text comes from the sku's details, formatted by
 * SkuViewHolder with the highlighted flag. A tap on the title passes the current sku to the view
 * holder's item-click function. Each setter stores its value, sets its dirty bit under the lock
 * and requests a rebind, and executeBindings takes and clears the bits and updates only the parts
 * whose inputs changed.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.billing.SkuState;

import callback.ClickCallback;

import com.android.billingclient.api.SkuDetails;

import databinding.SkuItemBinding;

import donate.SkuViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LayoutDonateItemDlgBindingImpl extends SkuItemBinding implements ClickCallback.Listener {

    private final View.OnClickListener mCallback;
    /**
     * Dirty bits: 1 viewHolder, 2 highlighted, 4 sku, 8 full rebind.
     */
    private long mDirtyFlags = -1L;

    public LayoutDonateItemDlgBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, filled with the title view; no id table is needed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private LayoutDonateItemDlgBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[0]
            );
        this.title.setTag(null);
        setRootTag(root);
        // Assigned in the constructor with source id 1, before invalidateAll requests the rebind
        // that attaches it to the title.
        mCallback = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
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
        // Ids 9, 10 and 11 are highlighted, sku and viewHolder; other ids return false.
        if (9 == variableId) {
            setHighlighted((Boolean) variable);
        } else if (10 == variableId) {
            setSku((SkuState) variable);
        } else if (11 == variableId) {
            setViewHolder((SkuViewHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewHolder(SkuViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
        // Bit 1 lies outside both masks in executeBindings, so a new view holder changes no view;
        // onClick reads mViewHolder when the tap happens.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.mHighlighted = highlighted;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setSku(SkuState sku) {
        this.mSku = sku;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Fields are read at tap time, so a row rebound to another sku reports the new one.
        // Without a view holder or click function the tap is ignored, and the sku passed may be
        // null.
        SkuViewHolder viewHolder = mViewHolder;
        if (viewHolder != null) {
            Function1<SkuState, Unit> onItemClicked = viewHolder.getOnItemClicked();
            if (onItemClicked != null) {
                onItemClicked.invoke(mSku);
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
        // 0xe means highlighted, sku or full rebind. A missing sku or details leaves the row empty.
        if ((dirtyFlags & 0xeL) != 0) {
            SkuDetails details = mSku != null ? mSku.getDetails() : null;
            // Setting only highlighted gives bit 2, which passes the mask, so the title is
            // reformatted from the stored sku with the new flag.
            String titleText = details != null ? SkuViewHolder.formatTitle(getRoot().getContext(), details, mHighlighted) : null;
            TextViewBindingAdapter.setText(this.title, titleText);
        }
        // Attached only on a full rebind; the callback reads mViewHolder and mSku when it fires.
        if ((dirtyFlags & 0x8L) != 0) {
            this.title.setOnClickListener(this.mCallback);
        }
    }
}
