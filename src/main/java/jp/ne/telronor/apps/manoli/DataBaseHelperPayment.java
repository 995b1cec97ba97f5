/*
 * Stores purchase records in the payment table and their matching result records in the result
 * table of manoli_payment.db, and reads them back either one at a time or as newest-first pages. A
 * purchase and its result share the code column and also carry mkb_code. isPayment and
 * deletePaymentAndResult link the two tables through code. insetToDB writes the pair and deletes
 * the payment row again if the result insert fails. Each method opens its own database handle and
 * closes it before returning, so no connection is held between calls; result data is stored as
 * bytes2Hexs text of its UTF-8 bytes and decoded on every read.
 */
package jp.ne.telronor.apps.manoli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/* PAYMENT */
public class DataBaseHelperPayment extends DataBaseHelper {

	
	// データベースファイル格納先パス
	protected static final String DATABASE_PATH = "/data/data/jp.ne.telronor.apps.manoli/databases/";
	// データベースバージョン
	protected static final int DATABASE_VERSION = 1;

	private Context myContext;

	/**
	 * DataBase 生成用コンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	protected DataBaseHelperPayment(Context context) {
		// Both the payment and result tables live in this one database file, which is why every
		// method below can reach either table through the same helper.
		super(context, "manoli_payment.db", null, DATABASE_VERSION, DATABASE_PATH);
		this.myContext = context;
	}

	/*
	 * 決済済チェック
	 * 1. 決済データのチェック
	 * 2. 決済結果データのチェック
	 */
	public boolean isPayment(String menu_id) {
		// Returns true only when both lookups succeed: a payment row for menu_id whose status is
		// the string "0", and a result row whose code equals that payment's code. Any exception
		// thrown by either lookup is swallowed and reported as false.
		try {
			// 購読済みチェック
			Payment payment = getPayment("payment", 
					new String[] {"_id", "mkb_code", "status", "code", "pay_time", "menu_id", "menu_title", "pay_price"},
					"menu_id = ? and status = ?",
					new String[] {menu_id, "0"},
					null,
					null,
					null);
			// getPayment returns an empty Payment rather than null when no row matches, so a null
			// menu id is the not-found signal.
			if (payment.getMenuId() == null) {
				return false;
			} else {
				// Only the first matching payment row is examined; any further rows for the same
				// menu are ignored.
				if (payment.getMenuId().equals(menu_id)) {
					PaymentResult paymentResult = getPaymentResult("result", 
							new String[] {"_id", "mkb_code", "status", "code", "result_data", "value"},
							"code = ?", 
							new String[] {payment.getCode()},
							null,
							null,
							null);
					// Same not-found convention: the result lookup hands back an empty
					// PaymentResult whose code is null.
					if (paymentResult.getCode() == null) {
						return false;
					}
					if (paymentResult.getCode().equals(payment.getCode())) {
						return true;
					}
				}
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}
	
	// 決済時
	public long insertPayment(Payment payment){
		// The timestamp pattern is fixed-width, zero-padded and 24-hour, so created and modified
		// values compare correctly as plain strings; deletePaymentResultOptimize depends on this.
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		ContentValues values = new ContentValues();
		
		values.put("mkb_code", payment.getMkbCode());
		values.put("status", payment.getStatus());
		values.put("code", payment.getCode());
		values.put("pay_time", payment.getPayTime());
		values.put("menu_id", payment.getMenuId());
		values.put("menu_title", payment.getMenuTitle());
		values.put("pay_price", payment.getPayPrice());
		// On insert, created and modified get the same instant; the update methods below change
		// only modified.
		values.put("created", str_date);
		values.put("modified", str_date);
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails; insetToDB tests for
		// exactly -1.
		long ret = db.insert("payment", "0", values);
		db.close();
		
		return ret;
	}
	
	// 決済時
	public long updateCode(String code, String mkb_code){
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		
	    ContentValues values = new ContentValues();
	    values.put("code", code);
	    values.put("modified", str_date);
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    long ret = db.update("payment", values, "mkb_code=?", new String[] {mkb_code});
	    db.close();

		return ret;
	}

	// 決済                               
	public long updateStatus(String status, String mkb_code){
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		
	    ContentValues values = new ContentValues();
	    values.put("status", status);
	    values.put("modified", str_date);
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    long ret = db.update("payment", values, "mkb_code=?", new String[] {mkb_code});
	    db.close();
		
		return ret;
	}
	
	/**
	 * Deletes by row id given as text; insetToDB passes the id returned by insertPayment,
	 * converted with String.valueOf. Returns the number of rows removed.
	 */
	public long deletePayment(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		
		long ret = db.delete("payment", "_id=?", new String[] {id});
		
		Functions.debuglog("DataBaseHelperPayment", "deletePayment ret="+ret);
		
		db.close();
		
		return ret;
	}
	
	/**
	 * Removes every payment and result row that shares the code. The returned count covers only
	 * the payment table; the result count is only logged.
	 */
	public long deletePaymentAndResult(String code) {
		SQLiteDatabase db = this.getWritableDatabase();
		long ret = 0;
		
		ret = db.delete("payment", "code=?", new String[] {code});
		Functions.debuglog("DataBaseHelperPayment", "deletePayment payment ret=" + ret);
		
		long ret2 = db.delete("result", "code=?", new String[] {code});
		Functions.debuglog("DataBaseHelperPayment", "deletePayment result ret=" + ret2);
		
		db.close();
		return ret;
	}
	
	
	/* PAYMENT */
	public Payment getPaymentMkb(String mkb_code){
		// Looks up by mkb_code instead of code. Like the other single-row getters, it returns an
		// empty Payment, not null, when nothing matches.
		return getPayment("payment", 
				new String[] {"_id", "mkb_code", "status", "code", "pay_time", "menu_id", "menu_title", "pay_price"},
				"mkb_code = ?",
				new String[] {mkb_code},
				null,
				null,
				null);
	}
	
	
	/* PAYMENT */
	public Payment getPayment(String code){
		// A null code returns null here, unlike the empty object returned when a non-null code
		// finds no row, so callers must handle both cases.
		if(code!=null){
			return getPayment("payment", 
					new String[] {"_id", "mkb_code", "status", "code", "pay_time", "menu_id", "menu_title", "pay_price"},
					"code = ?",
					new String[] {code},
					null,
					null,
					null);
		}else{
			return null;
		}
	}
	
	/**
	 * Payment データ配列を返す
	 * @param table テーブル名
	 * @param columns 対象カラム列
	 * @param selection WHERE句
	 * @param selectionArgs WHERE句に?を含む場合値
	 * @param groupBy GROUP BY句
	 * @param having HAVING句
	 * @param orderBy ORDER BY句
	 * @return Payment 
	 */
	private Payment getPayment(String table, String[] columns, String selection,
							String[] selectionArgs, String groupBy, String having,
							String orderBy) {

		// Maps only the first row of the query onto a new Payment; when there is no row, every
		// field stays at its default. On SQLException the partly filled object is returned, and
		// the finally block closes the database in every case.
		SQLiteDatabase db = this.getReadableDatabase();
		Payment payment = new Payment();
		try {
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			
			if (cursor.moveToFirst()) {
				// Columns are read by name, so every name used below must appear in the columns
				// array the caller passes.
				payment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				payment.setMkbCode(cursor.getString(cursor.getColumnIndex("mkb_code")));
				payment.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				payment.setCode(cursor.getString(cursor.getColumnIndex("code")));
				payment.setPayTime(cursor.getString(cursor.getColumnIndex("pay_time")));
				payment.setMenuId(cursor.getString(cursor.getColumnIndex("menu_id")));
				payment.setMenuTitle(cursor.getString(cursor.getColumnIndex("menu_title")));
				payment.setPayPrice(cursor.getInt(cursor.getColumnIndex("pay_price")));
			}
			cursor.close();
		} catch (SQLException e) {
			return payment;
		} finally {
			db.close();
		}
		return payment;
	}
	
	
	/*
	 * 購入リスト
	 */
	public ArrayList<Payment> getPaymentList(int offset, int limit) {
		// SQLite reads "offset,limit" in the LIMIT clause as skip-then-count. For example, offset
		// 20 and limit 10 give "20,10", which returns rows 21 to 30 of the newest-first list.
		String value = String.valueOf(offset)+","+String.valueOf(limit);
		// Payment rows whose code is still null are left out of this list.
		return getPaymentArrayList("payment",
				new String[] {"_id", "mkb_code", "status", "code", "pay_time", "menu_id", "menu_title", "pay_price"},
				"code is not null",
				null,
				null,
				null,
				"_id DESC",
				value);
	}
	
	/*
	 * マニュアル　購入リスト
	 */
	public ArrayList<Payment> getPaymentList(String menu_id, int offset, int limit) {
		// Same paging as the method above, further narrowed to one menu_id bound as a parameter.
		String value = String.valueOf(offset)+","+String.valueOf(limit);
		return getPaymentArrayList("payment",
				new String[] {"_id", "mkb_code", "status", "code", "pay_time", "menu_id", "menu_title", "pay_price"},
				"code is not null AND menu_id = ?",
				new String[] {menu_id},
				null,
				null,
				"_id DESC",
				value);
	}
	
	/**
	 * Counts every row in payment with no filter, including rows whose code is null.
	 */
	public int getPaymentListSize() {
		int size = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(
				"payment", 
				new String[] {"count(*) AS count"}, 
				null,
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
			size = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		db.close();
		
		return size;
	}
	
	/**
	 * Payment データリスト配列を返す
	 * @param table テーブル名
	 * @param columns 対象カラム列
	 * @param selection WHERE句
	 * @param selectionArgs WHERE句に?を含む場合値
	 * @param groupBy GROUP BY句
	 * @param having HAVING句
	 * @param orderBy ORDER BY句
	 * @param limit LIMIT句
	 * @return ArrayList<Payment>
	 */
	private ArrayList<Payment> getPaymentArrayList(String table, String[] columns, String selection,
							String[] selectionArgs, String groupBy, String having,
							String orderBy, String limit) {

		// Builds one Payment per row, in the query's ORDER BY order, up to the given limit. On
		// SQLException it returns the rows collected so far; the database is closed in finally.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Payment> paymentList = new ArrayList<Payment>();
		try {
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			// 全件取得
			if (cursor.moveToFirst()) {
				// The loop runs getCount() times and advances the cursor at the end of each pass,
				// so each row is read exactly once.
				for (int i = 0; i < cursor.getCount(); i++) {
					Payment payment = new Payment();
					payment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					payment.setMkbCode(cursor.getString(cursor.getColumnIndex("mkb_code")));
					payment.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					payment.setCode(cursor.getString(cursor.getColumnIndex("code")));
					payment.setPayTime(cursor.getString(cursor.getColumnIndex("pay_time")));
					payment.setMenuId(cursor.getString(cursor.getColumnIndex("menu_id")));
					payment.setMenuTitle(cursor.getString(cursor.getColumnIndex("menu_title")));
					payment.setPayPrice(cursor.getInt(cursor.getColumnIndex("pay_price")));
					paymentList.add(payment);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			return paymentList;
		} finally {
			db.close();
		}
		return paymentList;
	}
	
	
	// 情報付き
	public long insertPaymentResult(PaymentResult paymentResult){
		// -1 is the failure value, matching what SQLiteDatabase.insert returns on error, so
		// insetToDB treats an early return and a failed insert alike.
		long ret = -1;
		String resultData;
		Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult 1");
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		
		ContentValues values = new ContentValues();
		
		values.put("code", paymentResult.getCode());
		values.put("mkb_code", paymentResult.getMkbCode());
		values.put("status", paymentResult.getStatus());
		
		try {
			Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult 2");
			// Null result data makes getBytes throw NullPointerException, which is caught below;
			// the method then returns -1 without writing anything.
			byte[] bytes = paymentResult.getResultData().getBytes("UTF-8");
			// The stored text is the bytes2Hexs form of the UTF-8 bytes; getPaymentResult and
			// getPaymentResultArrayList reverse this with hexs2Bytes and UTF-8 decoding.
			resultData = UranaiAPI.bytes2Hexs(bytes);
		} catch (NullPointerException e) {
			Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult 3 error");
			return ret;
		} catch (UnsupportedEncodingException e) {
			Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult 4 error");
			return ret;
		}
		values.put("result_data", resultData);
		values.put("value", paymentResult.getValue());
		values.put("created", str_date);
		values.put("modified", str_date);
		Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult 5");
		SQLiteDatabase db = this.getWritableDatabase();
		ret = db.insert("result", "0", values); 
		db.close();
		Functions.debuglog("DataBaseHelperPayment", "insertPaymentResult end");
		return ret;
	}
	
	/**
	 * Links result rows to a code by matching mkb_code and returns the number of rows changed.
	 * Unlike the other updaters, it leaves modified unchanged.
	 */
	public long updatePaymentResultCode(String code, String mkb_code){
	    ContentValues cv = new ContentValues();
	    
	    cv.put("code", code);
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    long ret = db.update("result", cv, "mkb_code=?", new String[] {mkb_code});
	    db.close();
		
		return ret;
	}
	

	/**
	 * Sets status on result rows matched by mkb_code and refreshes modified; returns the count
	 * changed.
	 */
	public long updatePaymentResultStatus(String status, String mkb_code){
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		
	    ContentValues values = new ContentValues();
	    values.put("status", status);
	    values.put("modified", str_date);
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    long ret = db.update("result", values, "mkb_code=?", new String[] {mkb_code});
	    db.close();

		return ret;
	}
	
	/**
	 * Matches on code rather than mkb_code, so every result row sharing that code receives the new
	 * value.
	 */
	public long updatePaymentResultValue(String value, String code){
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());

		Functions.debuglog("", "eki:value & code=" + value + "," + code);
		
	    ContentValues values = new ContentValues();
	    values.put("value", value);
	    values.put("modified", str_date);
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    long ret = db.update("result", values, "code=?", new String[] {code});
	    db.close();

		return ret;
	}
	
	// 個別削除
	public long deletePaymentResult(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes a single result row by its text row id and returns the number removed, which is
		// 0 when the id is absent.
		long ret = db.delete("result", "_id=?", new String[] {id});
		db.close();
		return ret;
	}
	
	// code・status が未設定で期間内に更新された結果データを削除
	public long deletePaymentResultOptimize(String fromDate, String toDate){
		SQLiteDatabase db = this.getWritableDatabase();
		// The bounds are compared as strings against modified, so they must use the same
		// yyyy/MM/dd HH:mm:ss layout as the stored timestamps. Both ends of the range are
		// inclusive.
		long ret = db.delete("result", "code is null and status is null and modified>=? and modified<=?", new String[] {fromDate, toDate});
		
		db.close();
		return ret;
	}
	

	/**
	 * Counts all result rows without any filter.
	 */
	public int getPaymentResultListSize(){
		int size = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(
				"result", 
				new String[]{"count(*) AS count"}, 
				null,
				null, 
				null, 
				null, 
				null);
		if(cursor.moveToFirst()){
			size = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		db.close();
		
		return size;
	}
	
	// code・status が未設定で期間内に更新された結果データの件数取得
	public int getPaymentResultOptimizeListSize(String fromDate, String toDate){
		int size = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Uses exactly the same condition as deletePaymentResultOptimize, so for the same bounds
		// this count equals the number of rows that delete would remove.
		Cursor cursor = db.query("result", new String[] {"count(*) AS count"}, "code is null and status is null and modified>=? and modified<=?", new String[] {fromDate, toDate}, null, null, null);
		
		if(cursor.moveToFirst()){
			size = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		db.close();
		
		return size;
	}
	
	/* PAYMENT RESULT */
	public PaymentResult getPaymentResultMkb(String mkb_code){
		// Looks up a result by mkb_code and returns an empty PaymentResult when no row matches.
		return getPaymentResult("result", 
				new String[] {"_id", "mkb_code", "status", "code", "result_data", "value"},
				"mkb_code = ?",
				new String[] {mkb_code},
				null,
				null,
				null);
	}
	/* PAYMENT RESULT */
	public PaymentResult getPaymentResult(String code){
		// Looks up by code; isPayment uses this form to confirm that a result exists for a
		// payment.
		return getPaymentResult("result", 
				new String[] {"_id", "mkb_code", "status", "code", "result_data", "value"},
				"code = ?",
				new String[] {code},
				null,
				null,
				null);
	}
	
	/**
	 * PaymentResult を返す
	 * @param table テーブル名
	 * @param columns 対象カラム列
	 * @param selection WHERE句
	 * @param selectionArgs WHERE句に?を含む場合値
	 * @param groupBy GROUP BY句
	 * @param having HAVING句
	 * @param orderBy ORDER BY句
	 * @return PaymentResult 
	 */
	private PaymentResult getPaymentResult(String table, String[] columns, String selection,
							String[] selectionArgs, String groupBy, String having,
							String orderBy) {

		// Fills a new PaymentResult from the first matching row only. If the query throws
		// SQLException, or decoding throws an encoding or number-format error, the object is
		// returned holding whatever fields were set before the failure.
		SQLiteDatabase db = this.getReadableDatabase();
		PaymentResult paymentResult = new PaymentResult();
		try {
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			
			if (cursor.moveToFirst()) {
				paymentResult.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				paymentResult.setMkbCode(cursor.getString(cursor.getColumnIndex("mkb_code")));
				paymentResult.setCode(cursor.getString(cursor.getColumnIndex("code")));
				paymentResult.setStatus(cursor.getString(cursor.getColumnIndex("status")));

				String result_data = cursor.getString(cursor.getColumnIndex("result_data"));
							
				Functions.debuglog("DataBaseHelperPayment", "getPaymentResult " + result_data);
				// Decodes the stored text back to the original string. A NumberFormatException
				// raised here is caught below, by which point id, mkb_code, code and status are
				// already set.
				paymentResult.setResultData(new  String(UranaiAPI.hexs2Bytes(result_data), "UTF-8"));
				paymentResult.setValue(cursor.getString(cursor.getColumnIndex("value")));
			}
			cursor.close();
		} catch (SQLException e) {
			return paymentResult;
		} catch (UnsupportedEncodingException e) {
			return paymentResult;
		} catch (NumberFormatException e) {
			return paymentResult;
		} finally {
			db.close();
		}
		return paymentResult;
	}

	/*
	 * 決済結果リスト
	 */
	public ArrayList<PaymentResult> getPaymentResultList(int offset, int limit) {
		// Pages over all result rows, newest _id first; unlike getPaymentList, there is no filter
		// on code.
		String value = String.valueOf(offset)+","+String.valueOf(limit);
		return getPaymentResultArrayList("result",
				new String[] {"_id", "mkb_code", "status", "code", "result_data", "value"},
				null,
				null,
				null,
				null,
				"_id DESC",
				value);
	}
	
	/**
	 * PaymentResult データリスト配列を返す
	 * @param table テーブル名
	 * @param columns 対象カラム列
	 * @param selection WHERE句
	 * @param selectionArgs WHERE句に?を含む場合値
	 * @param groupBy GROUP BY句
	 * @param having HAVING句
	 * @param orderBy ORDER BY句
	 * @param limit LIMIT句
	 * @return ArrayList<PaymentResult>
	 */
	private ArrayList<PaymentResult> getPaymentResultArrayList(String table, String[] columns, String selection,
							String[] selectionArgs, String groupBy, String having,
							String orderBy, String limit) {

		// Same row-by-row loop as getPaymentArrayList, with result_data decoded for each row. A
		// decoding failure on any row ends the loop and returns only the rows already added.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<PaymentResult> paymentResultList = new ArrayList<PaymentResult>();
		try {
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			// 全件取得
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					PaymentResult paymentResult = new PaymentResult();
					
					paymentResult.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					paymentResult.setMkbCode(cursor.getString(cursor.getColumnIndex("mkb_code")));
					paymentResult.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					paymentResult.setCode(cursor.getString(cursor.getColumnIndex("code")));
					
					// 16進文字列をUTF-8文字列に戻す
					String result_data = cursor.getString(cursor.getColumnIndex("result_data"));
					paymentResult.setResultData(new String(UranaiAPI.hexs2Bytes(result_data), "UTF-8"));
					
					paymentResult.setValue(cursor.getString(cursor.getColumnIndex("value")));
					
					paymentResultList.add(paymentResult);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			return paymentResultList;
		} catch (UnsupportedEncodingException e) {
			return paymentResultList;
		} catch (NumberFormatException e) {
			return paymentResultList;
		} finally {
			db.close();
		}
		return paymentResultList;
	}
	
	/*
	 * 処分　鑑定結果
	 */
	public void vacuumPaymentResult(){
		// Runs VACUUM on a background AsyncTask and returns at once, so the caller cannot tell
		// when it has finished. An SQLException is only printed.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				synchronized (this) {
					SQLiteDatabase db = DataBaseHelperPayment.this.getWritableDatabase();
					try {
						db.execSQL("VACUUM");
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						// The handle is closed in finally even when VACUUM fails.
						db.close();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		task.execute((Integer)null);
	}
	
	
	
	/*
	 * 購入時にSQLLITEに登録
	 */
	public boolean insetToDB(Payment payment, PaymentResult paymentResult){
		// Writes a purchase and its result as a pair and returns true only when both inserts
		// succeed. A null mkb code skips all writes. If the payment insert succeeds but the result
		// insert returns -1, the new payment row is deleted by its row id, so this call leaves no
		// payment without a result.
		boolean inserted = false;
		
		String mkbCode = payment.getMkbCode();
		
		if(mkbCode != null){
			long paymentRowId = insertPayment(payment);
			if(paymentRowId != -1){
				long resultRowId = insertPaymentResult(paymentResult);
				
				if(resultRowId == -1){
					deletePayment(String.valueOf(paymentRowId));
				}else{
					inserted = true;
				}
			}
		}
		return inserted;
	}
	
	

}
