/*
 * Stores notices in the notice table of manoli_notice.db, keyed by id, with read_flg 0 meaning
 * unread and 1 meaning read. insertNotice adds a notice as unread, updateNotice replaces its text,
 * and updateNoticeRead sets its flag to 1. getNoticeList lists every notice newest id first,
 * getNoticeNotRead reports whether any unread notice remains, existNotice checks whether an id is
 * present, and getNotice loads one notice in full. Each method opens its own database and closes
 * it in a finally block or right after its statement.
 */
package jp.ne.telronor.apps.manoli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DataBaseHelperNotice extends DataBaseHelper {
	
	private Context myContext;

	private SQLiteDatabase myDataBase; 
	
	
	protected static final int DATABASE_VERSION = 1;
	
	protected static final String DATABASE_PATH = "/data/data/jp.ne.telronor.apps.manoli/databases/";
	
	public DataBaseHelperNotice(Context context) {
		super(context, "manoli_notice.db", null, DATABASE_VERSION, DATABASE_PATH );
		this.myContext = context;
	}	
	
	/*
	* getNotice( String id )
	*/
	public Notice getNotice(String id){
	
		// The result is never null; for an unknown id the object keeps the values of a new Notice.
		Notice notice = new Notice();
		
		SQLiteDatabase db = this.getReadableDatabase();	
		
		try{
		
			Cursor c = db.query("notice", new String[]{"id,title,message,read_flg,created"},
								"id = ?", new String[] {id}, null, null, null);
			
			if (c.moveToFirst()) {
				
				notice.setId(c.getInt(c.getColumnIndex("id")));
				notice.setTitle(c.getString(c.getColumnIndex("title")));
				notice.setMessage(c.getString(c.getColumnIndex("message")));
				// read_flg is read as text, so callers see "0" or "1" rather than a number.
				notice.setReadFlg(c.getString(c.getColumnIndex("read_flg")));
				
			}
			c.close();
								
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "getNotice ERROR:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperNotice", "getNotice C");

		return notice;
	}
	
	
	public ArrayList<Notice> getNoticeList(){
		
		SQLiteDatabase db = this.getReadableDatabase();	
		
		ArrayList<Notice> NoticeList = new ArrayList<Notice>();
		Functions.debuglog("DataBaseHelperNotice", "getNoticeList A");

		try{
		
			// message is not selected, so list entries carry no message text; getNotice loads it
			// for a single notice. "id DESC" returns ids 3, 7, 5 as 7, 5, 3.
			Cursor c = db.query("notice", new String[]{"id,title,read_flg,created"},
								null, null, null, null, "id DESC");
			
			if (c.moveToFirst()) {

				// Walks all getCount rows, moving to the next row at the end of each pass.
				for (int i = 0; i < c.getCount(); i++) {
	
					Functions.debuglog("DataBaseHelperNotice", "getNoticeList i:" + i);
					Notice notice = new Notice();
					
					notice.setId(c.getInt(c.getColumnIndex("id")));
					notice.setTitle(c.getString(c.getColumnIndex("title")));
					notice.setReadFlg(c.getString(c.getColumnIndex("read_flg")));
					notice.setCreated(c.getString(c.getColumnIndex("created")));
					
					NoticeList.add(notice);
	
					c.moveToNext();
				}
			}
			c.close();
										
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "getNoticeList ERROR:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperNotice", "getNoticeList C");

		return NoticeList;
	}
	
	/**
	 * True when at least one notice still has read_flg 0; false when none does or when the query
	 * throws.
	 */
	public boolean getNoticeNotRead(){
		
		SQLiteDatabase db = this.getReadableDatabase();	
		
		boolean result = false;

		Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead A");

		try{
		
			Cursor c = db.query("notice", new String[]{"id,title,message,read_flg"},
								"read_flg = ?", new String[] {"0"}, null, null, null);
			
			// moveToFirst succeeds only when the cursor holds a row, which is what sets the result
			// to true.
			if (c.moveToFirst()) {
				if(c.getCount() >= 1){
					result = true;
				}else{
					result = false;
				}
			}
			c.close();
										
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead ERROR:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead C");
		return result;
	}
	
	/**
	 * True when a notice with this id is stored; a caught SQLException also yields false.
	 */
	public boolean existNotice(String id){
		
		SQLiteDatabase db = this.getReadableDatabase();	
		
		boolean result = false;

		Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead A");

		try{
		
			Cursor c = db.query("notice", new String[]{"id,title,message,read_flg"},
								"id = ?", new String[] { id }, null, null, null);
			
			if (c.moveToFirst()) {
				if(c.getCount() >= 1){
					result = true;
				}else{
					result = false;
				}
			}
			c.close();
										
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead ERROR:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperNotice", "getNoticeNotRead C");
		return result;
	}

	/*
	* insertNotice( String id, String title, String message )
	*/
	public long insertNotice(String id, String title, String message){
	
		long ret;
		
		SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
		String str_date = sdf_date.format( System.currentTimeMillis()  );
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("message", message);
		// New notices start unread, so they are counted by getNoticeNotRead until updateNoticeRead
		// runs.
		values.put("read_flg", 0);
		values.put("modified", str_date);
		values.put("created", str_date);
		
		SQLiteDatabase db = this.getWritableDatabase(); 

		// Returns the new row id, or -1 when the insert fails.
		ret = db.insert("notice", "0", values);
		
		db.close(); 
		
		return ret;
	}
	
	/**
	 * Marks one notice read. Returns the rows changed, which is 0 for an unknown id, or -1 on an
	 * SQLException.
	 */
	public int updateNoticeRead(String id){
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			
			SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
			String str_date = sdf_date.format( System.currentTimeMillis()  );
			
			ContentValues values = new ContentValues();
			// Setting 1 takes the row out of the "read_flg = 0" selection used by
			// getNoticeNotRead.
			values.put("read_flg", 1);
			values.put("modified", str_date);
		  	ret = db.update("notice", values, "id=?", new String[]{id});			
			
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "updateNoticeRead ERROR:" + e.getMessage());
			ret = -1;
		} finally {
			db.close();
		}
		return ret;
		
	}
	
	/**
	 * Changes title and message only, so a notice keeps its read_flg across updates. Returns the
	 * rows changed, which is 0 for an unknown id, or -1 on an SQLException.
	 */
	public int updateNotice(String id, String title, String message){
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			
			SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
			String str_date = sdf_date.format( System.currentTimeMillis()  );
			
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("message", message);
			values.put("modified", str_date);
		  	ret = db.update("notice", values, "id=?", new String[]{id});			
			
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperNotice", "updateNotice ERROR:" + e.getMessage());
			ret = -1;
		} finally {
			db.close();
		}
		return ret;
		
	}
	
	
	
	/**
	 * tableName is concatenated into the statement text, so it must be a plain table name such as
	 * "notice".
	 */
	public void clearTable(String tableName){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM " + tableName);
		
		db.close();
	}
	
}
