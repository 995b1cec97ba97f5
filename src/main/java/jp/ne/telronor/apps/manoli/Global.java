/*
 * Holds app-wide constants: activity request codes, Intent and preference key strings, switches
 * that decide which profile fields are shown and entered for each of two people, banner position
 * IDs, a birthday range and two shared mutable references. Other classes read these directly. The
 * only run-time work here is static initialisation of the two calendars and the tracking map.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.view.Display;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 各プログラム共用の定数管理クラス
 * 
 */
public class Global {


	/* ----- ----- ----- 連番ブロック ----- ----- ----- */
	public static final int REQUEST_MAINVIEW = 0;
	/**
	 * Request codes come in blocks. Each block starts at a literal and counts up by 1, so this one
	 * is 1. A code added at the end of a block can land on the next block's literal and collide
	 * with it.
	 */
	public static final int REQUEST_MENULISTVIEW = REQUEST_MAINVIEW + 1;

	/* 次の連番ブロック */
	public static final int REQUEST_INPUTVIEW = 2;
	public static final int REQUEST_PREVIEW = REQUEST_INPUTVIEW + 1;
	public static final int REQUEST_PAYMENTHISTORYVIEW = REQUEST_PREVIEW + 1;
	/**
	 * This block fills 2 to 5 (input 2, preview 3, payment history 4, result 5), so no value is
	 * left before the next block starts at 6.
	 */
	public static final int REQUEST_RESULTVIEW = REQUEST_PAYMENTHISTORYVIEW + 1;

	/* 次の連番ブロック */
	public static final int REQUEST_OSUSUMEVIEW = 6;
	/**
	 * Gives 6 and 7; the next block starts at 8.
	 */
	public static final int REQUEST_URANAVIVIEW = REQUEST_OSUSUMEVIEW + 1;

	/* 次の連番ブロック */
	public static final int REQUEST_GANSOUSELECTVIEW = 8;
	/**
	 * Gives 8 and 9; the next block starts at 10.
	 */
	public static final int REQUEST_GANSOUCONFIRMVIEW = REQUEST_GANSOUSELECTVIEW + 1;

	/* 次の連番ブロック */
	public static final int REQUEST_TUTORIALVIEW = 10;
	/**
	 * Gives 10 and 11.
	 */
	public static final int REQUEST_RESULTDOWNLOADVIEW = REQUEST_TUTORIALVIEW + 1;


	/* 父・母の判別用 */
	public static final int PERSON1 = 0;
	/**
	 * Indexes the first and second person; the plain flags below belong to PERSON1 and the flags
	 * ending in 2 to PERSON2.
	 */
	public static final int PERSON2 = 1;


	/* 支払方法選択PAYMENT_CODE_KEYの判別キー */
	public static final String PAYMENT_CODE_KEY = "payment_code_key";

	/* 支払方法選択画面の支払履歴の最新件数 */
	public static final int PAYMENT_HISTORY_PAGE_NUM = 5;	
	

	
	/* Preferencesに保存された生年月日と生誕時間のインデックス */
	public static final int PROPERTY_BIRTHDAY = 1;
	/**
	 * These indices start at 1, not 0.
	 */
	public static final int PROPERTY_BIRTHTIME = 2;		

	/* 生年月日範囲指定用 */
	public static final Calendar BIRTHDAY_FROM = new GregorianCalendar(1930,0,1,0,0,0);
	/**
	 * GregorianCalendar months are zero-based, so 0 is January and 11 is December, and the range
	 * runs from 1930-01-01 00:00:00 to 2035-12-31 23:59:59. Both are built in the default time
	 * zone, not TIMEZONE. Calendar objects are mutable, so calling set or add on these shared
	 * instances would move the range for every reader.
	 */
	public static final Calendar BIRTHDAY_TO = new GregorianCalendar(2035,11,31,23,59,59);


	/* --- 名前・名前カナ・生年月日・出産日時・出産地・現住所・血液型・性別 --- */
	public static final boolean isName 				= true;		/* 父親の名前表示・入力 */
	/**
	 * These static final booleans, like the other primitive and String constants here, are
	 * compile-time constants that get inlined into the classes reading them, so every reader must
	 * be recompiled after a value changes. For the first person only name, birthday and sex are
	 * on.
	 */
	public static final boolean isNameKana 			= false;	/* 父親のフリガナ表示・入力 */
	public static final boolean isBirthDay 			= true;		/* 父親の生年月日表示・入力 */
	public static final boolean isBirthTime			= false;	/* 父親の生誕時間表示・入力 */
	public static final boolean isBirthPlace 		= false; 	/* 父親の出生地表示・入力 */
	public static final boolean isHerePlace 		= false; 	/* 父親の現住所表示・入力 */
	public static final boolean isBlood 			= false; 	/* 父親の血液型表示・入力*/
	public static final boolean isSex				= true; 	/* 父親の性別表示・入力 */

