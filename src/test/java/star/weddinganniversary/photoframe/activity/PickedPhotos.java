/*
 * Plays the gallery in pick tests. photo registers this provider under AUTHORITY and has the
 * shadow content resolver serve a PNG for a content Uri. query reports that Uri's last segment as
 * its display name. getType reports image/png for every Uri, and the write methods change nothing.
 */
package star.weddinganniversary.photoframe.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The gallery's side of a pick in tests: content Uris that name and serve a picture. */
public class PickedPhotos extends ContentProvider {
    static final String AUTHORITY = "test.picked.photos";

    /** A PNG of one colour, width x height, offered as content://AUTHORITY/name. */
    static Uri photo(String name, int width, int height, int color) {
        // Registers the provider again on every call.
        Robolectric.setupContentProvider(PickedPhotos.class, AUTHORITY);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        // Each open gets a fresh stream over the same bytes, so the Uri can be read more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, and the cursor always has one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
