package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base of the database helpers. A database is kept where SQLiteOpenHelper keeps it; the first
 * time it is opened, its tables and starting rows are made from the asset named after it
 * (manoli.db from manoli.sql). The path argument is not used.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private Context mContext;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String path) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * Opens the database once, which makes it the first time. A failure is given as IOException.
	 */
	public void readyDataBase() throws IOException {
		try {
			getWritableDatabase().close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Runs the asset's statements one by one. Each statement ends with ";" at the end of a line;
	 * lines starting with "--" are skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String asset = getDatabaseName().replaceAll("\\.db$", "") + ".sql";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(asset), "UTF-8"))) {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("--")) continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					db.execSQL(sql.toString());
					sql.setLength(0);
				}
			}
		} catch (IOException e) {
			throw new SQLException("cannot read " + asset, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