	/* 2人目用 */
	/* --- 名前・名前カナ・生年月日・出産日時・出産地・現住所・血液型・性別 --- */
	public static final boolean isName2 			= true;		/* 母親の名前表示・入力 */
	public static final boolean isNameKana2			= false;	/* 母親のフリガナ表示・入力 */
	/**
	 * Birthday is on for the first person but off for the second, who has only the name enabled.
	 */
	public static final boolean isBirthDay2 		= false;	/* 母親の生年月日表示・入力 */
	public static final boolean isBirthTime2		= false;	/* 母親の生誕時間表示・入力 */
	public static final boolean isBirthPlace2		= false;	/* 母親の出生地表示・入力 */
	public static final boolean isHerePlace2	 	= false; 	/* 母親の現住所表示・入力 */
	public static final boolean isBlood2 			= false; 	/* 母親の血液型表示・入力*/
	public static final boolean isSex2				= false; 	/* 母親の性別表示・入力 */


	/* 広告タグ表示位置の識別用ID */
	public static final String BANNER_TAG_URANAVI_TOP = "0";
	/**
	 * Position IDs are Strings and must be compared with equals. This block runs "0" to "5" and
	 * stays separate from the 200 block below.
	 */
	public static final String BANNER_TAG_MENULIST_TOP = "1";
	public static final String BANNER_TAG_MENULIST_BOTTOM = "2";
	public static final String BANNER_TAG_INPUT_TOP = "3";
	public static final String BANNER_TAG_RESULT_BOTTOM = "4";
	public static final String BANNER_TAG_TOP_BOTTOM = "5";

	/* 200系広告タグ表示位置の識別用ID */
	public static final String BANNER_TAG_200 = "200";
	public static final String BANNER_TAG_201 = "201";
	public static final String BANNER_TAG_202 = "202";
	public static final String BANNER_TAG_203 = "203";

	/* 広告タグ表示時の画像キャッシュの有効期間の識別用ID */
	public static final long IMAGE_CACHE_TIME_MENULIST = 60 * 60;	/* メニューリスト画面  */


	/* タイムゾーン */
	public static final String TIMEZONE = "Asia/Tokyo";

	/**
	 * Unlike the constants, these start null and hold whatever other code last assigned, shared by
	 * every screen.
	 */
	static public Display display;
	static public Activity paymentHistory;

	/**
	 * Integer.MAX_VALUE marks the absence of a value, so a real int equal to 2147483647 cannot be
	 * told apart from it.
	 */
	public static final int NO_DATA = Integer.MAX_VALUE;


	/* 父・母の判別用 */
	public static final String PERSON_NO = "person_no";

	/* プロフィールJSONデータ格納キー */
	public static final String PERSON_JSONDATA = "person_jsondata";
	/**
	 * The suffix 2 matches PERSON2, so each person's profile JSON is stored under its own key.
	 */
	public static final String PERSON_JSONDATA2 = "person_jsondata2";

	/* 結果JSONデータ格納キー */
	public static final String MENU_JSONDATA = "menu_jsondata";
	public static final String MENU_RESULT_DATA = "menu_result_data";
	public static final String MENU_RESULT_KEY = "menu_result_key";
	public static final String RESULT_DOWNLOAD_KEY = "result_download_key";
	public static final String MENU_URANAVI_DATA = "menu_uranavi_data";	
	public static final String MENU_OSUSUME_DATA = "menu_osusume_data";

	public static final String MENU_PAY_POINT_FLG = "menu_pay_point_flg";	/* payPointflgデータ格納キー */
	public static final String MENU_PREVIEW_FLG = "menu_preview_flg"; 			/* 料金プレビューフラグデータ格納キー */
	public static final String MENU_HISTORY_FLG = "menu_history_flg"; 			/* 支払履歴完了フラグデータ格納キー */

	/* 0円IDHashKey */
	public static final String MENU_KEY = "menu_key";

	/* アップデート案内文言 */
	public static final String MENU_UPDATE_MSG = "menu_update_msg";


	/* リザルト文字数カウンターのカット用記号 */
	public static final String CUT_TAG = "--CUT--";

	/**
	 * Each key's value is its own lowercase name. Two constants must never share a string, or
	 * their values overwrite each other in the same Bundle.
	 */
	public static final String EDIT_PERSON_KEY = "edit_person_key";

	public static final String BILLING_ORDER_ID = "billing_order_id";
	public static final String CALL_MENU_ID = "call_menu_id";
	public static final String TRACKING_PREV = "tracking_prev";

	public static final String TRACKING_PREV_MENU = "tracking_prev_menu";
	public static final String TRACKING_RESULT_PREV_FLG = "tracking_result_prev_flg";

	/**
	 * An anonymous HashMap subclass filled by an instance initializer maps request code 1 to
	 * "menulist" and 5 to "result". get returns null for any other request code. final fixes only
	 * the reference, so the map can still be changed.
	 */
	public static final HashMap<Integer, String> TRACKING_TAG = new HashMap<Integer, String>() {
		{
			put(REQUEST_MENULISTVIEW, "menulist");
			put(REQUEST_RESULTVIEW, "result");
		}
	};


	public static final String RESULT_VALUE = "result_value";

	/* カードNoの判別キー */
	public static final String CARD_NO = "card_no";
	
	
	/* AutoHeightWebViewでデータを受け取る箱 */
	public static final String INFO_JSON_VALUE = "info_json_value";	//jsonデータ格納データ

	public static final String DATAVALUE = "datavalue";	//新着情報お知らせページ受け取りデータ
	
	
	/* 正規表現 */
	public static final String MATCH_HIRAGANA = "^[\\u3040-\\u309F]+$";

	public static final int MenuUpdateDialogStartWaint = 1000;    // メニュー更新ダイアログ表示までの待ち時間

}
