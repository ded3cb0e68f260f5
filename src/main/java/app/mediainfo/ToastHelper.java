/*
 * Shows at most one toast at a time. Every request is posted to the main looper, where the toast
 * in the static currentToast is cancelled and replaced, so a new message cuts the previous one
 * short. Toasts are built with the application context. cancelToast clears the slot the same way.
 */
package app.mediainfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastHelper {
    public static final ToastHelper INSTANCE = new ToastHelper();
    private static Toast currentToast;

    private ToastHelper() {
    }

    private static final void dismissCurrentToast() {
        Toast toast = currentToast;
        if (toast != null) {
            toast.cancel();
        }
        currentToast = null;
    }

    private static final void showToast(Context context, String msg, int duration) {
        Toast toast = currentToast;
        if (toast != null) {
            toast.cancel();
        }
        Toast makeText = Toast.makeText(context.getApplicationContext(), msg, duration);
        currentToast = makeText;
        if (makeText != null) {
            makeText.show();
        }
    }

    public final void cancelToast() {
        // Posting to the main looper lets callers use these methods from any thread. It also keeps
        // every read and write of currentToast on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> dismissCurrentToast());
    }

    public final void showMessage(Context context, String msg, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> showToast(context, msg, duration));
    }

    public final void showResource(Context context, int msgRes, int duration) {
        String string = context.getString(msgRes);
        showMessage(context, string, duration);
    }

    public final void showShort(Context context, int msgRes) {
        String string = context.getString(msgRes);
        showMessage(context, string, Toast.LENGTH_SHORT);
    }
}
