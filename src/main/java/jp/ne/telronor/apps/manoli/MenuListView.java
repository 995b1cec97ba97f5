/*
 * Builds the menu-list screen: menu rows read from the app database and grouped by layout
 * category, banners, navigation buttons, the free-menu unlock countdown, and the point, campaign
 * and notice display. onResume may first send the user back to MainView, either after 30 minutes
 * or when the day changes. If it stays, it refreshes the countdown, looks up the info views and
 * hands handlerInfo to an APIInfoClient. handlerInfo then grants login points, writes the point
 * total, campaign text and next-update text, and shows or hides the notice icon. The countdown
 * runs on a background thread that posts SetText and SetVisible runnables through mHandler; the
 * volatile mRunning flag, cleared in onPause, ends that loop.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class MenuListView extends Activity {

	/**
	 * Static, so one PictureManager instance is shared by every MenuListView and by any other
	 * class that reads this field.
	 */
	public static PictureManager pictureManager =  new PictureManager();
	private Context mContext;
	private LinearLayout mMenuArea;
	private LinearLayout mBannerTop;
	private LinearLayout mBannerBottom;
	private LinearLayout mBannerIcon_1;
	private LinearLayout mBannerIcon_2;
	private LinearLayout mBannerIcon_3;
	private LinearLayout mBannerIcon_4;
	/**
	 * Created in onCreate on the main thread; background threads post their view changes through
	 * it, because views may only be changed on that thread.
	 */
	private Handler mHandler;
	private APIManager apiManager = null;
	private ArrayList<TableMenu> mMenuList;
	private String mResultData;
	private Map<String, Map<String, String>> mResultJsonValue;

	/**
	 * Volatile because the countdown thread reads it while the main thread sets it in onResume and
	 * clears it in onPause.
	 */
	private volatile boolean mRunning = false;
	/**
	 * Kept so onPause can interrupt the thread's 500 ms sleep and let the loop notice that
	 * mRunning is false.
	 */
	private Thread mRemainThread;
	private long mRemainTime = 0;

	/**
	 * These views are assigned in onResume and used by handlerInfo. They are null until the
	 * first resume.
	 */
	private TextView textPoint = null;
	private TextView textCampaign = null;
	private TextView textNextUpdate = null;
	private ImageView imgNoticeNew = null;

	/**
	 * Static, so the latest info response is shared across instances; handlerInfo clears the old
	 * map before replacing it.
	 */
	private static Map<String, Map<String, String>> infoJsonValue = null;
	private String mDayFortuneResultData;
	private Map<String, Map<String, String>> mDayFortuneResultJsonValue;
	private TextView mTextYudo1;
	private TextView mTextYudo2;
	private LinearLayout mImageArea1;
	private LinearLayout mImageArea2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws; so
		// this call must stay above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		mHandler = new Handler();
		setContentView(R.layout.menulist);
	    // Must run after setContentView because it finds every menu area and button by id in the
	    // inflated layout.
	    setMenuListLayout();

	    // バナーのセット
	    BannerManager mBM1 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_top));
	    // Each BannerManager is bound to one container and given one tag; the top and bottom slots
	    // use setBanner, the four icon slots use setIconBanner, and mBM1 is reused for each new
	    // manager.
	    mBM1.setBanner(Global.BANNER_TAG_MENULIST_TOP);
	    BannerManager mBM2 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_bottom));
	    mBM2.setBanner(Global.BANNER_TAG_MENULIST_BOTTOM);

	    // アイコンバナーのセット
	    mBM1 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_icon_1));
	    mBM1.setIconBanner(Global.BANNER_TAG_200);
	    mBM1 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_icon_2));
	    mBM1.setIconBanner(Global.BANNER_TAG_201);
	    mBM1 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_icon_3));
	    mBM1.setIconBanner(Global.BANNER_TAG_202);
	    mBM1 = new BannerManager(mContext,
        		mHandler,
        		(LinearLayout)findViewById(R.id.banner_icon_4));
	    mBM1.setIconBanner(Global.BANNER_TAG_203);
	}

	/**
	 * スタート時処理
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * レジューム時処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		Functions.debuglog("MainListView", "onResume");

		mRemainTime = Functions.getRemainTime(mContext);
		Functions.debuglog("", "remain:"+mRemainTime);

		// Stays 0 when the preference is missing or not a number, so on the first resume the
		// 30-minute check below always sends the user to MainView.
		long menuListTimestamp = 0;
		try {
			menuListTimestamp = Long.parseLong(PreferenceUtils.getString(this, "menulist_timestamp"));
		} catch (NumberFormatException e) {
			// 初回起動時はNullなので挙動はこれでOK。
		}
		Functions.debuglog("", "MENULIST TIMESTAMP:"+PreferenceUtils.getString(this, "menulist_timestamp"));

		// Both redirects are checked only while a network connection exists; offline, the screen
		// always stays.
		if (Functions.isConnected(mContext)) {
			// 30分以上経過で起動時に戻す
			if (System.currentTimeMillis() > (60 * 1000 * 30) + menuListTimestamp) {
				// The limit is 60 * 1000 * 30 = 1,800,000 ms. For example, with a saved timestamp
				// of 1,000,000, any current time above 2,800,000 redirects. The new timestamp is
				// saved before leaving, so the next 30-minute window starts now.
				Functions.debuglog("", "MENULIST INTERVAL GO TOP A");
				PreferenceUtils.saveString(this, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
				Intent newIntent = new Intent(getApplicationContext(), MainView.class);
				// NEW_TASK plus CLEAR_TOP brings an existing MainView forward and closes the
				// activities above it; finish and return skip the rest of onResume for this
				// closing screen.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
				return;
			}
			// 日替わり時に起動時に戻す
			// (人物データリセット中は抜ける)
			if (Functions.CheckDaily(mContext)
					&&
				PreferenceUtils.getInt(this, "daily_person_reset") != 2) {
				// Fires when Functions.CheckDaily reports a new day, except while
				// daily_person_reset is 2.
				Functions.debuglog("", "MENULIST INTERVAL GO TOP B");
				PreferenceUtils.saveString(this, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
				Intent newIntent = new Intent(getApplicationContext(), MainView.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
				return;
			}
		}

		// 特典メッセージ
		TextView text_free_message = (TextView) findViewById(R.id.text_free_mess);
		LinearLayout layout_time = (LinearLayout) findViewById(R.id.layout_title_time);

		// A non-null next menu ID means some free menu is still locked, so either the unlock
		// notice or the countdown is shown.
		if (FreeMenuUtils.getNextOpenMenuID(mContext) != null) {

			// 保存済みの人物データを読み込む（名前の有無による処理はなし）
			Person person = PersonUtils.build(0);
			PersonUtils.setPersonFromSaveData(this, person);

			// 次の解放時間過ぎ
			if (FreeMenuUtils.getRemainTime(mContext) < 0) {

				// A negative remaining time means the unlock time has passed, so the countdown row
				// is hidden and the "new" image is shown instead.
				text_free_message.setText("更新されました!　確認してください。");
				layout_time.setVisibility(ImageView.GONE);
				// The drawable is looked up by its resource name at run time and not by a compiled
				// R constant.
				int resId = getResources().getIdentifier("title_menulist_kantei_new_2x","drawable", getPackageName());
				ImageView iv = (ImageView)findViewById(R.id.image_new);
				iv.setImageResource(resId);
				iv.setVisibility(ImageView.VISIBLE);

			} else {

				ImageView iv = (ImageView)findViewById(R.id.image_new);
				iv.setVisibility(ImageView.INVISIBLE);
				// Set before dispRemainTime, which starts its thread only while this flag is true.
				mRunning = true;
				dispRemainTime(text_free_message, layout_time);
			}
		} else {
			// No next menu to open, so the completion message is shown and the countdown row
			// hidden.
			ImageView iv = (ImageView)findViewById(R.id.image_new);
			iv.setVisibility(ImageView.INVISIBLE);
			text_free_message.setText("完成しました!　特典をご確認ください。");
			layout_time.setVisibility(ImageView.GONE);
		}

		// These views are looked up again on every resume, so handlerInfo always writes to this
		// activity's current layout.
		textPoint = (TextView) findViewById(R.id.txt_point);
		textCampaign = (TextView) findViewById(R.id.txt_campaign);
		textNextUpdate = (TextView) findViewById(R.id.txt_next_update);
		imgNoticeNew = (ImageView) findViewById(R.id.img_notice_new);

	    // 情報をJSONで受け取る
		APIInfoClient infoClient = new APIInfoClient(mContext);
		// handlerInfo is passed in, and its handleMessage reads the JSON text under the message's
		// RESPONSE key.
		infoClient.getData(handlerInfo);



		// Loaded again here so the point label can show the saved given name followed by the
		// point-holding suffix.
		Person person = PersonUtils.build(0);
	    PersonUtils.setPersonFromSaveData(mContext, person);

	    TextView txtPointName = (TextView) findViewById(R.id.txt_point_name);
	    txtPointName.setText(person.getGivenname() + "さんの保有ポイント");

	}

	/**
	 * ポーズ時処理、ループを終了する
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag and waking the countdown thread started in onResume stop it, so a
		// quick resume does not leave it running beside a new one.
		mRunning = false;
		if (mRemainThread != null) mRemainThread.interrupt();
	}

	/**
	 * デストロイ時処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * メニューリストのレイアウト設定
	 */
	private void setMenuListLayout() {

		// Every menu row comes from one database read; the loops below filter this one list by
		// layout category.
		DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
		mMenuList = dataBaseHelperApp.getMenuList();

		LinearLayout menuArea;

		// Each area is emptied, then filled only with menus of one layout category: free area 2,
		// then areas 00, 03, 04, 05, 06 and 07 with categories 0, 3, 4, 5, 6 and 7.
		menuArea = (LinearLayout) findViewById(R.id.menu_area_free);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 2) {
				// getRowMenuView can return null for a menu; such menus are skipped rather than
				// added.
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}
		menuArea = (LinearLayout) findViewById(R.id.menu_area_00);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 0) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}
		menuArea = (LinearLayout) findViewById(R.id.menu_area_03);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 3) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}
		menuArea = (LinearLayout) findViewById(R.id.menu_area_04);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 4) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}
		menuArea = (LinearLayout) findViewById(R.id.menu_area_05);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 5) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}

		menuArea = (LinearLayout) findViewById(R.id.menu_area_06);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 6) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}

		menuArea = (LinearLayout) findViewById(R.id.menu_area_07);
		menuArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 7) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_MENULISTVIEW);
				if (v != null) menuArea.addView(v);
			}
		}

    	Button buttonHistoryList = (Button) findViewById(R.id.button_history);
    	buttonHistoryList.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v){
    			// 画面の起動
    			Intent intent = new Intent(getApplicationContext(), PaymentHistoryView.class);
    			startActivity(intent);
    		}
    	});

    	Button buttonProfile = (Button) findViewById(R.id.button_senjya);
    	buttonProfile.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v){
    			// 画面の起動
    			Intent intent = new Intent(getApplicationContext(), ProfileView.class);
    			startActivity(intent);
    		}
    	});


    	Button buttonOsusume = (Button) findViewById(R.id.button_osusume);
    	buttonOsusume.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(getApplicationContext(), OsusumeView.class);
    			// Started with request code 0; the free-menu list below uses request code 1 and
    			// the daily result tap uses 2.
    			startActivityForResult(intent, 0);
    		}
    	});



		// Twitterボタンの設定
		Button btnTw = (Button) findViewById(R.id.btn_twitter);
		btnTw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any exception thrown while opening the account page is caught and ignored, so
				// the tap then does nothing.
				try {
					// If the official app package is installed, its user deep link is opened;
					// otherwise Functions.startApp is given the mobile web address.
					if(Functions.isInstalled(mContext, "com.twitter.android")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("twitter://user?screen_name=example_account"));
						mContext.startActivity(intent);
					} else {
						Functions.startApp(mContext, "", "https://mobile.twitter.com/example_account", "", "");
					}
				} catch (Exception e) {
					
				}
			}
		});


		Button buttonHeaderTop = (Button) findViewById(R.id.button_header_top);
		buttonHeaderTop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			    // Same flags as the redirect in onResume: returns to an existing MainView and
			    // closes the screens above it.
			    Intent intent = new Intent(getApplicationContext(), MainView.class);

			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			    startActivity(intent);
			}
		});


		Button buttonCategoryFree = (Button) findViewById(R.id.button_category_free);
    	buttonCategoryFree.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v){
    			// 画面の起動
    			Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
    			startActivityForResult(intent, 1);
    		}
    	});

    	TextView txt_point_help = (TextView) findViewById(R.id.txt_point_help);
    	txt_point_help.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v){
    			// 画面の起動
    			Intent intent = new Intent(getApplicationContext(), PointDescriptionView.class);
    			startActivity(intent);
    		}
    	});


    	Button btn_notice = (Button) findViewById(R.id.btn_notice);
    	btn_notice.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v){
    			// 画面の起動
    			Intent intent = new Intent(getApplicationContext(), NoticeListView.class);
    			startActivity(intent);
    		}
    	});


    	// 当日結果の取得
		// The saved daily result is read only when the day has not changed and daily_person_reset
		// is 0.
		if (!Functions.CheckDaily(mContext)
			&&
			PreferenceUtils.getInt(mContext, "daily_person_reset") == 0) {
			// The saved result is the JSON string stored under daily_result.
			Functions.debuglog("", "DAILY_RESULT:"+PreferenceUtils.getString(mContext, "daily_result"));
			mResultData = PreferenceUtils.getString(mContext, "daily_result");
			try {
				// If the saved JSON cannot be parsed, setMenuListLayout returns here; every button
				// listener above has already been set, so only the key processing below is
				// skipped.
				mResultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e1) {
				return;
			}
			// キーのソートを行う
			StringBuffer sb = new StringBuffer();
			// Only keys whose first four characters are body are collected, each followed by a
			// comma.
			for (Map.Entry<String, Map<String,String>> e : mResultJsonValue.entrySet()) {
				// 先頭4文字が"body"のキーのみ対象にする
				if (e.getKey().substring(0, 4).equals("body")) {
					Functions.debuglog("ResultView", "getKey:"+e.getKey());
					sb.append(e.getKey());
					sb.append(",");
				}
			}

			// The keys are joined and split, then sorted as numbers. For example, "body10,body2,"
			// becomes [2, 10], so body2 comes before body10, which a string sort would not do. No
			// body entry gives no number.
			String[] buff = sb.length() == 0 ? new String[0] : sb.toString().split(",");
			int buffInt[] = new int[buff.length];

			// 記事のNoのみ取り出す
			for (int i=0; i<buff.length; i++) {
				// Removing "body" leaves the article number, so body12 becomes 12.
				buffInt[i] = Integer.parseInt(buff[i].replace("body", ""));
			}
			Arrays.sort(buffInt);
			// キーをソートして順次取り出し
			for(int b : buffInt) {
				String bn = "body" + String.valueOf(b);
				Functions.debuglog("ResultView", "sort:"+bn);
				// Each number is turned back into its key, and the entry's SUBTITLE and
				// LAYOUT_TYPE values are read and logged in ascending order.
				Functions.debuglog("ResultView", mResultJsonValue.get(bn).get("SUBTITLE"));
				// レイアウトタイプ
				int layoutType = Integer.parseInt(mResultJsonValue.get(bn).get("LAYOUT_TYPE"));
				Functions.debuglog("ResultView", "layoutType:"+layoutType);
			}
		}

	}

	/**
	 * Info取得データが返ってきた場合
	 */
	private final Handler handlerInfo = new Handler() {
		// Runs on the main thread's looper, since the handler is created while the activity is
		// built, so it may update views directly. It parses the info JSON and grants the login or
		// first-run points. It then writes the point, notice, campaign and next-update views set
		// in onResume.
		@Override
		public void handleMessage(Message msg) {
			Functions.debuglog("APIManager", "handlerInfo step1");
			// The JSON text arrives in the message's data bundle under RESPONSE.
			String responeMsg = msg.getData().getString("RESPONSE");
			Functions.debuglog("APIManager", "handlerInfo");
			Functions.debuglog("APIManager", msg.getData().getString("RESPONSE"));

			try {
				try {
					// The map is static, so the previous response is cleared before being replaced
					// by the new parse result.
					if (infoJsonValue != null) infoJsonValue.clear();
					infoJsonValue = UranaiAPI.convertFromJson(responeMsg);
					
					// 本日の日付をチェックする(ポイント関係)
					Calendar calendar_check = Calendar.getInstance();

					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // 変換するフォーマットを定義

					try {
						// The server's current_time is cut back to midnight, so every login on the
						// same server day yields the same value. If parsing fails, the calendar
						// keeps the device's current time without the cut.
						calendar_check.setTime(df.parse(infoJsonValue.get("app_info").get("current_time")));

						calendar_check.set(Calendar.HOUR_OF_DAY, 0);
						calendar_check.set(Calendar.MINUTE, 0);
						calendar_check.set(Calendar.SECOND, 0);
						calendar_check.set(Calendar.MILLISECOND, 0);
					} catch ( Exception e) {
						
					}

					
					
					// Both the first-run and daily branches add to the point total held by this
					// helper.
					DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);

					// A false first_point_bonus marks the very first run, which takes the else
					// branch and a fixed 100 points.
					if (PreferenceUtils.getBoolean(mContext, "first_point_bonus")) {
						
						// 次回ログインボーナスまで（0時以降になった)
						if ( PreferenceUtils.getLong(mContext, "login_point_bonus") < calendar_check.getTimeInMillis()) {
							
							// The daily bonus is 5 times the campaign multiplier; for example,
							// campaign_1 "4" gives a multiplier of 5, so 25 points.
							int login_bonus_point = 5;
							int login_bonus_multiple = 1;

							String login_bonus_text = "";

							// campaign_1 values 2, 3 and 4 map to multipliers 2, 3 and 5 and add a
							// login-campaign line; any other value keeps the multiplier at 1 and
							// adds no text.
							switch (infoJsonValue.get("control").get("campaign_1")) {
								case "2":
									login_bonus_multiple = 2;
									login_bonus_text += getString(R.string.point_get_campaign_login).replace("--X--", "2") + "\n\n";
									break;
								case "3":
									login_bonus_multiple = 3;
									login_bonus_text += getString(R.string.point_get_campaign_login).replace("--X--", "3") + "\n\n";
									break;
								case "4":
									login_bonus_multiple = 5;
									login_bonus_text += getString(R.string.point_get_campaign_login).replace("--X--", "5") + "\n\n";
									break;
							}

							// campaign_2 values 5, 6 and 7 only add a payment-campaign line with
							// 2, 3 or 5; they never change the login bonus.
							switch (infoJsonValue.get("control").get("campaign_2")) {
								case "5":
									login_bonus_text += getString(R.string.point_get_campaign_pay).replace("--X--", "2") + "\n\n";
									break;
								case "6":
									login_bonus_text += getString(R.string.point_get_campaign_pay).replace("--X--", "3") + "\n\n";
									break;
								case "7":
									login_bonus_text += getString(R.string.point_get_campaign_pay).replace("--X--", "5") + "\n\n";
									break;
							}
							
							int login_bonus = login_bonus_point * login_bonus_multiple;
							
							// ログインカウントを増やし、10の倍数できたら
							PreferenceUtils.saveInt(mContext, "login_counter", PreferenceUtils.getInt(mContext, "login_counter") + 1);
							if ( PreferenceUtils.getInt(mContext, "login_counter") % 10 == 0) {
								
								// On every tenth login the bonus is replaced, not added to: it
								// becomes multiplier times 10. For example, at counter 20 with
								// multiplier 3 the bonus is 30 instead of 15, and the milestone
								// line is placed before the campaign text.
								login_bonus = login_bonus_multiple * 10;
								login_bonus_text = getString(R.string.point_get_login_message2).replace("--X--", String.valueOf( PreferenceUtils.getInt(mContext, "login_counter") )) + "\n\n" + login_bonus_text;
								
								
							}
							dataBaseHelperPoint.updatePoint(dataBaseHelperPoint.getPoint() + login_bonus);
							// Stores the midnight value, so the check above passes again only once
							// a later server day gives a greater midnight.
							PreferenceUtils.saveLong(mContext, "login_point_bonus", calendar_check.getTimeInMillis());
							
							//ポイント獲得
							new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.point_get_login_title))
							.setMessage(getString(R.string.point_get_login_message).replace("--X--", String.valueOf(login_bonus)) + "\n\n" + login_bonus_text
									+ getString(R.string.point_get_login_description).replace("--X--",
											String.valueOf(PreferenceUtils.getInt(mContext, "login_counter"))))
									.setPositiveButton("OK", null)
									.show();
							
						}
						
					} else {
						
						// First run: set the flag, add 100 points, start the counter at 1, store
						// today's midnight, then add two notices (welcome and point rules) and
						// show the first-login dialog.
						PreferenceUtils.saveBoolean(mContext, "first_point_bonus", true);
						
						dataBaseHelperPoint.updatePoint(dataBaseHelperPoint.getPoint() + 100);
						PreferenceUtils.saveLong(mContext, "login_point_bonus", calendar_check.getTimeInMillis());
						PreferenceUtils.saveInt(mContext, "login_counter", 1);
						
						DataBaseHelperNotice dataBaseHelperFirstNotice = new DataBaseHelperNotice(mContext);
						
						dataBaseHelperFirstNotice.insertNotice("0", "インストールありがとうございます。",
								"「" + getString(R.string.app_name) + "」をご利用いただきまして、誠にありがとうございます。<br><br>"
										+ "新しい占いは、随時追加されていきますので、お楽しみに！<br><br>"
										+ "また、「ポイントについて」もあわせてご確認ください。<br><br>"
										+ "どうぞ「" + getString(R.string.app_name) +"」をご愛顧くださいますよう、よろしくお願い申し上げます。");
						
						dataBaseHelperFirstNotice.insertNotice("1", "ポイントについて",
								"1ポイント＝1円として占いを購入することができます。現金との併用はできません。<br>" +
								"（120円の占いを購入するには120ポイントが必要、100円分をポイント、20円分を現金という使い方はできません）<br><br><br>" +
								"ポイントは下記の条件で付与されます。<br>" +
								"・起動時（1日1回 5ポイント）<br>" + 
								"　通算10日ごとにポイントアップ<br>" +
								"・無料メニューを占った時（初回のみ 10ポイント）<br>" +
								"・有料メニュー購入時（価格の10％分）<br>" +
								"・その他、イベントなど<br><br><br>" +
								"※注意※<br>" +
								"・アプリをアンインストールした場合、ポイントの復元はできません。<br>" +
								"また、機種変更した場合にポイントの移行もできません。<br>" +
								"・ポイント付与キャンペーンは予告無く終了する場合がございます。<br>" + 
								"予めご了承ください。"
								);
			
						new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.point_get_first_login_title))
						.setMessage(getString(R.string.point_get_first_login_message).replace("--NAME--", getString(R.string.app_name)) + "\n\n"
								+ getString(R.string.point_get_login_description).replace("--X--",
										String.valueOf(PreferenceUtils.getInt(mContext, "login_counter"))))
								.setPositiveButton("OK", null)
								.show();
					}
					
					// Written after any bonus so the label shows the updated total; textPoint
					// comes from onResume.
					textPoint.setText(String.valueOf(dataBaseHelperPoint.getPoint()) + "pt");

					// お知らせの表示とアイコンの表示
					DataBaseHelperNotice dataBaseHelperNotice = new DataBaseHelperNotice(mContext);
					// The new-notice icon is shown only while at least one notice is unread, which
					// includes the two first-run notices.
					if (dataBaseHelperNotice.getNoticeNotRead()) {
						imgNoticeNew.setVisibility(View.VISIBLE);
					} else {
						imgNoticeNew.setVisibility(View.GONE);
					}
					
					// ポイントキャンペーンの表示
					boolean login_campaign = false;
					boolean pay_campaign = false;
					int login_magnification = 1;
					int pay_magnification = 1;

					switch (infoJsonValue.get("control").get("campaign_1")) {
						case "2":
							login_magnification = 2;
							login_campaign = true;
							break;
						case "3":
							login_magnification = 3;
							login_campaign = true;
							break;
						case "4":
							login_magnification = 5;
							login_campaign = true;
							break;
					}

					switch (infoJsonValue.get("control").get("campaign_2")) {
						case "5":
							pay_magnification = 2;
							pay_campaign = true;
							break;
						case "6":
							pay_magnification = 3;
							pay_campaign = true;
							break;
						case "7":
							pay_magnification = 5;
							pay_campaign = true;
							break;
					}

					String campaign_text = "";
					// Neither campaign gives the default text; login only gives the login text
					// with X; both give the combined text with X and Y; payment only gives the
					// payment text with X.
					if (!login_campaign && !pay_campaign) {
						campaign_text = mContext.getString(R.string.point_menu_default).replace("--NAME--", mContext.getString(R.string.app_name));
					} else {
						if (login_campaign) {
							campaign_text = mContext.getString(R.string.point_menu_login_campign).replace("--X--", String.valueOf(login_magnification));
							if (pay_campaign) {
								campaign_text = mContext.getString(R.string.point_menu_login_pay_campign).replace("--X--", String.valueOf(login_magnification)).replace("--Y--", String.valueOf(pay_magnification));
							}
						} else {
							campaign_text = mContext.getString(R.string.point_menu_pay_campign).replace("--X--", String.valueOf(pay_magnification));
						}
					}
					textCampaign.setText(campaign_text);
					
					// 次回更新メッセージの表示
					if ((infoJsonValue.get("update_info").get("text") == null)
							|| infoJsonValue.get("update_info").get("text").equals("")) {
						// An absent or empty update_info text hides the line; otherwise the text
						// goes through Functions.tagRePlace before display.
						textNextUpdate.setVisibility(View.GONE);
					} else {
						textNextUpdate.setVisibility(View.VISIBLE);
						textNextUpdate.setText(Functions.tagRePlace(infoJsonValue.get("update_info").get("text")));
					}
				} catch (JSONException e) {
					Functions.debuglog("APIManager", "JSONException e:"+e.getMessage());
					// JsonError => ignore
				}
			} finally {
				// NOOP
			}
		}
	};

	/**
	 * 日替わり占い結果が返ってきた場合
	 */
	private final Handler handlerFree = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDayFortuneResultData = msg.getData().getString("RESPONSE");
			try {
				mDayFortuneResultJsonValue = UranaiAPI.convertFromJson(mDayFortuneResultData);
			} catch (JSONException e) {
			}
			mTextYudo1.setText(mDayFortuneResultJsonValue.get("body1").get("MSG"));
			mTextYudo2.setText(mDayFortuneResultJsonValue.get("body1").get("VALUE"));
			mTextYudo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext.getApplicationContext(), InputView.class);
					intent.putExtra("menu_key", mDayFortuneResultJsonValue.get("body1").get("MENU_ID"));
					if (Global.TRACKING_TAG.get(2) != null) {
						intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(2));
					}
					((Activity) mContext).startActivityForResult(intent, 2);
				}
			});
		}
	};

	/**
	 * 次の解放までの残り時間を表示する
	 * @param tv
	 * @param layout
	 */
	private void dispRemainTime(final TextView tv, final LinearLayout layout) {
		// Starts one countdown thread only while mRunning is true; onPause clears the flag and
		// interrupts the thread, so each resume gets a fresh thread.
		if (mRunning) {
			mRemainThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Functions.debuglog("remain", "remain runnable");
						// The unlock time is the saved last free-menu time plus
						// AppConst.FREE_SP_INTERVAL, both in milliseconds.
						long lifetime = PreferenceUtils.getLong(mContext, "menu_free_lasttime") + AppConst.FREE_SP_INTERVAL;
						Functions.debuglog("remain", "remain lifetime : "+lifetime);
						boolean flg = false;

						while(mRunning) {
				            long nowtime = System.currentTimeMillis();
				            long remaintime = lifetime - nowtime;
				            // flg is only ever false, so this branch runs only while time remains.
				            if (remaintime > 0 || flg) {
				            	String time_str = "";
				            	// Milliseconds are cut to whole seconds and split; for example,
				            	// 3,725,000 ms is 3725 s, giving hour 1, min 2, sec 5, shown as
				            	// 01:02:05.
				            	int hour = (int)(remaintime / 1000) / 3600;
				            	int min = (int)(remaintime / 1000) % 3600 / 60;
				            	int sec = (int)(remaintime / 1000) % 60;
				            	if(hour < 10) time_str += "0";
				            	time_str += hour + ":";
				            	if(min < 10) time_str += "0";
				            	time_str += min + ":";
				            	if(sec < 10) time_str += "0";
				            	time_str += sec;

				            	// hourで変更の場合
				            	if (min == 0 && sec == 0 ) time_str = "";

							    // The time is prefixed with thirteen full-width spaces before
							    // being shown.
							    SetText setText = new SetText(tv, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"+time_str);
							    SetVisible setVisible = new SetVisible(layout, ImageView.VISIBLE);
							    // Views may only be changed on the main thread, so this background
							    // thread posts small runnables through mHandler instead of
							    // touching tv and layout.
							    mHandler.post(setText);
							    mHandler.post(setVisible);

							    // Refreshes twice a second. An interrupt from onPause throws out
							    // of the sleep, and the outer catch ends the thread without any
							    // output.
							    Thread.sleep(500);
				            } else {
							    // Time is up: the updated message is shown and the countdown row
							    // hidden.
							    SetText setText = new SetText(tv, "更新されました!　確認してください。");
							    SetVisible setVisible = new SetVisible(layout, ImageView.GONE);
							    mHandler.post(setText);
							    mHandler.post(setVisible);
								// Once the time runs out, the expired message is posted and the
								// loop ends. The loop also ends when onPause clears mRunning and
								// interrupts the thread's sleep.
								mRunning = false;

								lifetime = 0;
								Thread.sleep(500);
								flg = false;
							}
						}
					} catch (Exception e) {

					}
				}
			});
			mRemainThread.start();
		}
	}

	/**
	 * 　試す用時間表示
	 * @param tv
	 */
	private void dispClockTime(final TextView tv) {
		// Posts the device time, formatted as year/month/day hour:minute:second, to tv every 500
		// ms. The loop has no exit condition, so only a thrown exception ends it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(true) {
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
					    SetText setText = new SetText(tv, df.format(date));
					    mHandler.post(setText);
					    Thread.sleep(500);
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}


	/**
	 * Runnable that carries one string to one TextView so a background thread can have mHandler
	 * set the text on the main thread.
	 */
	private class SetText implements Runnable {
		TextView mTv;
		String mTxt;
		public SetText(TextView tv, String txt) {
			mTv = tv;
			mTxt = txt;
		}
		@Override
		public void run() {
			mTv.setText(mTxt);
		}
	}

	/**
	 * Runnable that applies one visibility value to one layout when mHandler runs it on the main
	 * thread.
	 */
	private class SetVisible implements Runnable {
		int mVisible;
		LinearLayout mLayout;
		public SetVisible(LinearLayout layout, int visible) {
			mVisible = visible;
			mLayout = layout;
		}
		@Override
		public void run() {
			mLayout.setVisibility(mVisible);
		}
	}
}
