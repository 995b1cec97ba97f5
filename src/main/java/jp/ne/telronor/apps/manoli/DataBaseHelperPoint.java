/*
 * Keeps a point balance in the point table of manoli_point.db, along with a point_history table
 * keyed by a created string. insertPoint seeds the balance row, and getPoint and updatePoint read
 * and overwrite it. The history methods insert, look up and update entries by their created value,
 * and clearTable empties a named table. Each method opens and closes its own database handle.
 */
package jp.ne.telronor.apps.manoli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class DataBaseHelperPoint extends DataBaseHelper{
	
	// データベースファイル格納先パス
	protected static final String DATABASE_PATH = "/data/data/jp.ne.telronor.apps.manoli/databases/";
	// データベースバージョン
	protected static final int DATABASE_VERSION = 1;

	private Context myContext;
	
	public DataBaseHelperPoint(Context context) {
		super(context, "manoli_point.db", null, DATABASE_VERSION, DATABASE_PATH);
		this.myContext = context;
	}
	
	/**
	 * Returns the point column of the first row, or 0 when the table is empty or the query throws
	 * SQLException.
	 */
	public int getPoint(){
		int result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			Cursor cursor = db.query("point", new String[]{"point"}, null, null, null, null, null);
			
			if(cursor.moveToFirst()){
				result = cursor.getInt(cursor.getColumnIndex("point"));
			}
			cursor.close();
		}catch(SQLException se){
			Functions.debuglog("DataBaseHelperPoint", "getPoint ERROR:"+se.getMessage());
		}finally{
			db.close();
		}
		
		Functions.debuglog("DataBaseHelperPoint", "getPoint C");
		
		return result;
	}
	
	/**
	 * Seeds the balance row with id 1 and 100 points; returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long insertPoint(){
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		
		String table = "point";
		
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("point", 100);
		values.put("modified", str_date);
		values.put("created", str_date);
		
		SQLiteDatabase db = this.getWritableDatabase();
		long ret = db.insert(table, "0", values);
		db.close();
		
		return ret;
	}
	
	public int updatePoint(int point){
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String str_date = sdf_date.format(System.currentTimeMillis());
			
			String table = "point";
			
			ContentValues values = new ContentValues();
			values.put("point", point);
			values.put("modified", str_date);
			
			// The null where clause writes the new point value and modified time to every row of
			// point. Returns the count changed, or 0 if an SQLException was swallowed.
			ret = db.update(table, values, null, null);
		}catch(SQLException se){
			
		}finally{
			db.close();
		}
		
		return ret;
	}
	
	/**
	 * The created string is stored exactly as given, not generated here, because
	 * updatePointHistory and getPointHistory find entries by that exact value.
	 */
	public long insertPointHistory(int add_point, int add_type, int campaign_type, String created){
		String table = "point_history";
		
		ContentValues values = new ContentValues();
		values.put("add_point", add_point);
		values.put("add_type", add_type);
		values.put("campaign_type", campaign_type);
		values.put("created", created);
		
		SQLiteDatabase db = this.getWritableDatabase();
		long ret = db.insert(table, "0", values);
		db.close();
		
		return ret;
	}

	public int updatePointHistory(int point, String created){
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{			
			String table = "point_history";
			
			ContentValues values = new ContentValues();
			values.put("add_point", point);
			// Besides replacing add_point, every history row with that created value gets add_type
			// set to 1.
			values.put("add_type", 1);
			
			ret = db.update(table, values, "created=?", new String[]{created});
		}catch(SQLException se){
			
		}finally{
			db.close();
		}
		
		return ret;
	}
	
	/**
	 * Returns add_type of the first history row with the given created value; 0 means there is no
	 * such row or an SQLException was swallowed.
	 */
	public int getPointHistory(String created){
		int result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			Cursor cursor = db.query("point_history", new String[]{"add_type"}, 
									"created = ?", new String[]{created}, null, null, null);
			
			if(cursor.moveToFirst()){
				result = cursor.getInt(cursor.getColumnIndex("add_type"));
			}
			cursor.close();
		}catch(SQLException se){
			Functions.debuglog("DataBaseHelperPoint", "getPointHistory ERROR:"+se.getMessage());
		}finally{
			db.close();
		}
		
		Functions.debuglog("DataBaseHelperPoint", "getPoint C");
		
		return result;
	}
	
	public void clearTable(String tableName){
		SQLiteDatabase db = this.getWritableDatabase();
		// tableName is placed into the SQL text as written, so it must be a literal table name
		// such as point or point_history.
		db.execSQL("DELETE FROM " + tableName);
		db.close();
	}
}
