/*
 * Binding for the privacy dialog that only locates its accept checkbox and its decline and accept
 * buttons. It binds no variables, so every setVariable call returns false and executeBindings
 * merely clears the dirty bits.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadelix.mediafiles.R;

import databinding.DialogPrivacyBinding;

public class DialogPrivacyPolicyBindingImpl extends DialogPrivacyBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.checkbox_accept, 1);
        sViewsWithIds.put(R.id.button_decline, 2);
        sViewsWithIds.put(R.id.button_accept, 3);
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows this to the single
     * full-rebind bit, which still leaves a rebind pending.
     */
    private long mDirtyFlags = -1L;

    public DialogPrivacyPolicyBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills four slots, and slots 1 to 3 come from the id table above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogPrivacyPolicyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (Button) bindings[2]
            , (CheckBox) bindings[1]
            );
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply, so clearing the flags is all that makes hasPendingBindings
        // report false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
