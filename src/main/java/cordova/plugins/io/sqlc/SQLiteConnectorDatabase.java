/*
 * Runs a batch of SQL statements on one opened SQLite file and returns one JSON answer per
 * statement, in the batch's order. open must come first, because it sets the db field that execute
 * uses, and closeDatabaseNow clears that field again. executeSqlBatch hands each statement to
 * execute. execute reads rows through a cursor for statements that start with "select" and runs
 * any other statement through a compiled statement; bind binds the parameters in both cases. value
 * converts each column of a row.
 */
package cordova.plugins.io.sqlc;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A database file that the native side shares with the page's SQLite (ataawapp.db): runs a batch
 * of statements, each with its own parameters bound by type (numbers as numbers, so that they
 * compare as numbers), and answers per statement as the page's SQLite plugin does:
 * {type:"success", result:{rows:[{column:value}]}} or {type:"error", result:{message}}.
 */
public class SQLiteConnectorDatabase {
	/**
	 * Null before open and after closeDatabaseNow; execute uses it without a check.
	 */
	private SQLiteDatabase db;

	/** Opens the file, creating it if it is missing. */
	public void open(File dbFile) throws Exception {
		db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	/**
	 * Statements and parameter arrays pair up by index, and a null entry means no parameters.
	 * params[i] is read inside the inner try, so a params array shorter than queries gives error
	 * answers for the extra statements instead of throwing. A failing statement doesn't stop the
	 * batch, and no transaction wraps it, so the effects of earlier statements stay.
	 */
	public JSONArray executeSqlBatch(String[] queries, JSONArray[] params) {
		JSONArray answers = new JSONArray();
		for (int i = 0; i < queries.length; i++) {
			JSONObject answer = new JSONObject();
			try {
				try {
					answer.put("result", execute(queries[i], params[i] == null ? new JSONArray() : params[i]));
					answer.put("type", "success");
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" rather
					// than putting a null value.
					answer.put("result", new JSONObject().put("message", String.valueOf(e.getMessage())));
					answer.put("type", "error");
				}
			} catch (JSONException e) {
				// not reached: the keys are never null
			}
			answers.put(answer);
		}
		return answers;
	}

	public void closeDatabaseNow() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private JSONObject execute(String sql, final JSONArray params) throws Exception {
		JSONArray rows = new JSONArray();
		// Leading blanks and letter case are ignored, with Locale.US so the result doesn't depend
		// on the device language; "  SELECT x from t" takes the cursor path. Any other statement
		// takes the compiled path and answers no rows.
		if (sql.trim().toLowerCase(Locale.US).startsWith("select")) {
			// The factory binds the parameters when the query is compiled; the selection arguments
			// are null, so binding by type here keeps numbers numeric.
			Cursor cursor = db.rawQueryWithFactory((database, driver, table, query) -> {
				bind(query, params);
				return new SQLiteCursor(driver, table, query);
			}, sql, null, null);
			try {
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int c = 0; c < cursor.getColumnCount(); c++) {
						// Rows are keyed by column name, so of two columns with the same name the
						// later one wins.
						row.put(cursor.getColumnName(c), value(cursor, c));
					}
					rows.put(row);
				}
			} finally {
				cursor.close();
			}
		} else {
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				bind(statement, params);
				statement.execute();
			} finally {
				statement.close();
			}
		}
		return new JSONObject().put("rows", rows);
	}

	/**
	 * SQLite parameter positions start at 1, so element i binds to position i + 1. For example,
	 * [3, 2.5, true, null, "a"] binds 3 as an integer, 2.5 as a real, 1, NULL and 'a'. Number
	 * types other than Float and Double go through longValue, and anything else, such as a nested
	 * array, is bound as its toString text.
	 */
	private static void bind(SQLiteProgram program, JSONArray params) {
		for (int i = 0; i < params.length(); i++) {
			Object value = params.opt(i);
			if (value == null || value == JSONObject.NULL) {
				program.bindNull(i + 1);
			} else if (value instanceof Float || value instanceof Double) {
				program.bindDouble(i + 1, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(i + 1, ((Number) value).longValue());
			} else if (value instanceof Boolean) {
				program.bindLong(i + 1, (Boolean) value ? 1 : 0);
			} else {
				program.bindString(i + 1, value.toString());
			}
		}
	}

	/**
	 * A SQL NULL becomes JSONObject.NULL, so the column's key stays in the row. A blob becomes
	 * Base64 text with no line breaks.
	 */
	private static Object value(Cursor cursor, int column) {
		switch (cursor.getType(column)) {
		case Cursor.FIELD_TYPE_NULL:
			return JSONObject.NULL;
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(column);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(column);
		case Cursor.FIELD_TYPE_BLOB:
			return android.util.Base64.encodeToString(cursor.getBlob(column), android.util.Base64.NO_WRAP);
		default:
			return cursor.getString(column);
		}
	}
}
