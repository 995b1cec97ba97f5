/*
 * Reads and writes three tables in manoli.db: a single app_info row addressed by the fixed _id 1,
 * the menu table and the subtitle table. Each reader gets a database from the inherited getters,
 * copies cursor columns one by one onto TableAppInfo, TableMenu or TableSubtitle objects, and
 * closes the database in a finally block. setMenuList and setSubtitleList open one writable
 * database and call insertMenu or insertSubtitle for each item inside one transaction. The two
 * insert helpers use the caller's database and leave it open. Timestamps are stored as "yyyy/MM/dd
 * HH:mm:ss" text.
 */
package jp.ne.telronor.apps.manoli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class DataBaseHelperApp extends DataBaseHelper {
	
	private Context myContext;

	private SQLiteDatabase myDataBase; 
	
	
	/**
	 * Passed to the superclass together with the file name "manoli.db".
	 */
	protected static final int DATABASE_VERSION = 1;
	
	/**
	 * Absolute directory handed to the superclass alongside the database file name.
	 */
	protected static final String DATABASE_PATH = "/data/data/jp.ne.telronor.apps.manoli/databases/";
	
	public DataBaseHelperApp(Context context) {
		super(context, "manoli.db", null, DATABASE_VERSION, DATABASE_PATH );
		this.myContext = context;
	}	
	
	/*
	* getAppInfo()
	*/
	public TableAppInfo getAppInfo(){
	
		// Returns null when app_info has no row with _id 1, so callers must check for null before
		// use.
		SQLiteDatabase db = this.getReadableDatabase();
		
		TableAppInfo AppInfo = null;
	
		try{
		
			Cursor c = db.query("app_info", new String[]{"_id","menu_last_update","created","modified"},
								"_id = ?", new String[] {"1"}, null, null, null);
			
			// On an empty cursor moveToFirst is false and AppInfo stays null.
			if (c.moveToFirst()) {
				AppInfo = new TableAppInfo();
				AppInfo.setId(c.getInt(c.getColumnIndex("_id")));
				AppInfo.setMenuLastUpdate(c.getString(c.getColumnIndex("menu_last_update")));
				AppInfo.setCreated(c.getString(c.getColumnIndex("created")));
				AppInfo.setModified(c.getString(c.getColumnIndex("modified")));			
			}
			c.close();
								
		}catch (SQLException e){
			
			// The finally block still runs before this return, so db is closed on this path as
			// well as on the normal one.
			return AppInfo;
		
		} finally {
			db.close();
		}
		
		return AppInfo;
	}
	
	
	 /*
	 * updateAppInfo()
	 */
	public int updateAppInfo(TableAppInfo AppInfo){
		// The result stays 0 both when no row has _id 1 and when an SQLException is caught, so a 0
		// does not tell the two cases apart.
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			
			SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
			String str_date = sdf_date.format( System.currentTimeMillis()  );
			
			ContentValues values = new ContentValues();
			// Only menu_last_update and modified are written; created keeps the time set by
			// insertAppInfo.
			values.put("menu_last_update", AppInfo.getMenuLastUpdate());
			values.put("modified", str_date);
		  	ret = db.update("app_info", values, "_id=?", new String[]{"1"});			
			
		}catch (SQLException e){
		
		} finally {
			db.close();
		}
		return ret;
		
	}
	
	/*
	* insertAppInfo(TableAppInfo appInfo)
	*/
	public long insertAppInfo(TableAppInfo appInfo){
		long ret;
		
		// created and modified get the same formatted time, taken once from
		// System.currentTimeMillis.
		SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
		String str_date = sdf_date.format( System.currentTimeMillis()  );
		
		ContentValues values = new ContentValues();
		// The fixed _id 1 makes this the single row that getAppInfo and updateAppInfo select by
		// "_id = 1".
		values.put("_id", "1");						
		values.put("menu_last_update", appInfo.getMenuLastUpdate());
		values.put("modified", str_date);
		values.put("created", str_date);
		
		SQLiteDatabase db = this.getWritableDatabase(); 

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		ret = db.insert("app_info", "0", values);
		
		db.close(); 
		
		return ret;
	}
	
	public TableMenu getMenu(String menuId){
		
		// The result is never null; when no row matches menuId, the object keeps whatever values a
		// new TableMenu holds.
		TableMenu menu = new TableMenu();
		
		SQLiteDatabase db = this.getReadableDatabase();	
		
		try{
		
			// Ordering by _id means that when several rows share one menu_id, the one with the
			// lowest _id is used.
			Cursor c = db.query("menu", new String[]{"_id","menu_id","menu_title", "menu_lead",
													 "category_id", "layout_category_id", 
													 "input_layout_type", "pay_price", "badge_flg", "exclusive_use_appid",
													 "value1", "value2", "value3", "value4", "value5"},
															"menu_id = ?", new String[] {menuId}, null, null, "_id");
			
			if (c.moveToFirst()) {

				// only the first row is read
				int i = 0;
				// With i fixed at 0, this test passes whenever moveToFirst found a row.
				if (i < c.getCount()) {
	
					Functions.debuglog("DataBaseHelperApp", "getMenuArrayList i:" + i);
					
					menu.setId(c.getInt(c.getColumnIndex("_id")));
					menu.setMenuId(c.getString(c.getColumnIndex("menu_id")));
					menu.setMenuTitle(c.getString(c.getColumnIndex("menu_title")));
					menu.setMenuLead(c.getString(c.getColumnIndex("menu_lead")));
					menu.setCategoryId(c.getInt(c.getColumnIndex("category_id")));
					menu.setLayoutCategoryId(c.getInt(c.getColumnIndex("layout_category_id")));
					menu.setInputLayoutType(c.getInt(c.getColumnIndex("input_layout_type")));
					menu.setPayPrice(c.getInt(c.getColumnIndex("pay_price")));
					menu.setBadgeFlg(c.getInt(c.getColumnIndex("badge_flg")));
					menu.setExclusiveUseAppid(c.getString(c.getColumnIndex("exclusive_use_appid")));
					menu.setValue1(c.getString(c.getColumnIndex("value1")));
					menu.setValue2(c.getString(c.getColumnIndex("value2")));
					menu.setValue3(c.getString(c.getColumnIndex("value3")));
					menu.setValue4(c.getString(c.getColumnIndex("value4")));
					menu.setValue5(c.getString(c.getColumnIndex("value5")));
	
				}
			}
			c.close();

										
		}catch (SQLException e){
			Functions.debuglog("DataBaseHelperApp", "getMenuArrayList B:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperApp", "getMenuArrayList C");

		return menu;
		
	}
		
	/**
	 * Takes the caller's database and does not close it, so setMenuList can run many inserts
	 * inside one transaction. Returns the new row id or -1.
	 */
	public long insertMenu(SQLiteDatabase db, TableMenu tableMenu){
	
		long ret;
		
		SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
		String str_date = sdf_date.format( System.currentTimeMillis()  );
		
		ContentValues values = new ContentValues();
		// The _id comes from the object instead of being assigned by the database, so the caller
		// decides each row id.
		values.put("_id", tableMenu.getId());
		values.put("menu_id", tableMenu.getMenuId());
		values.put("menu_title", tableMenu.getMenuTitle());
		values.put("menu_lead", tableMenu.getMenuLead());
		values.put("category_id", tableMenu.getCategoryId());
		values.put("layout_category_id", tableMenu.getLayoutCategoryId());
		values.put("input_layout_type", tableMenu.getInputLayoutType());
		values.put("pay_price", tableMenu.getPayPrice());
		values.put("badge_flg", tableMenu.getBadgeFlg());
		values.put("exclusive_use_appid", tableMenu.getExclusiveUseAppid());
		values.put("value1", tableMenu.getValue1());
		values.put("value2", tableMenu.getValue2());
		values.put("value3", tableMenu.getValue3());
		values.put("value4", tableMenu.getValue4());
		values.put("value5", tableMenu.getValue5());
		
		// Both timestamps share one value taken at the start of this call.
		values.put("modified", str_date);
		values.put("created", str_date);

		Functions.debuglog("DataBaseHelperApp", "insert menuID:" + tableMenu.getMenuId() + " BADGE:" + tableMenu.getBadgeFlg() + ": EXCLUSIVE_USE_APPID=" + tableMenu.getExclusiveUseAppid());
		
		ret = db.insert("menu", "0", values);

		Functions.debuglog("DataBaseHelperApp", "insert");

	
		return ret;
	}	
	
	public ArrayList<TableMenu> getMenuList(){
		// No selection, so every menu row is returned, ordered by _id ascending.
		return getMenuArrayList("menu", new String[]{"_id","menu_id","menu_title", "menu_lead", 
										"category_id", "layout_category_id", "input_layout_type",
										"pay_price", "badge_flg", "exclusive_use_appid",
										"value1", "value2", "value3", "value4", "value5"},
															null, null, null, null, "_id");
	}
	
	/**
	 * The mapping below reads fifteen fixed column names, so columns must contain all of them
	 * whatever table is queried; getColumnIndex returns -1 for a column absent from the result.
	 */
	public ArrayList<TableMenu> getMenuArrayList(String table, String[] columns,
												String selection, String[] selectionArgs, String groupBy,
												String having, String orderBy){
	
		SQLiteDatabase db = this.getReadableDatabase();	
		
		ArrayList<TableMenu> menuList = new ArrayList<TableMenu>();
		
		Functions.debuglog("DataBaseHelperApp", "getMenuArrayList A");
		
		try{
		
			Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			
			if (c.moveToFirst()) {

				// Reads exactly getCount rows, advancing with moveToNext at the end of each pass;
				// for 3 rows, i runs 0, 1, 2 and the cursor ends past the last row.
				for (int i = 0; i < c.getCount(); i++) {
	
					Functions.debuglog("DataBaseHelperApp", "getMenuArrayList i:" + i);
					
					TableMenu tableMenu = new TableMenu();
					tableMenu.setId(c.getInt(c.getColumnIndex("_id")));
					tableMenu.setMenuId(c.getString(c.getColumnIndex("menu_id")));
					tableMenu.setMenuTitle(c.getString(c.getColumnIndex("menu_title")));
					tableMenu.setMenuLead(c.getString(c.getColumnIndex("menu_lead")));
					tableMenu.setCategoryId(c.getInt(c.getColumnIndex("category_id")));
					tableMenu.setLayoutCategoryId(c.getInt(c.getColumnIndex("layout_category_id")));
					tableMenu.setInputLayoutType(c.getInt(c.getColumnIndex("input_layout_type")));
					tableMenu.setPayPrice(c.getInt(c.getColumnIndex("pay_price")));
					tableMenu.setBadgeFlg(c.getInt(c.getColumnIndex("badge_flg")));
					tableMenu.setExclusiveUseAppid(c.getString(c.getColumnIndex("exclusive_use_appid")));
					tableMenu.setValue1(c.getString(c.getColumnIndex("value1")));
					tableMenu.setValue2(c.getString(c.getColumnIndex("value2")));
					tableMenu.setValue3(c.getString(c.getColumnIndex("value3")));
					tableMenu.setValue4(c.getString(c.getColumnIndex("value4")));
					tableMenu.setValue5(c.getString(c.getColumnIndex("value5")));
		
					menuList.add(tableMenu);
	
					c.moveToNext();
				}
			}
			c.close();
										
		}catch (SQLException e){
			// The error is only logged; the caller receives the rows read before the failure, or
			// an empty list.
			Functions.debuglog("DataBaseHelperApp", "getMenuArrayList B:" + e.getMessage());
		} finally {
			db.close();
		}
		Functions.debuglog("DataBaseHelperApp", "getMenuArrayList C");

		return menuList;
	}
	
	/**
	 * Returns true in every case; the row ids from insertMenu are not checked.
	 */
	public boolean setMenuList(ArrayList<TableMenu> menuList){
		
		// トランザクションを開始する
		Iterator<TableMenu> ite = menuList.iterator();
		SQLiteDatabase db = this.getWritableDatabase(); 
		// Inserts made between here and endTransaction are committed together once
		// setTransactionSuccessful has been called.
		db.beginTransaction();

		while(ite.hasNext()){
			TableMenu tableMenu = ite.next();
			Functions.debuglog("setMenuList", tableMenu.getMenuId() + " badge:" + tableMenu.getBadgeFlg() + ":EXCLUSIVE_USE_APPID:" + tableMenu.getExclusiveUseAppid());
			// A failed insert returns -1 here and is ignored, so the remaining items are still
			// inserted and committed.
			insertMenu( db, tableMenu );
		}
		
		// コミットを行う
		db.setTransactionSuccessful();
		// トランザクションを終了する
		db.endTransaction();
		// The database is closed before vacuumTable runs.
		db.close();
		
		vacuumTable("menu");
		
		return true;
	}
	
	
	public ArrayList<TableSubtitle> getSubTitleList(String menu_id){

		// Selects the subtitle rows of one menu, ordered by sub_no ascending.
		return getSubTitleArrayList("subtitle", new String[]{"_id","menu_id","sub_no","subtitle","layout_type","preview_layout_type"},
															"menu_id = ?", new String[] {menu_id},null,null,"sub_no");
	}
	
	
	/**
	 * Same cursor-to-object pattern as getMenuArrayList, but an SQLException is swallowed without
	 * logging and the list read so far is returned.
	 */
	public ArrayList<TableSubtitle> getSubTitleArrayList(String table, String[] columns,
												String selection, String[] selectionArgs, String groupBy,
												String having, String orderBy){
	
		SQLiteDatabase db = this.getReadableDatabase();	
		
		ArrayList<TableSubtitle> subTitleList = new ArrayList<TableSubtitle>();
		
		try{
		
			Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			
			if (c.moveToFirst()) {

				for (int i = 0; i < c.getCount(); i++) {
	
					TableSubtitle subTitle = new TableSubtitle();
					subTitle.setId(c.getInt(c.getColumnIndex("_id")));
					subTitle.setMenuId(c.getString(c.getColumnIndex("menu_id")));
					subTitle.setSubNo(c.getInt(c.getColumnIndex("sub_no")));
					subTitle.setSubTitle(c.getString(c.getColumnIndex("subtitle")));
					subTitle.setLayoutType(c.getInt(c.getColumnIndex("layout_type")));
					subTitle.setPreviewLayoutType(c.getInt(c.getColumnIndex("preview_layout_type")));
					Functions.debuglog("getSubTitleArrayList", "sub_no:" + c.getColumnIndex("sub_no"));
	
					
					subTitleList.add(subTitle);
	
					c.moveToNext();
				}
			}
			c.close();
										
		}catch (SQLException e){
			
		} finally {
			db.close();
		}
		
		return subTitleList;
	}

	/**
	 * Like insertMenu, uses the caller's database and leaves it open for the surrounding
	 * transaction; returns the row id or -1.
	 */
	public long insertSubtitle(SQLiteDatabase db, TableSubtitle tableSubtitle){
		long ret;
		
		SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );		
		String str_date = sdf_date.format( System.currentTimeMillis()  );
		
		ContentValues values = new ContentValues();
		values.put("_id", tableSubtitle.getId());
		values.put("menu_id", tableSubtitle.getMenuId());
		values.put("sub_no", tableSubtitle.getSubNo());
		values.put("subtitle", tableSubtitle.getSubTitle());
		// Both layout types are stored as their decimal text, so 2 is written as "2";
		// getSubTitleArrayList reads them back with getInt.
		values.put("layout_type", String.valueOf(tableSubtitle.getLayoutType()));
		values.put("preview_layout_type", String.valueOf(tableSubtitle.getPreviewLayoutType()));
		values.put("modified", str_date);
		values.put("created", str_date);
		
		ret = db.insert("subtitle","0",values);

		return ret;
	}
	
	/**
	 * Follows the same transaction pattern as setMenuList and always returns true, ignoring
	 * individual insert results.
	 */
	public boolean setSubtitleList(ArrayList<TableSubtitle> subtitleList){
		
		// トランザクションを開始する
		Iterator<TableSubtitle> ite = subtitleList.iterator();
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.beginTransaction();

		while(ite.hasNext()){
			TableSubtitle tableSubtitle = ite.next();
			insertSubtitle( db, tableSubtitle );
		}
		
		// コミットを行う
		db.setTransactionSuccessful();
		// トランザクションを終了する
		db.endTransaction();
		db.close();
		
		vacuumTable("subtitle");

		return true;
	}
	
	private void vacuumTable(String tableName){
	}
	
	
	/**
	 * tableName is concatenated into the statement text rather than bound as an argument, so it
	 * must be a plain table name such as "menu" or "subtitle".
	 */
	public void clearTable(String tableName){
	
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM " + tableName);
		
		db.close();
	}
	
}
