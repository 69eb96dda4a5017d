// Stands in for the OMRON connect app's vital-data content provider
// (content://jp.co.omron.healthcare.omron_connect.vitaldatacontentprovider): a run or test registers
// it and adds the readings OMRON connect holds; it answers the activate and data queries the app makes.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OmronConnectProvider extends ContentProvider {
    public static final String AUTHORITY = "jp.co.omron.healthcare.omron_connect.vitaldatacontentprovider";
    private static final List<Object[]> READINGS = new ArrayList<>();

    /** One value of a reading: the device's type, the value's index id (1 systolic, 2 diastolic, 3 pulse, 257 weight, 513 steps ...). */
    public static void add(String deviceType, int indexId, long startDate, int measurement, int exponent) {
        READINGS.add(new Object[]{indexId, deviceType, startDate, measurement, exponent});
    }

    public static void clear() {
        READINGS.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("activate".equals(uri.getLastPathSegment())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{"0"});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"IndexId", "DeviceType", "SerialId", "UserId", "StartDate", "EndDate",
                "StartDateLocal", "EndDateLocal", "Measurement", "Exponent", "Unit", "TimeZone"});
        List<String> codes = Arrays.asList(args[1].split(","));
        long from = Long.parseLong(args[2]);
        for (Object[] r : READINGS) {
            long start = (Long) r[2];
            if (r[1].equals(args[0]) && codes.contains(String.valueOf(r[0])) && start >= from) {
                cursor.addRow(new Object[]{r[0], r[1], args[8], args[7], start, start, start, start, r[3], r[4], 0, "+09:00"});
            }
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
