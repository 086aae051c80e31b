// The phone's media store ("content://media/..."), which Robolectric has none of: an insert keeps the row's values
// and gives it an id; its file lives on the external storage at RELATIVE_PATH/DISPLAY_NAME, written and read through
// the row's uri; a query of the uri reads the row back with its file's size. Device.setUpPhone installs it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStoreProvider extends ContentProvider {

    /**
     * Rows inserted so far, keyed by the id put at the end of their uri; nothing ever removes one.
     */
    private final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Since rows are never deleted, ids run 1, 2, 3 in insert order, so the third insert gets
        // id 3.
        long id = rows.size() + 1;
        // Copies the caller's values, so the caller changing them afterwards leaves the stored row
        // as it was.
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    private ContentValues row(Uri uri) throws FileNotFoundException {
        // Reads the numeric last path segment as the id; an unknown id is reported as a missing
        // file, as openFile must.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        return row;
    }

    private static File file(ContentValues row) {
        String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // With no RELATIVE_PATH, the file sits directly in the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? "" : folder);
        // Makes the folder exist before a first write creates the file inside it.
        dir.mkdirs();
        return new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "w", becomes open flags; "w" creates and truncates the
        // file.
        return ParcelFileDescriptor.open(file(row(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; the cursor always has the same three
        // columns.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        // An unknown id gives an empty cursor, not null.
        if (row != null) {
            // Size is the file's current length, which is 0 if nothing was written yet.
            cursor.addRow(new Object[] {row.getAsString(columns[0]), row.getAsString(columns[1]), file(row).length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are never changed, so zero rows are reported.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
