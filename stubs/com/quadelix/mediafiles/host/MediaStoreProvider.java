// Stand-in for the host's media provider (authority "media"), which Robolectric lacks: keeps
// _id/_data rows in memory per collection (content://media/external/video/media and the like),
// deletes a row's file with the row, and answers MediaStore.createDeleteRequest with a
// PendingIntent for an ACTION_DELETE_REQUEST intent; confirmDeleteRequest carries such an intent
// out as the system's dialog would. Register it in tests with
// org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.quadelix.mediafiles.host;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {
    public static final String ACTION_DELETE_REQUEST = "com.quadelix.mediafiles.host.DELETE_REQUEST";
    public static final String EXTRA_URIS = "com.quadelix.mediafiles.host.extra.URIS";

    private static final String ID = MediaStore.MediaColumns._ID;
    private static final String DATA = MediaStore.MediaColumns.DATA;

    private final Map<String, TreeMap<Long, String>> collections = new HashMap<>();
    private long nextId = 1;

    public static int confirmDeleteRequest(Context context, Intent request) {
        int deleted = 0;
        List<Uri> uris = request.getParcelableArrayListExtra(EXTRA_URIS);
        if (uris != null) {
            for (Uri uri : uris) deleted += context.getContentResolver().delete(uri, null, null);
        }
        return deleted;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    private TreeMap<Long, String> rows(Uri uri) {
        String path = uri.getPath();
        if (idOf(uri) != null) path = path.substring(0, path.lastIndexOf('/'));
        return collections.computeIfAbsent(path, p -> new TreeMap<>());
    }

    private List<Long> find(Uri uri, String selection, String[] selectionArgs) {
        // Only a null selection or _data=? (spaces ignored) is understood, and anything else
        // throws, while the real media provider accepts any SQL selection.
        if (selection != null && !selection.replace(" ", "").equals(DATA + "=?")) {
            throw new IllegalArgumentException("Unsupported selection: " + selection);
        }
        Long id = idOf(uri);
        List<Long> found = new ArrayList<>();
        for (Map.Entry<Long, String> row : rows(uri).entrySet()) {
            if ((id == null || id.equals(row.getKey()))
                    && (selection == null || Objects.equals(selectionArgs[0], row.getValue()))) {
                found.add(row.getKey());
            }
        }
        return found;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // sortOrder is ignored: rows come out in ascending _id order from the TreeMap, and any
        // other column reads as null.
        String[] columns = projection != null ? projection : new String[] {ID, DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Long id : find(uri, selection, selectionArgs)) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                row.add(ID.equals(column) ? id : DATA.equals(column) ? rows(uri).get(id) : null);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows(uri).put(id, values.getAsString(DATA));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> found = find(uri, selection, selectionArgs);
        for (Long id : found) {
            String data = rows(uri).remove(id);
            if (data != null) new File(data).delete();
        }
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are unsupported here, unlike the real media provider.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type, where the real media provider gives the item's type.
        return null;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
        ClipData clip = extras.getParcelable("clip_data");
        ArrayList<Uri> held = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (idOf(uri) != null && !find(uri, null, null).isEmpty()) held.add(uri);
        }
        Intent intent = new Intent(ACTION_DELETE_REQUEST).putParcelableArrayListExtra(EXTRA_URIS, held);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }
}
