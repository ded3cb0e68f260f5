/*
 * Gives typed access to one donation row: its title view plus three bound variables, namely the
 * row's holder, a highlight flag and the item state. Only the subclass's abstract setters store
 * the variables, so before binding the getters return null, false and null. Every inflate overload
 * ends in inflateInternal with R.layout.layout_donate_item_dlg, and those without a component use
 * the default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.billing.SkuState;

import com.quadelix.mediafiles.R;

import donate.SkuViewHolder;

/**
 * Typed holder for R.layout.layout_donate_item_dlg, one donation row. The root view is the title.
 */
public abstract class SkuItemBinding extends ViewDataBinding {

    public final TextView title;

    protected SkuViewHolder mViewHolder;

    /**
     * A primitive, so it reads false rather than null until setHighlighted runs.
     */
    protected boolean mHighlighted;

    protected SkuState mSku;

    protected SkuItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
    }

    public abstract void setViewHolder(SkuViewHolder viewHolder);

    public SkuViewHolder getViewHolder() {
        return mViewHolder;
    }

    public abstract void setHighlighted(boolean highlighted);

    public boolean getHighlighted() {
        return mHighlighted;
    }

    public abstract void setSku(SkuState sku);

    public SkuState getSku() {
        return mSku;
    }

    /**
     * Inflating with the list as root and attachToRoot false gives the row the list's layout
     * parameters without adding it to the list.
     */
    public static SkuItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SkuItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<SkuItemBinding>inflateInternal(inflater, R.layout.layout_donate_item_dlg, root, attachToRoot, component);
    }

    public static SkuItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SkuItemBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<SkuItemBinding>inflateInternal(inflater, R.layout.layout_donate_item_dlg, null, false, component);
    }
}
