package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's APN table (content://telephony/carriers and its preferapn row), as a device has it. */
public class Carriers extends ContentProvider {
	static final String[] COLUMNS = {"_id", "name", "apn", "user", "password", "proxy", "port"};
	public final List<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * Id of the preferred row as text; "-1" matches no id, so a preferapn query is empty until
	 * update sets it.
	 */
	public String preferred = "-1";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : rows) {
			// row[0] is compared by its string form, so an Integer id 1 matches preferred "1".
			if (!uri.getPath().endsWith("preferapn") || row[0].toString().equals(preferred)) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Object[] row = new Object[COLUMNS.length];
		// Ids are one more than the row count, so after the two rows setUp adds, the next insert
		// gets 3; absent columns become empty strings.
		row[0] = rows.size() + 1;
		for (int i = 1; i < COLUMNS.length; i++) {
			row[i] = values.containsKey(COLUMNS[i]) ? values.getAsString(COLUMNS[i]) : "";
		}
		rows.add(row);
		return Uri.withAppendedPath(uri, row[0].toString());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Any update, whatever its uri or selection, only sets the preferred id from values'
		// apn_id and reports one row changed.
		preferred = values.getAsString("apn_id");
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
