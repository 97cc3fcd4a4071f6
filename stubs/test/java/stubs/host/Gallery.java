/*
 * Stand-in for the device's media store as a gallery pick leaves it: each picture put in gets a
 * content://media/external/images/media/<n> URI, and querying that URI gives the picture's file
 * path in the _data column (MediaStore.Images.Media.DATA).
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    /** The gallery, installed under the media store's authority. */
    public static Gallery install() {
        return Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
    }

    public Uri add(File picture) {
        paths.add(picture.getAbsolutePath());
        return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + paths.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        int n = Integer.parseInt(uri.getLastPathSegment());
        if (n >= 1 && n <= paths.size()) cursor.addRow(new Object[]{paths.get(n - 1)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
