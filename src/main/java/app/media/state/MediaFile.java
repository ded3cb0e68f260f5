/*
 * Immutable value holding a Uri, its extension string and a media type, with equality and hashing
 * over all three fields.
 */
package app.media.state;

import android.net.Uri;

import com.quadelix.mediafiles.entities.MediaType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Media file data class
 */
public final class MediaFile {

    /**
     * File Uri.
     */
    private final Uri uri;

    /**
     * File extension.
     */
    private final String extension;

    /**
     * File media type.
     */
    private final MediaType mediaType;

    public MediaFile(Uri uri, String extension, MediaType mediaType) {
        // A null argument is rejected here with an exception naming the parameter, so the getters,
        // equals and hashCode can rely on non-null fields.
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(extension, "extension");
        Intrinsics.checkNotNullParameter(mediaType, "mediaType");
        this.uri = uri;
        this.extension = extension;
        this.mediaType = mediaType;
    }

    public final String getExtension() {
        return extension;
    }

    public final MediaType getMediaType() {
        return mediaType;
    }

    public final Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFile)) return false;
        MediaFile mediaFile = (MediaFile) o;
        if (!Intrinsics.areEqual(uri, mediaFile.uri)) return false;
        if (!Intrinsics.areEqual(extension, mediaFile.extension)) return false;
        // The media type is compared by reference with ==, while uri and extension go through
        // equals via areEqual.
        return mediaType == mediaFile.mediaType;
    }

    @Override
    public int hashCode() {
        // Combines field hashes as (uri*31 + extension)*31 + mediaType; for example hashes 1, 2
        // and 3 give (1*31+2)*31+3 = 1026.
        int result = uri.hashCode();
        result = 31 * result + extension.hashCode();
        result = 31 * result + mediaType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MediaFile(uri=" + uri + ", extension=" + extension + ", mediaType=" + mediaType + ")";
    }
}
