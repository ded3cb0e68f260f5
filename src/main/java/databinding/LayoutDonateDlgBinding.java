/*
 * Gives typed access to the donation dialog's list and total text. DonateDialog inflates it
 * without a parent, fills the list and sets the total's visibility itself. It binds no variables,
 * so the fields set in the constructor are its whole state. All inflate overloads reach
 * inflateInternal with R.layout.layout_donate_dlg, and the shorter ones supply the default
 * component or no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelix.mediafiles.R;

/**
 * Typed holder for R.layout.layout_donate_dlg. total starts GONE.
 */
public abstract class LayoutDonateDlgBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    /**
     * Its visibility is left to the caller; DonateDialog shows it only for a positive donation
     * total.
     */
    public final TextView total;

    protected LayoutDonateDlgBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, TextView total) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.total = total;
    }

    public static LayoutDonateDlgBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayoutDonateDlgBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<LayoutDonateDlgBinding>inflateInternal(inflater, R.layout.layout_donate_dlg, root, attachToRoot, component);
    }

    public static LayoutDonateDlgBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayoutDonateDlgBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<LayoutDonateDlgBinding>inflateInternal(inflater, R.layout.layout_donate_dlg, null, false, component);
    }
}
