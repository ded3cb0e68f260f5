/*
 * Opens screens outside the app: store pages, app settings, subscriptions, web links, and share
 * sheets for text and media files. Most methods build a view or send intent and check it with
 * IntentExtKt.isResolvable before starting it. When nothing handles the intent, they fall back to
 * a web address, show a toast, or stop silently. shareFiles turns files into content URIs through
 * StorageUtils and MediaFileFilter before sending. openLink reports a missing browser through
 * ToastHelper.
 */
package app.mediainfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import app.billing.BillingManager;
import app.media.state.MediaFile;

import com.quadelix.mediafiles.R;
import com.quadelix.mediafiles.entities.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class IntentHelper {
    public static final IntentHelper INSTANCE = new IntentHelper();

    private IntentHelper() {
    }

    /**
     * Tries the store app's market scheme first, then the store's web page for the same package;
     * if neither resolves, nothing opens and no message is shown.
     */
    private final void openMarket(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        PackageManager packageManager = activity.getPackageManager();
        if (!IntentExtKt.isResolvable(intent, packageManager)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!IntentExtKt.isResolvable(intent, packageManager)) {
                return;
            }
        }
        activity.startActivity(intent);
    }

    public final void openAppSettings(Context context) {
        // Opens this app's details page, named by the context's package; a missing settings
        // screen is only logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void openSubscriptions(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=package=" + activity.getPackageName()));
        // NEW_TASK opens the page in its own task, while NO_HISTORY and EXCLUDE_FROM_RECENTS keep
        // it off the back stack and the recents list after the user leaves.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PackageManager packageManager = activity.getPackageManager();
        if (!IntentExtKt.isResolvable(intent, packageManager)) {
            // The fallback is the store's general apps page; if that does not resolve either, the
            // call returns without telling the user.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps"));
            if (!IntentExtKt.isResolvable(intent, packageManager)) {
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Unlike openMarket, an unresolved link is reported with a short toast instead of being
     * dropped.
     */
    public final void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PackageManager packageManager = context.getPackageManager();
        if (IntentExtKt.isResolvable(intent, packageManager)) {
            context.startActivity(intent);
        } else {
            ToastHelper.INSTANCE.showResource(context, R.string.no_browser, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the user to the store page of a suggested player for the media type; a value with no
     * case here opens nothing.
     */
    public final void openPlayerApp(Activity activity, MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                openMarket(activity, "org.videolan.vlc");
                break;
            case AUDIO:
                openMarket(activity, "com.aimp.player");
                break;
            case IMAGE:
                openMarket(activity, "com.google.android.apps.photos");
                break;
        }
    }

    public final void openPolicy(Activity activity) {
        // The policy URL depends on whether billing is available for this activity.
        openLink(activity, BillingManager.BillingUtils.isBillingAvailable(activity) ? "https://apps.example/Policy/" : "https://policy.example/policy.html");
    }

    /**
     * The web fallback goes through openLink, so a device that has neither the store app nor a
     * browser ends with the no-browser toast.
     */
    public final void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        PackageManager packageManager = activity.getPackageManager();
        if (IntentExtKt.isResolvable(intent, packageManager)) {
            activity.startActivity(intent);
        } else {
            openLink(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        }
    }

    /**
     * The message fills the share_msg resource with the app name and package name; the chooser
     * appears only when some app accepts plain text, otherwise nothing happens.
     */
    public final void shareText(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_msg, activity.getString(R.string.app_name), activity.getPackageName()));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.setType("text/plain");
        PackageManager packageManager = activity.getPackageManager();
        if (IntentExtKt.isResolvable(intent, packageManager)) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        }
    }

    public final void shareFiles(Activity activity, List<? extends File> list) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        for (File file : list) {
            // A file with no media content URI is skipped; if every file is skipped, no intent is
            // sent.
            Uri uri = StorageUtils.INSTANCE.getMediaContentUri(activity, file, null);
            MediaFile mediaFile = null;
            if (uri != null) {
                mediaFile = new MediaFile(uri, FilesKt.getExtension(file), MediaFileFilter.getMediaType(file));
            }
            if (mediaFile != null) {
                mediaFiles.add(mediaFile);
            }
        }
        if (!mediaFiles.isEmpty()) {
            boolean single = false;
            if (mediaFiles.size() == 1) {
                single = true;
            }
            // One file is sent with ACTION_SEND and a single stream; two or more are sent with
            // ACTION_SEND_MULTIPLE and a list of streams.
            Intent intent = new Intent(single ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            String anyType = "*/*";
            if (single) {
                MediaFile mediaFile = (MediaFile) CollectionsKt.first(mediaFiles);
                String name = mediaFile.getMediaType().name();
                String mimeType = StorageUtils.INSTANCE.getMimeType(mediaFile.getExtension());
                // Only a MIME type that fits the media type is used
                if (mimeType == null || !StringsKt.startsWith(mimeType, name, true)) {
                    mimeType = anyType;
                }
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, mediaFile.getUri());
            } else {
                // Several files may mix media types, so only the generic type fits them all.
                intent.setType("*/*");
                // The URIs are collected and copied into streamUris, the ArrayList form that
                // putParcelableArrayListExtra requires.
                ArrayList streamUris = new ArrayList(mediaFiles.size());
                Collection uris = new ArrayList(CollectionsKt.collectionSizeOrDefault(mediaFiles, 10));
                for (MediaFile item : mediaFiles) {
                    uris.add(item.getUri());
                }
                CollectionsKt.toCollection(uris, streamUris);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamUris);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            PackageManager packageManager = activity.getPackageManager();
            // The chooser opens only if some app resolves the send; otherwise the share ends
            // silently.
            if (IntentExtKt.isResolvable(intent, packageManager)) {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
            }
        }
    }
}
