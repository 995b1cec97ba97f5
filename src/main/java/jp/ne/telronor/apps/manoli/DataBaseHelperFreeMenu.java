/*
 * Keeps a record of menu ids in the read_free_menu table of manoli_free_menu.db. insertFreeMenu
 * adds a row holding a menu id and its creation time, existFreeMenu reports whether any row holds
 * a given menu id, and clearTable deletes every row of a named table. Each method opens its own
 * database and closes it before returning.
 */
package jp.ne.telronor.apps.manoli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class DataBaseHelperFreeMenu extends DataBaseHelper {
	
	private Context myContext;

	private SQLiteDatabase myDataBase; 
	
	
	protected static final int DATABASE_VERSION = 1;
	
	protected static final String DATABASE_PATH = "/data/data/jp.ne.telronor.apps.manoli/databases/";
	
	public DataBaseHelperFreeMenu(Context context) {
		super(context, "manoli_free_menu.db", null, DATABASE_VERSION, DATABASE_PATH );
		this.myContext = context;
	}	
	
	/*
	* existFreeMenu( String menu_id )
	*/
	public boolean existFreeMenu(String menu_id){
	
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The empty string marks "not found"; it stays empty both when no row matches and when the
		// query fails, so either case makes this method return false.
		String result = "";
	
		try{
		
			Cursor c = db.query("read_free_menu", new String[]{"id,menu_id"},
								"menu_id = ?", new String[] {menu_id}, null, null, null);
			
			if (c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("menu_id"));
			}
			c.close();
								
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperFreeMenu", "getFreeMenu ERROR:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperFreeMenu", "getFreeMenu C");
		
		// Any non-empty menu_id read from the first matching row makes the result true.
		return !result.equals("");
	}
	
	/*
	* insertFreeMenu( String menu_id )
	*/
	public long insertFreeMenu(String menu_id){
	
		// No existence check is made here; callers can use existFreeMenu first.
		SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
		String str_date = sdf_date.format( System.currentTimeMillis()  );
		
		ContentValues values = new ContentValues();
		values.put("menu_id", menu_id);
		values.put("created", str_date);
		
		SQLiteDatabase db = this.getWritableDatabase(); 

		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long ret = db.insert("read_free_menu", "0", values);
		
		db.close(); 
		
		return ret;
	}
	
	public void clearTable(String tableName){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM " + tableName);
		
		db.close();
	}
	
}
