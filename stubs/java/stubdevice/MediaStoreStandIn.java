// Stands in for the device's media store (the system's photo library, authority "media"), which
// Robolectric does not have: a plain content provider that a run or test registers. It holds the
// images it made (addImage) and those the app inserts, each a file with a row of the media columns
// the app reads (id, album, type, path, dates); rows are queried, inserted, updated, deleted and their
// files opened by URI.
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME};

    private final Map<Long, Object[]> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Makes a photo (one solid colour) in the album [bucketName] and returns its URI. */
    public Uri addImage(String bucketName, int color) throws IOException {
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucket(bucketName));
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file(uri))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    private static ContentValues bucket(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(Math.abs(name.hashCode())));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return values;
    }

    private File file(Uri uri) throws FileNotFoundException {
        Object[] row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        return new File((String) row[4]);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is ignored and every row lands in the external images collection, and any
        // MIME_TYPE or DATE_TAKEN passed in is dropped, where MediaStore keeps the values given to
        // it.
        long id = nextId++;
        Context context = getContext();
        File dir = new File(context.getCacheDir(), "media");
        dir.mkdirs();
        long now = System.currentTimeMillis() + id;
        String bucketName = values.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                ? values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) : "Pictures";
        String bucketId = values.containsKey(MediaStore.Images.Media.BUCKET_ID)
                ? values.getAsString(MediaStore.Images.Media.BUCKET_ID) : String.valueOf(Math.abs(bucketName.hashCode()));
        String name = values.containsKey(MediaStore.Images.Media.DISPLAY_NAME)
                ? values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) : "IMG_" + id + ".jpg";
        rows.put(id, new Object[]{id, bucketId, bucketName, "image/jpeg", new File(dir, id + "_" + name).getPath(), now, now / 1000, name});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Object[]> found = new ArrayList<>();
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            Object[] row = rows.get(ContentUris.parseId(uri));
            if (row != null) found.add(row);
        } else {
            found.addAll(rows.values());
            // Selection, its arguments and sortOrder are ignored, so a collection query returns
            // every row, newest first, where MediaStore filters and sorts as asked.
            found.sort((a, b) -> Long.compare((long) b[5], (long) a[5])); // newest first
        }
        for (Object[] row : found) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int c = 0; c < COLUMNS.length; c++) if (COLUMNS[c].equals(columns[i])) out[i] = row[c];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets image/jpeg, the collection included, for which MediaStore answers a
        // directory type.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The values are never written; a row that exists is only counted as updated, where
        // MediaStore applies them.
        return rows.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] row = rows.remove(ContentUris.parseId(uri));
        if (row == null) return 0;
        new File((String) row[4]).delete();
        return 1;
    }
}
