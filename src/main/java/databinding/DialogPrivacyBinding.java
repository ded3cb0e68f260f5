/*
 * Gives typed access to the privacy dialog's accept and decline buttons and its checkbox, which
 * the constructor receives and stores as final fields. It binds no variables, so after inflation
 * its only state is these views. Each inflate overload ends in inflateInternal with
 * R.layout.dialog_privacy_policy. The overloads without a component pass the default one, and
 * those without a parent inflate detached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadelix.mediafiles.R;

/**
 * Typed holder for R.layout.dialog_privacy_policy. buttonAccept starts disabled.
 */
public abstract class DialogPrivacyBinding extends ViewDataBinding {

    public final Button buttonAccept;

    public final Button buttonDecline;

    public final CheckBox checkboxAccept;

    /**
     * The views are stored by position, so callers must pass accept, decline and then the
     * checkbox.
     */
    protected DialogPrivacyBinding(Object _bindingComponent, View _root, int _localFieldCount, Button buttonAccept, Button buttonDecline, CheckBox checkboxAccept) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonAccept = buttonAccept;
        this.buttonDecline = buttonDecline;
        this.checkboxAccept = checkboxAccept;
    }

    public static DialogPrivacyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogPrivacyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true, the inflated view is added to root at once.
        return ViewDataBinding.<DialogPrivacyBinding>inflateInternal(inflater, R.layout.dialog_privacy_policy, root, attachToRoot, component);
    }

    public static DialogPrivacyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogPrivacyBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<DialogPrivacyBinding>inflateInternal(inflater, R.layout.dialog_privacy_policy, null, false, component);
    }
}
