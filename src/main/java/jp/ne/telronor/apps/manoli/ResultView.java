/*
 * Shows a fortune-reading result decoded from the JSON string in the launching Intent, and runs
 * the purchase steps that turn a preview into a full result. onCreate reads the extras, schedules
 * a free-menu alarm, sends tracking and analytics events, adjusts the point balance once per
 * point_created key, then calls setLayout. setLayout picks one of four layouts and fills the
 * person, common, body and banner areas. Body sections are paged by setResultSubtitle through
 * mNowPage and mPageCount, which the paging button listeners share. Buying by billing or by points
 * ends in goResult, which relaunches this class with the same result data and the preview flag
 * cleared, while mButtonOnFlg and mBtnFreeOpenOnFlg block repeated taps until buttonReset clears
 * them.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * 結果表示画面クラス
 */
public class ResultView extends Billing3ActivityView implements AnimationListener {
	/**
	 * Set to this activity in onCreate; used wherever a Context is needed, including the Activity
	 * cast in startOnBilling.
	 */
	private Context mContext;
	/**
	 * Local menu database; setResultPreviewSubtitle and setResultBanner look menus up here by id
	 * and only show entries whose stored id matches the requested one.
	 */
	private DataBaseHelperApp mDataBaseHelperApp;
	/**
	 * Built in onCreate from the control and menu sections; its category, price and input layout
	 * type decide the layout parts, the point cost and which person and soul views appear.
	 */
	private TableMenu mMenu;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Posts text updates from the catakoto worker thread to the main thread; cleared in onDestroy.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reused by onCreate: cleared, then filled with action, pay_preview, request and an optional
	 * transaction before Functions.tracking is called.
	 */
	private HashMap<String, String> mTrackingParams = new HashMap<String, String>();
	
	private ImageView mIv;
	private boolean PointSet;

    // 有料メニュー購入ボタンOn/Off
	private boolean mButtonOnFlg = false;
	/**
	 * Shown around saving and relaunching in successOnBilling and dismissed at the end of that
	 * same call.
	 */
	private ProgressDialog progressDialog;
	// 有料メニュー復旧用購入品
	private Purchase mReConsumePurchase = null;
	
	// パラメータ
	private String mMenuID;
	/**
	 * Raw JSON of the result, kept so goResult and the point purchase can pass or store it
	 * unchanged.
	 */
	private String mResultData;

	/**
	 * Slot 0 holds the person1 section and slot 1 the person2 section; a slot stays null when that
	 * section is absent, so code reading slot 1 relies on a two-person layout.
	 */
	private Map[] mPersonJsonAry = new Map[2];
	/**
	 * Result JSON decoded by UranaiAPI.convertFromJson: a section name such as control, menu,
	 * message, personN or bodyN mapped to that section's fields. onResume finishes the activity
	 * when this is null.
	 */
	private Map<String, Map<String, String>> mResultJsonValue;

	// 次のメニューラベルのID
	private String mNextMenuLeadID;
	//-------------------------------------------
	//  機能用定義
	//-------------------------------------------
	// ポイント購入フラグ
	private boolean mIsPointPay;
	/**
	 * Key of a point history row; onCreate applies a point change only when no history exists for
	 * it, so a relaunch with the same key does not deduct or award twice.
	 */
	private String mPointCreated;
	
	private String mValue = null;
	private LinearLayout mLayoutFreeNextBanner = null; // 無料メニュー　次メニューのバナー
	/**
	 * True while the catakoto worker thread reveals text; onStop sets it false, which ends the
	 * reveal loop at its next check.
	 */
	private boolean mRunning = false; // カタコト表示中
	private String mText = null;
	private ExTextView mtv = null;
	private ExScrollView mScroll = null;
	private boolean isScroll = false;
	private int mSubtitleCount = 0;
	/**
	 * Ticks once per repeat of the counter animation; the schedule tables act on specific counts
	 * and wrap to 0 after Integer.MAX_VALUE.
	 */
	private int mAnimationCounter = 0;
	/**
	 * Guards the skip button so a second tap cannot rebuild the layout again.
	 */
	private boolean mSkipButtonOnFlg = false;

	private boolean mNextBottonVisibleSW = false;
	/**
	 * catakotoAfter only fades in the effect layer and shows the result layout when this is true.
	 */
	private boolean mGoResultBokusen = false;
	// 無料メニュー開放ボタンの連打防止
	private boolean mBtnFreeOpenOnFlg = false;
	/**
	 * Set by the free-open button to mark which purchase is running; falseOnBilling clears both.
	 */
	private Boolean mBtnFreeOpenFlgLife = false;
	private Boolean mBtnFreeOpenFlgLove = false;
	// エリアの位置
	private int[] mPersonAreaLocation; // 0=X, 1=Y
	private int[] mSubtitleAnimationAreaLocation; // 0=X, 1=Y
	/**
	 * Set true while a page of body sections is being rebuilt and false once setResultSubtitle has
	 * added that page's views.
	 */
	private boolean mBtnPageOnFlg = false;
	// 無料フラグ
	private boolean mIsFree;
	/**
	 * Result of Functions.isMenuSP for this menu; setLayout runs the same check directly on mMenu
	 * when placing ad areas.
	 */
	private boolean mIsFreeSP;
	/**
	 * Read from menu_history_flg; forces preview off, selects the history layout, and skips
	 * tracking, analytics, point awards and next-menu leads.
	 */
	private boolean mIsHistory = false;
	private boolean mPreviewButtonOnFlg; // プレビューフラグ
	/**
	 * Copy of the preview flag taken in onCreate; the purchase listeners later set
	 * mPreviewButtonOnFlg false, but this copy still tells goResult and the person layout that the
	 * screen opened as a preview.
	 */
	private boolean mPreviewButtonOnFlgCache; // プレビューフラグ

	// 結果表示ページングボタン
	private Button mNextBtn;
	/**
	 * 1-based number of the body page currently shown.
	 */
	private int mNowPage;
	/**
	 * Number of body pages, written by setResultSubtitle; setLayout reads it only after calling
	 * that method, so the order of those calls matters.
	 */
	private int mPageCount;
	// 無料メニュー開放ボタン
	private Button mBtnFreeOpen;

	/**
	 * Hands activity results to handleActivityResult from the superclass, which covers the
	 * purchase flow started with request code 10001 in startOnBilling. Other results, such as the
	 * request code 2 used by goResult, are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.debuglog(this.getClass().getSimpleName(), "eki " + "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
		// Pass on the activity result to the helper for handling
        if (handleActivityResult(requestCode, resultCode, data)) {
            Functions.debuglog(this.getClass().getSimpleName(), "onActivityResult handled by IABUtil.");
        }
	}
	
	/**
	 * アクティビティ停止時
	 */
	@Override
	public void onStop() {
		// Clearing mRunning stops an in-progress text reveal so its thread stops posting updates
		// to a stopped screen.
		super.onStop();
		Functions.debuglog(this.getClass().getSimpleName(), "onStop");
		mRunning = false;
	}
	
	/**
	 * アクティビティ再開時
	 */
	@Override
	public void onResume() {
		// Runs after onCreate and on each return to this screen: finishes when the result JSON
		// could not be decoded, otherwise clears the tap guards so buttons work again after a
		// purchase flow or dialog left them set.
		super.onResume();
		Functions.debuglog(this.getClass().getSimpleName(), "onResume");
		if (mResultJsonValue == null) {
			// データが取得できなかった場合は終了
			finish();
		} else {
			buttonReset();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the handler that the catakoto worker thread posts through.
		super.onDestroy();
		Functions.debuglog(this.getClass().getSimpleName(), "onDestroy");
		if (mHandler != null) {
			mHandler = null;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs setup in a fixed order: intent extras, free-menu alarm, tracking, database, menu
		// data, analytics, person maps, display metrics, point update, then setLayout. Later steps
		// need fields set by earlier ones: tracking and the menu data read mResultJsonValue, and
		// setLayout needs mMenu, mPersonJsonAry and mDisplayMetrics. A failure while reading
		// extras or building the menu shows an alert and returns before setLayout.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		// インテントからデータ取得
		try {
			// Extras arrive as strings, so flags go through Boolean.parseBoolean: only "true", in
			// any letter case, gives true, and a missing extra gives false.
			mIsHistory = Boolean.parseBoolean(getIntent().getStringExtra("menu_history_flg"));
			// 履歴表示の場合はプレビューボタンはOFF
			if (mIsHistory) {
				mPreviewButtonOnFlg = false;
			} else {
				mPreviewButtonOnFlg = Boolean.parseBoolean(getIntent().getStringExtra("menu_preview_flg"));
			}
			mIsPointPay = Boolean.parseBoolean(getIntent().getStringExtra("menu_pay_point_flg"));
			mPreviewButtonOnFlgCache = mPreviewButtonOnFlg;
			mMenuID = getIntent().getStringExtra("menu_key");
			mResultData = getIntent().getStringExtra("menu_result_data");
			// A parse failure here is caught below, which shows an alert and finishes the
			// activity.
			mResultJsonValue = UranaiAPI.convertFromJson(mResultData);
			// 購入アイテムIDの設定
			if (getIntent().getStringExtra("free_direct_pay") != null && !getIntent().getStringExtra("free_direct_pay").equals("")) {
				Billing3ActivityView.mMarketItemID = 
					Functions.getMarketItemID(getIntent().getStringExtra("free_direct_pay"));
			}
			mPointCreated = getIntent().getStringExtra("point_created");
		} catch (Exception e) {
			String error_msg = "鑑定結果を表示できません。\n";
			Functions.debuglog(this.getClass().getSimpleName(), "Exception:" + e.getMessage());
			Functions.alertDialog(this, error_msg, null);
			finish();
			return;
		}
		
		PointSet = false;
		
		// 無料メニュー新着日付設定
		try {
			// Only for a menu that FreeMenuUtils reports as new: schedule the opening alarm if one
			// is wanted, then save the menu so later visits skip this block. Any exception here is
			// ignored so the result still shows.
			if (FreeMenuUtils.isNew(mContext, mMenuID)) {
				if (FreeMenuUtils.isAlarm(mContext, mMenuID)) {
			    	Calendar calendar = Calendar.getInstance();
					// The interval is added to System.currentTimeMillis, so it is in milliseconds;
					// an interval of 86,400,000 fires the alarm one day after this screen opens.
					calendar.setTimeInMillis(System.currentTimeMillis() + FreeMenuUtils.getOpenInterval(mMenuID));
					
				    // アラームの登録
					Intent intent = new Intent(this, AlarmReceiver.class);
					// Request code 0 with an equal Intent yields the same PendingIntent each time,
					// so AlarmManager.set replaces an earlier alarm of this kind instead of adding
					// another.
					PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
					AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
					alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
					FreeMenuUtils.saveAlarmFlg(mContext, true);
				}
				FreeMenuUtils.save(mContext, mMenuID);
			}
		} catch (Exception e) {// 例外は無視する
		}

		// トラッキング
		if (!mIsHistory) {
			try {
				if (mTrackingParams != null) {
					mTrackingParams.clear();
				}
				if (mTrackingParams != null) {
					// action is ichibu for a preview and pay otherwise; pay_preview defaults to
					// "0" when the caller sent no flag.
					if (mPreviewButtonOnFlg) {
						mTrackingParams.put("action", "ichibu");
					} else {
						mTrackingParams.put("action", "pay");
					}
					if (getIntent().getStringExtra("tracking_result_prev_flg") != null) {
						mTrackingParams.put("pay_preview", getIntent().getStringExtra("tracking_result_prev_flg"));
					} else {
						mTrackingParams.put("pay_preview", "0");
					}
					// request comes from the control section; if that lookup throws, the catch
					// below drops all tracking for this call.
					mTrackingParams.put("request", mResultJsonValue.get("control").get("request"));
					
					if (getIntent().getStringExtra("billing_order_id") != null) {
						mTrackingParams.put("transaction", getIntent().getStringExtra("billing_order_id"));
					}
					Functions.tracking(mContext, mTrackingParams);
				}
			} catch (Exception e) {// 例外は無視する
			}
		}

		// DB接続
		mDataBaseHelperApp = new DataBaseHelperApp(mContext);
		
		// メニューデータ作成
		try {
			// Every field is parsed from the menu section; a missing key or a non-numeric
			// CATEGORY_ID, PAY_PRICE or INPUT_LAYOUT_TYPE throws, and the dialog's OK then
			// finishes the activity.
			mMenu = new TableMenu();
			mMenu.setMenuId(mResultJsonValue.get("control").get("menu"));
			mMenu.setMenuTitle(mResultJsonValue.get("menu").get("MENU_TITLE"));
			mMenu.setMenuLead(mResultJsonValue.get("menu").get("MENU_LEAD"));
			mMenu.setCategoryId(Integer.parseInt(mResultJsonValue.get("menu").get("CATEGORY_ID")));
			mMenu.setPayPrice(Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE")));
			mMenu.setInputLayoutType(Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")));
			// 無料メニューチェック
			mIsFree = Functions.isFree(mMenu);
			mIsFreeSP = Functions.isMenuSP(mMenu);
			// mMenuID is replaced by the id from the control section, which wins over the menu_key
			// extra for all later checks.
			mMenuID = mMenu.getMenuId();
			Functions.debuglog(this.getClass().getSimpleName(), "mMenuID:" + mMenuID);
		} catch (Exception e) {
			String error_msg = "鑑定結果を表示できません。\nエラーが発生しました";
			Functions.debuglog(this.getClass().getSimpleName(), "Exception:" + e.getMessage());
			Functions.alertDialog(this, error_msg, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
					finish();
	    		}
	    	});
			return;
		}

		// Firebase Analytics
		if (!mIsHistory) {
			// Sends one select_content event per non-history view, tagged preview, free or pay in
			// that order of precedence.
			if (mPreviewButtonOnFlg) {
				// firebase
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle eventValues = new Bundle();
				eventValues.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_PREVIEW");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventValues);
			} else if (mIsFree) {
				// firebase
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle eventValues = new Bundle();
				eventValues.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_FREE");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventValues);
			} else {
				// firebase
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle eventValues = new Bundle();
				eventValues.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_PAY");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventValues);
			}
		}

		//--------------------------------
		// 鑑定結果からPersonのMapを取得
		//--------------------------------
		StringBuffer sb = new StringBuffer();
	    // Collects keys whose first six characters are person; keys shorter than six characters
	    // are skipped before substring is reached, so substring cannot throw.
	    for (Entry<String, Map<String, String>> e : mResultJsonValue.entrySet()) {
	    	if (e.getKey().length() >= 6) {
		    	// personのKeyのみ取得
		    	if (e.getKey().substring(0, 6).equals("person")) {
		    		Functions.debuglog(this.getClass().getSimpleName(), "getKey:" + e.getKey());
		    		sb.append(e.getKey());
		    		sb.append(",");
		    	}
	    	}
		}

		// 「person」もMapの順番はバラバラ取得なので並びかえる
	    String[] buff = sb.toString().split(",");
	    // Lexicographic sort, so person10 would sort before person2; only the exact keys person1
	    // and person2 are stored, in slots 0 and 1.
	    Arrays.sort(buff);
	    for (String b : buff) {
	    	Map<String, String> personJson = mResultJsonValue.get(b);
	    	if (b.equals("person1")) {
	    		mPersonJsonAry[0] = personJson;
	    	} else if (b.equals("person2")) {
	    		mPersonJsonAry[1] = personJson;
	    	}
	    }

		// 端末情報取得
		mDisplayMetrics = Functions.getDisplayMetrics(getWindowManager());

		// 幸せメーター
		DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
		// ポイント履歴が無い場合のみポイントを更新する
		if (!mPointCreated.equals("")) {
			// Points change only for a non-empty point_created key with no history yet. A point
			// purchase deducts PAY_PRICE and records the negative amount; a paid, non-preview,
			// non-history view awards points; a free menu other than free01 awards 10 points once
			// per menu id.
			if (dataBaseHelperPoint.getPointHistory(mPointCreated) == 0) {
				
				if (mIsPointPay) {
					// With a balance of 800 and PAY_PRICE 500 the balance becomes 300, and -500 is
					// recorded under mPointCreated.
					dataBaseHelperPoint.updatePoint(dataBaseHelperPoint.getPoint() - Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE")));
					dataBaseHelperPoint.updatePointHistory(Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE")) * -1, mPointCreated);
					
				} else if (!mIsHistory && !mPreviewButtonOnFlg) {
					int point = 0;
					int magnification = 1;
					
					// ポイントアップキャンペーン
					String campaign_message = "";
					// campaign_2 values 5, 6 and 7 multiply the award by 2, 3 and 5 and add a line
					// to the dialog; any other value leaves the multiplier at 1.
					switch (mResultJsonValue.get("control").get("campaign_2")) {
					case "5":
						magnification = 2;
						campaign_message = campaign_message + getString(R.string.point_get_campaign_pay).replace("--X--", "2") + "\n\n";
						break;
					case "6":
						magnification = 3;
						campaign_message = campaign_message + getString(R.string.point_get_campaign_pay).replace("--X--", "3") + "\n\n";
						break;
					case "7":
						magnification = 5;
						campaign_message = campaign_message + getString(R.string.point_get_campaign_pay).replace("--X--", "5") + "\n\n";
						break;
	
					default:
						break;
					}
					
					if (mIsFree) {
						// In this branch free01 earns nothing; other free menus earn 10 once,
						// tracked by the free menu table, and the campaign multiplier is not
						// applied.
						if (!mMenuID.equals("free01")) {
							DataBaseHelperFreeMenu dataBaseHelperFreeMenu = new DataBaseHelperFreeMenu(mContext);
							if (!dataBaseHelperFreeMenu.existFreeMenu(mMenuID)) {
								dataBaseHelperFreeMenu.insertFreeMenu(mMenuID);
								point = 10;
								dataBaseHelperPoint.updatePoint(dataBaseHelperPoint.getPoint() + point);
	
								// 幸せポイント獲得ダイアログ
								new AlertDialog.Builder(mContext)
									.setTitle(getString(R.string.point_get_pay_title))
									.setMessage(getString(R.string.point_get_pay_message).replace("--X--", String.valueOf(point)) + "\n\n" + campaign_message + getString(R.string.point_get_pay_description))
									.setPositiveButton("OK", null)
									.show();
							}
						}
					} else {
						// The division is integer and happens before the multiplier: PAY_PRICE 500
						// with campaign 6 gives 500/10*3 = 150 points, and 495 with no campaign
						// gives 49.
						point = (Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE")) / 10) * magnification;
						dataBaseHelperPoint.updatePoint(dataBaseHelperPoint.getPoint() + point);
						
						// Unlike the free branch, this award is written to history under
						// mPointCreated, which blocks a second award for the same key.
						dataBaseHelperPoint.updatePointHistory(point, mPointCreated);
	
						// 幸せポイント獲得ダイアログ
						new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.point_get_pay_title))
							.setMessage(getString(R.string.point_get_pay_message).replace("--X--", String.valueOf(point)) + "\n\n" + campaign_message + getString(R.string.point_get_pay_description))
							.setPositiveButton("OK", null)
							.show();
					}
				}
			}
		}
		
		setLayout();
	}
	
	/*
	 * 鑑定結果表示のレイアウト設定
	 */
	private void setLayout() {
		// Builds the whole result screen; it can run again from the skip button or the animation
		// schedule. Layout precedence is free, then preview, then history, then pay, so a free
		// menu uses result_free even when opened as a preview or from history. Areas are filled in
		// order person, common, then body sections, because paging needs mPageCount from
		// setResultSubtitle and scroll targets need the person area's position.
		if (mIsFree) {
			setContentView(R.layout.result_free);
		} else if (mPreviewButtonOnFlg) {
			setContentView(R.layout.result_preview);
		} else if (mIsHistory) {
			setContentView(R.layout.result_history);
		} else {
			setContentView(R.layout.result_pay);
		}

		// Only in preview, campaign_2 values 5, 6 and 7 show 2, 3 and 5 as the multiplier; any
		// other value hides the campaign area.
		if (mPreviewButtonOnFlg) {
			TextView txt_campign = (TextView) findViewById(R.id.txt_campaign);
			LinearLayout campaign_area = (LinearLayout) findViewById(R.id.campaign_area);
			String campaign_text = "";
			boolean campaign_flg = false;
			// ポイントアップキャンペーン
			switch (mResultJsonValue.get("control").get("campaign_2")) {
			case "5":
				campaign_flg = true;
				campaign_text = "2";
				break;
			case "6":
				campaign_flg = true;
				campaign_text = "3";
				break;
			case "7":
				campaign_flg = true;
				campaign_text = "5";
				break;

			default:
				break;
			}
			
			if (campaign_flg) {
				txt_campign.setText(campaign_text);
			} else {
				campaign_area.setVisibility(View.GONE);
			}
		}

		// スクロールビュー取得
		mScroll = (ExScrollView) findViewById(R.id.scroll_main);
		
		// Allocated before setResultPerson registers the listener that writes into it.
		mPersonAreaLocation = new int[2];
		mSubtitleAnimationAreaLocation = new int[2];
		
		Functions.debuglog(this.getClass().getSimpleName(), "setLayout");
		// ユーザ情報の設定
		setResultPerson();
		// 共通項目の設定
		setCommon();
		// 鑑定結果明細
		if (mPreviewButtonOnFlg) {
			setPreviewSubtitle();
		} else if (mIsHistory) {
			// History shows page 1 of the body sections, with paging buttons only when there is
			// more than one page; with a single page the end area shows at once.
			mNowPage = 1;
			mBtnPageOnFlg = true;
			setResultSubtitle(mNowPage);
			LinearLayout end_area = (LinearLayout) findViewById(R.id.end_area);
			if (mPageCount != 1) {
				FrameLayout page_btn_area = (FrameLayout) findViewById(R.id.page_btn_area);
				LinearLayout area = (LinearLayout) findViewById(R.id.person_area);
				Button btn_prev = (Button) findViewById(R.id.btn_prev);
				Button btn_next = (Button) findViewById(R.id.btn_next);
				TextView txt_page_count = (TextView) findViewById(R.id.txt_page_count);
				page_btn_area.setVisibility(View.VISIBLE);
				// The label reads current/total, for example 1/3.
				txt_page_count.setText(mNowPage + "/" + mPageCount);
				btn_prev.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ボタン連打回避
						mBtnPageOnFlg = true;
						
						// ページ更新
						mNowPage--;
						// 鑑定結果明細
						setResultSubtitle(mNowPage);
						// After stepping back, page 1 hides Previous, and any page below the last
						// brings Next back and hides the end area with INVISIBLE, which keeps its
						// space. With 3 pages, going back from page 2 to 1 hides Previous and
						// shows Next.
						if (mNowPage == 1) {
							btn_prev.setVisibility(View.INVISIBLE);
							btn_prev.setEnabled(false);
						}
						if (mNowPage < mPageCount) {
							btn_next.setVisibility(View.VISIBLE);
							btn_next.setEnabled(true);
							end_area.setVisibility(View.INVISIBLE);
						}
						// ページ更新
						txt_page_count.setText(mNowPage + "/" + mPageCount);
						// 鑑定結果までスクロール
						mScroll.setScrollY(area.getHeight() + mPersonAreaLocation[1]);
					}
				});
				btn_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ボタン連打回避
						mBtnPageOnFlg = true;
						
						// ページ更新
						mNowPage++;
						// 鑑定結果明細
						setResultSubtitle(mNowPage);
						// Reaching the last page hides Next and reveals the end area, and any page
						// other than 1 re-enables Previous. The scroll that follows moves to the
						// person area's height plus its recorded Y, the top of the body sections.
						if (mNowPage == mPageCount) {
							btn_next.setVisibility(View.INVISIBLE);
							btn_next.setEnabled(false);
							end_area.setVisibility(View.VISIBLE);
						}
						if (mNowPage != 1) {
							btn_prev.setVisibility(View.VISIBLE);
							btn_prev.setEnabled(true);
						}
						// ページ更新
						txt_page_count.setText(mNowPage + "/" + mPageCount);
						// 鑑定結果までスクロール
						mScroll.setScrollY(area.getHeight() + mPersonAreaLocation[1]);
					}
				});
			} else {
				end_area.setVisibility(View.VISIBLE);
			}
		} else {
			// Pay and free layouts: next-menu leads fill preview_area before page 1 of the bodies
			// is drawn, and the end and preview areas appear only on the last page, or at once
			// when there is a single page.
			mBtnPageOnFlg = true;
			mNowPage = 1;
			
			setResultPreviewSubtitle();
			
			setResultSubtitle(mNowPage);
			FrameLayout page_btn_area = (FrameLayout) findViewById(R.id.page_btn_area);
			LinearLayout area = (LinearLayout) findViewById(R.id.person_area);
			LinearLayout end_area = (LinearLayout) findViewById(R.id.end_area);
			LinearLayout preview_area = (LinearLayout) findViewById(R.id.preview_area);
			Button btn_prev = (Button) findViewById(R.id.btn_prev);
			Button btn_next = (Button) findViewById(R.id.btn_next);
			TextView txt_page_count = (TextView) findViewById(R.id.txt_page_count);
			// With one page, which free menus always get because setResultSubtitle sets mPageCount
			// to 1 for them, no paging buttons are wired.
			if (mPageCount != 1) {
				page_btn_area.setVisibility(View.VISIBLE);
				txt_page_count.setText(mNowPage + "/" + mPageCount);
				btn_prev.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ボタン連打回避
						mBtnPageOnFlg = true;
						
						// ページ更新
						mNowPage--;
						// 鑑定結果明細
						setResultSubtitle(mNowPage);
						// Stepping back hides the end and preview areas with GONE, unlike the
						// history branch, which uses INVISIBLE and keeps their space.
						if (mNowPage == 1) {
							btn_prev.setVisibility(View.INVISIBLE);
							btn_prev.setEnabled(false);
						}
						if (mNowPage < mPageCount) {
							btn_next.setVisibility(View.VISIBLE);
							btn_next.setEnabled(true);
							end_area.setVisibility(View.GONE);
							preview_area.setVisibility(View.GONE);
						}
						// ページ更新
						txt_page_count.setText(mNowPage + "/" + mPageCount);
						// 鑑定結果までスクロール
						mScroll.setScrollY(area.getHeight() + mPersonAreaLocation[1]);
					}
				});
				btn_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ボタン連打回避
						mBtnPageOnFlg = true;
						
						// ページ更新
						mNowPage++;
						// 鑑定結果明細
						setResultSubtitle(mNowPage);
						// On the last page the end area and the next-menu leads in preview_area
						// appear.
						if (mNowPage == mPageCount) {
							btn_next.setVisibility(View.INVISIBLE);
							btn_next.setEnabled(false);
							end_area.setVisibility(View.VISIBLE);
							preview_area.setVisibility(View.VISIBLE);
						}
						if (mNowPage != 1) {
							btn_prev.setVisibility(View.VISIBLE);
							btn_prev.setEnabled(true);
						}
						// ページ更新
						txt_page_count.setText(mNowPage + "/" + mPageCount);
		        		// 鑑定結果までスクロール
						mScroll.setScrollY(area.getHeight() + mPersonAreaLocation[1]);
					}
				});
			} else {
				end_area.setVisibility(View.VISIBLE);
				preview_area.setVisibility(View.VISIBLE);
			}
			
			// The NEXT_MENU banner list is built only while mLayoutFreeNextBanner is null.
			if (mLayoutFreeNextBanner == null) {
				LinearLayout bannerArea = (LinearLayout) findViewById(R.id.next_banner_area);
				bannerArea.removeAllViews();
				setResultBanner(bannerArea);
			} else {
				// 無料メニューの次表示バナーが既にあるときは何もしない
				Functions.debuglog("resulrView ", "setResultBanner() skip");
			}

			// 鑑定結果のバナー表示
			BannerManager bannerManager = new BannerManager(mContext, new Handler(), (LinearLayout) findViewById(R.id.banner_bottom));
			bannerManager.setBanner(Global.BANNER_TAG_RESULT_BOTTOM);
			// SPメニューの場合は広告エリアを表示
			if (Functions.isMenuSP(mMenu)) {
				if (mMenuID.equals("free10")) {
					LinearLayout adArea = (LinearLayout) findViewById(R.id.ad_area_1);
					if (adArea != null) {
						adArea.removeAllViews();
						View v = setFreeADLayout();
						if (v != null) {
							adArea.addView(v);
						}
					}
				} else {
					LinearLayout adArea = (LinearLayout) findViewById(R.id.ad_area_2);
					if (adArea != null) {
						adArea.removeAllViews();
						View v = setFreeADLayout();
						if (v != null) {
							adArea.addView(v);
						}
					}
				}
				if (!mMenuID.equals("free10")) {
					LinearLayout adArea = (LinearLayout) findViewById(R.id.ad_area_2);
					if (adArea != null) {
						adArea.removeAllViews();
						View v = setFreeADLayout2();
						if (v != null) {
							adArea.addView(v);
						}
					}
				}
			}
		}
		
		// ボタンの制御リセット
		buttonReset();
	}

	/*
	 * 共通項目の設定
	 */
	private void setCommon() {
		// Fills the parts shared by all four layouts: title, buttons, message, next-menu lead and
		// footer text. The title background is a drawable named from the category, so category 5
		// gives title5_off_2x; getIdentifier returns 0 when no such drawable exists, and
		// setBackgroundResource(0) then leaves no background.
		int resId = mContext.getResources().getIdentifier("title" + mMenu.getCategoryId() + "_off_2x", "drawable", mContext.getPackageName());
		if (resId != 0){
			Functions.debuglog(this.getClass().getSimpleName(), "resId : "+resId);
		}
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title);
		titleLayout.setBackgroundResource(resId);

		TextView textMenu = (TextView) findViewById(R.id.menu_title);
		textMenu.setText(mMenu.getMenuTitle());

		// Preview layouts carry their own buy buttons, wired to the same listeners that the person
		// and body preview views receive.
		if (mPreviewButtonOnFlg) {
			Button btnPreviewPay = (Button) findViewById(R.id.button_pay2);
			btnPreviewPay.setOnClickListener(onClickPreviewPay);
			TextView textPrice = (TextView) findViewById(R.id.text_price2);
			textPrice.setText(Functions.getPriceText(Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE"))));

			Button btnPayPoint = (Button) findViewById(R.id.button_point_pay);
			btnPayPoint.setOnClickListener(onClickPreviewPayPoint);
		}

		// メニューボタン
		Button btnBackMenu = (Button) findViewById(R.id.button_back_menu);
		btnBackMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), MenuListView.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing menu list instance and closes the
				// activities above it; finish then closes this one too.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// トップへボタン
		Button btnBackTop = (Button) findViewById(R.id.button_back_top);
		btnBackTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 前のアクティビティを破棄
				Intent intent = new Intent(getApplicationContext(), MainView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// 鑑定結果メッセージ
		TextView etv = (TextView) findViewById(R.id.ex_result_message);
		// Null-checked because the chosen layout may not contain this view.
		if (etv != null) {
			etv.setText(Functions.SetTextHTMLColor(mResultJsonValue.get("message").get("MSG")));
		}

		// 次鑑定案内文
		if (!mIsHistory && !mPreviewButtonOnFlg) {
			TextView tv = (TextView) findViewById(R.id.text_next_menu_lead);
			// free01 renders the lead through TextReplaceBitmap with the bokashi_txt_2x image and
			// tagRePlace; other menus render it as colored HTML. An empty NEXT_MENU_LEAD leaves
			// the view unchanged.
			if (mMenuID.equals("free01")) {// 無料鑑定メニュー１
				if (tv != null && !mResultJsonValue.get("menu").get("NEXT_MENU_LEAD").equals("")) {
					Functions.TextReplaceBitmap(mContext,
							tv,
							BitmapFactory.decodeResource(getResources(), R.drawable.bokashi_txt_2x),
							Functions.tagRePlace(mResultJsonValue.get("menu").get("NEXT_MENU_LEAD"))
							);
				}
			} else {
				if (tv != null && !mResultJsonValue.get("menu").get("NEXT_MENU_LEAD").equals("")) {
					tv.setText(
							Functions.SetTextHTMLColor(mResultJsonValue.get("menu").get("NEXT_MENU_LEAD"))
					);
				}
			}
		}
		
		// 無料エリアでまた鑑定受ける場合の制御
		if (mIsFree && mMenu.getCategoryId() != AppConst.GenteiCategoryID
				&& mMenu.getCategoryId() != AppConst.ReviewCategoryID
				&& mMenu.getCategoryId() != AppConst.TwitterCategoryID) {
				
			// Replacing the listener set above makes the back button of free menus, outside the
			// three excluded categories, open the free menu list instead.
			Button btnBackSubMenu = (Button) findViewById(R.id.button_back_menu);
			btnBackSubMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
		
		// 終了テキスト
		if (!mPreviewButtonOnFlg && !mIsFree) {
			((TextView) findViewById(R.id.text_owari)).setText("鑑定は以上となります。");
		} else {
			// Preview and free screens hide the ending text, and categories 101 to 110 also hide
			// the footer here.
			TextView tv = (TextView) findViewById(R.id.text_owari);
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}

			if (mMenu.getCategoryId() >= 101 && mMenu.getCategoryId() <= 110) {
				// このカテゴリではFooterを出さない
				LinearLayout ll = (LinearLayout) findViewById(R.id.layout_next_text);
				if (ll != null) {
					ll.setVisibility(View.GONE);
				}
			}
		}
		
		// Hides the footer for categories 101 to 112 in every layout, so 111 and 112 lose it even
		// on pay screens.
		if (mMenu.getCategoryId() >= 101 && mMenu.getCategoryId() <= 112) {
			// このカテゴリではFooterを出さない
			LinearLayout ll = (LinearLayout) findViewById(R.id.layout_next_text);
			if (ll != null) {
				ll.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 鑑定結果の中身を設定
	 * (最初にタイトルとユーザ情報を表示)
	 */
	private void setResultPerson() {
		// Rebuilds the person area from the person1 and person2 sections and refreshes
		// mPersonJsonAry. INPUT_LAYOUT_TYPE 2 selects the two-person view and any other value the
		// single-person one; both receive the preview snapshot and the preview pay listeners.
		// After layout, the area's screen position is stored for scrolling.
		LinearLayout personArea = (LinearLayout) findViewById(R.id.person_area);
		personArea.removeAllViews();
		
		StringBuffer sb = new StringBuffer();
	    for (Entry<String, Map<String, String>> e : mResultJsonValue.entrySet()) {
	    	if (e.getKey().length() >= 6) {
		    	// personのKeyのみ取得
		    	if (e.getKey().substring(0, 6).equals("person")) {
		    		Functions.debuglog(this.getClass().getSimpleName(), "getKey:" + e.getKey());
		    		sb.append(e.getKey());
		    		sb.append(",");
		    	}
	    	}
		}
	    // Local array passed to the layout helpers, filled the same way as mPersonJsonAry.
	    Map[] personJsonAry = new Map[2];

		// 「person」もMapの順番はバラバラ取得なので並びかえる
	    String[] buff = sb.toString().split(",");
	    Arrays.sort(buff);
	    for (String b : buff) {
	    	Functions.debuglog(this.getClass().getSimpleName(), "sort:" + b);
	    	Map<String, String> personJson = mResultJsonValue.get(b);
	    	if (b.equals("person1")) {
	    		personJsonAry[0] = personJson;
	    		mPersonJsonAry[0] = personJson;
	    	} else if (b.equals("person2")) {
	    		personJsonAry[1] = personJson;
	    		mPersonJsonAry[1] = personJson;
	    	}
	    	Functions.debuglog(this.getClass().getSimpleName(), "mDisplayMetrics.density:" + mDisplayMetrics.density);
		}
		
		View v;
		if (Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")) == 2) {
			v = ResultPersonLayoutUtils.getPerson2Layout(
					this,
					mMenuID,
					mResultData,
					personJsonAry,
					Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")),
					mDisplayMetrics.density,
					mPreviewButtonOnFlgCache,
					mMenu.getPayPrice(),
					onClickPreviewPay,
					onClickPreviewPayPoint
					);
		} else {
			v = ResultPersonLayoutUtils.getPerson1Layout(
					this,
					mMenuID,
					mResultData,
					personJsonAry,
					Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")),
					mDisplayMetrics.density,
					mPreviewButtonOnFlgCache,
					mMenu.getPayPrice(),
					onClickPreviewPay,
					onClickPreviewPayPoint
					);
		}

		if (v != null) {
			personArea.addView(v);
		}

		personArea.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs after the next layout pass, when the area has a position; the Y value is
				// handed to the scroll view and reused by the paging buttons.
				personArea.getLocationOnScreen(mPersonAreaLocation);
				//作ったViewがこのactivityの上からどれだけ離れているかが分かる
				mScroll.setScrollPerson(mPersonAreaLocation[1]);
				//グローバルイベントリスナーを解除。リスナーがいつまでも残らないように
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// The listener removes itself after its first call;
					// removeOnGlobalLayoutListener exists from API 16, so older versions use the
					// deprecated name.
					personArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					personArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
			
		});
		// Ends any running text reveal.
		mRunning = false;
	}
	
	/*
	 *  鑑定結果の明細の中身を設定
	 */
	private void setResultSubtitle(int page_num) {
		// Draws one page of body sections into subtitle_area and sets mPageCount. bodyN keys are
		// collected, their numbers sorted numerically so body10 follows body9, and LAYOUT_TYPE
		// picks a ResultLayoutUtils builder; types with no case here, such as 21 and 22, add
		// nothing.
		LinearLayout subtitleArea = (LinearLayout) findViewById(R.id.subtitle_area);
		subtitleArea.removeAllViews();

		StringBuffer sb = new StringBuffer();
	    for (Entry<String, Map<String, String>> e : mResultJsonValue.entrySet()) {
	    	// bodyのKeyのみ取得
	    	if (e.getKey().substring(0, 4).equals("body")) {
	    		Functions.debuglog(this.getClass().getSimpleName(), "getKey:" + e.getKey());
	    		sb.append(e.getKey()); // body1
	    		sb.append(",");
	    	}
		}

	    // 「body」のKeyがバラバラ取得なので並びかえる
	    String[] buff = sb.toString().split(",");
	    int[] buffInt = new int[buff.length];
	    for (int i = 0; i < buff.length; i++) {
	    	// Strips the prefix and parses the rest, so body12 gives 12.
	    	buffInt[i] = Integer.parseInt(buff[i].replace("body", ""));
	    }
	    Arrays.sort(buffInt);
		
	    // ページ数から除外する項目を数える
	    int p_cnt = 0;
	    // Type 21 sections are next-menu leads drawn by setResultPreviewSubtitle, so they are
	    // counted to leave them out of the page total.
	    for (int n : buffInt) {
	    	int layoutType = Integer.parseInt(mResultJsonValue.get("body" + String.valueOf(n)).get("LAYOUT_TYPE"));
	    	switch (layoutType) {
			case 21:
				p_cnt++;
				break;
				
			default:
				break;
			}	    	
	    }
	    
		View v;
		
		// 1ページに何項目表示するか
		int setting_count = PreferenceUtils.getInt(mContext, "result_page_count");
		// Pages = ceil((sections - (type-21 count + 1)) / per page). With 8 body sections, one of
		// type 21, and 3 per page, this gives ceil(6/3) = 2.
		mPageCount = (int) Math.ceil((double) (buffInt.length - (p_cnt + 1)) / setting_count);

		// 中身を表示
		if (!mIsFree) { // 有料かプレビュー
		
			// Page p starts at body number p*count - (count - 1) and returns at p*count + 1, so
			// with 3 per page, page 1 draws body1 to body3 and page 2 body4 to body6. n is used as
			// the body number itself, so bodies must be numbered from 1 without gaps, and n stays
			// below the number of sections.
			for (int n = (page_num * setting_count) - (setting_count - 1); n < buffInt.length; n++) {
				if (n == (page_num * setting_count) + 1) {
					mBtnPageOnFlg = false;
					return;
				}
				String b = "body" + String.valueOf(n);
				Functions.debuglog(this.getClass().getSimpleName(), "sort:" + b);
				Functions.debuglog(this.getClass().getSimpleName(), mResultJsonValue.get(b).get("SUBTITLE"));
				int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
				Functions.debuglog(this.getClass().getSimpleName(), "layoutType:" + layoutType);
				switch (layoutType) {
				case 3:
				case 4:
				case 5:
					v = ResultLayoutUtils.getLayoutTypeNormal(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
					break;
					
				case 23:
					v = ResultLayoutUtils.getLayoutType23(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 24:
					v = ResultLayoutUtils.getLayoutType24(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 25:
					v = ResultLayoutUtils.getLayoutType25(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 26:
					v = ResultLayoutUtils.getLayoutType26(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 27:
					v = ResultLayoutUtils.getLayoutType27(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 28:
					v = ResultLayoutUtils.getLayoutType28(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3, mMenuID, mResultJsonValue.get("person1"), mResultJsonValue.get("person2"));
					subtitleArea.addView(v);
					break;
					
				default:
					break;
				}
				
				mBtnPageOnFlg = false;
			}
		} else { // 無料の場合
			// Free menus show every section on a single page.
			mPageCount = 1;
			for (int n : buffInt) {
				String b = "body" + String.valueOf(n);
				Functions.debuglog(this.getClass().getSimpleName(), "sort:" + b);
				Functions.debuglog(this.getClass().getSimpleName(), mResultJsonValue.get(b).get("SUBTITLE"));
				int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
				Functions.debuglog(this.getClass().getSimpleName(), "layoutType:" + layoutType);
				switch (layoutType) {
				case 3:
				case 4:
				case 5:
					v = ResultLayoutUtils.getLayoutTypeNormal(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
					break;
					
				case 23:
					v = ResultLayoutUtils.getLayoutType23(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 24:
					v = ResultLayoutUtils.getLayoutType24(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 25:
					v = ResultLayoutUtils.getLayoutType25(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 26:
					v = ResultLayoutUtils.getLayoutType26(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 27:
					v = ResultLayoutUtils.getLayoutType27(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), mResultJsonValue.get("person1"), mResultJsonValue.get("person2"), 3);
					subtitleArea.addView(v);
					break;
					
				case 28:
					v = ResultLayoutUtils.getLayoutType28(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3, mMenuID, mResultJsonValue.get("person1"), mResultJsonValue.get("person2"));
					subtitleArea.addView(v);
					break;
					
				default:
					break;
				}
				
				mBtnPageOnFlg = false;
			}
		}
	}
	
	/*
	 *  鑑定結果の次メニュー案内を設定
	 */
	private void setResultPreviewSubtitle() {
		// Fills preview_area with next-menu leads from body sections of type 21 and 22, in
		// body-number order. Leads appear only on non-preview, non-history screens and only when
		// the local database holds a menu with the same MENU_ID; any failure while looking one up
		// skips that section. The id of the last lead added is kept in mNextMenuLeadID.
		LinearLayout previewArea = (LinearLayout) findViewById(R.id.preview_area);
		if (previewArea != null) {
			previewArea.removeAllViews();
		}

		StringBuffer sb = new StringBuffer();
	    for (Entry<String, Map<String, String>> e : mResultJsonValue.entrySet()) {
	    	// bodyのKeyのみ取得
	    	if (e.getKey().substring(0, 4).equals("body")) {
	    		Functions.debuglog(this.getClass().getSimpleName(), "getKey:" + e.getKey());
	    		sb.append(e.getKey()); // body1
	    		sb.append(",");
	    	}
		}

	    // 「body」のKeyがバラバラ取得なので並びかえる
	    String[] buff = sb.toString().split(",");
	    int[] buffInt = new int[buff.length];
	    for (int i = 0; i < buff.length; i++) {
	    	buffInt[i] = Integer.parseInt(buff[i].replace("body", ""));
	    }
	    Arrays.sort(buffInt);
		
	    // 中身を表示
		for (int n : buffInt) {
			String b = "body" + String.valueOf(n);
			Functions.debuglog(this.getClass().getSimpleName(), "sort:" + b);
			Functions.debuglog(this.getClass().getSimpleName(), mResultJsonValue.get(b).get("SUBTITLE"));
			int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
			Functions.debuglog(this.getClass().getSimpleName(), "layoutType:" + layoutType);
			
			View v;
			switch (layoutType) {
			case 21:
				if (!mPreviewButtonOnFlg && !mIsHistory) {
					try{
						TableMenu menu = mDataBaseHelperApp.getMenu(mResultJsonValue.get(b).get("MENU_ID"));
						// The id comparison skips leads whose menu the database does not return
						// under the same id.
						if (menu.getMenuId().equals(mResultJsonValue.get(b).get("MENU_ID"))){
							mNextMenuLeadID = mResultJsonValue.get(b).get("MENU_ID");
							v = ResultLayoutUtils.getLayoutType21(this, mResultJsonValue.get(b), Global.REQUEST_RESULTVIEW, mMenuID, menu);
							previewArea.addView(v);
						}
					}catch (Exception e){}
				}
				break;

			case 22:
				if (!mPreviewButtonOnFlg && !mIsHistory) {
					try{
						TableMenu menu = mDataBaseHelperApp.getMenu(mResultJsonValue.get(b).get("MENU_ID"));
						if (menu.getMenuId().equals(mResultJsonValue.get(b).get("MENU_ID"))){
							mNextMenuLeadID = mResultJsonValue.get(b).get("MENU_ID");
							v = ResultLayoutUtils.getLayoutType22(this, mResultJsonValue.get(b), Global.REQUEST_RESULTVIEW, mMenuID, menu);
							previewArea.addView(v);
						}
					}catch (Exception e){}
				}
				break;

			default:
				break;
			}
		}
	}

	/*
	 *  鑑定結果プレビューの中身を設定
	 */
	private void setPreviewSubtitle() {
		// Draws every body section in preview form on one page, with buy buttons wired to the
		// preview pay listeners. A builder may return null, which adds nothing; type 28 also
		// receives both person sections.
		LinearLayout subtitleArea = (LinearLayout) findViewById(R.id.subtitle_area);
		subtitleArea.removeAllViews();

		StringBuffer sb = new StringBuffer();
	    for (Entry<String, Map<String, String>> e : mResultJsonValue.entrySet()) {
	    	// bodyのKeyのみ取得
	    	if (e.getKey().substring(0, 4).equals("body")) {
	    		sb.append(e.getKey()); // body1
	    		sb.append(",");
	    	}
		}
	    Functions.debuglog("resultView ", "sb:" + sb.toString());

	    // 「body」のKeyがバラバラ取得なので並びかえる
	    String[] buff = sb.toString().split(",");
	    int[] buffInt = new int[buff.length];
	    for (int i = 0; i < buff.length; i++) {
	    	buffInt[i] = Integer.parseInt(buff[i].replace("body", ""));
	    }
	    Arrays.sort(buffInt);
		
	    // 中身を表示
		for (int n : buffInt) {
			String b = "body" + String.valueOf(n);
			
			int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
			Functions.debuglog("AA", "result layout " + layoutType);
			View v;
			switch (layoutType) {
			case 3:
			case 4:
			case 5:
				v = ResultLayoutUtils.getPreviewLayoutTypeNormal(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
				);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 23:
				v = ResultLayoutUtils.getPreviewLayoutType23(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 24:
				v = ResultLayoutUtils.getPreviewLayoutType24(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 25:
				v = ResultLayoutUtils.getPreviewLayoutType25(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 26:
				v = ResultLayoutUtils.getPreviewLayoutType26(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 27:
				v = ResultLayoutUtils.getPreviewLayoutType27(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			case 28:
				v = ResultLayoutUtils.getPreviewLayoutType28(
						this,
						mResultJsonValue.get("menu"),
						mResultJsonValue.get(b),
						mResultJsonValue.get("person1"),
						mResultJsonValue.get("person2"),
						3,
						onClickPreviewPay,
						onClickPreviewPayPoint
						);
				if (v != null) {
					subtitleArea.addView(v);
				}
				break;
				
			default:
				break;
			}
			
		}
	}
	
	/*
	 * 結果バナーを表示
	 * 引数：bannerArea 表示エリア
	 */
	private void setResultBanner(LinearLayout bannerArea) {
		// Adds a menu row for each comma-separated id in NEXT_MENU that the local database returns
		// under the same id, in list order; ids it does not know are skipped.
		Functions.debuglog("resulrView ", "setResultBanner() start");
		
		// 鑑定結果末尾の他鑑定バナーはJSONのNEXT_MENUで制御
		String[] banner = mResultJsonValue.get("menu").get("NEXT_MENU").split(",");
		int num = 0;
	    for (String menu_id: banner) {
	    	TableMenu menu = mDataBaseHelperApp.getMenu(menu_id);
			Functions.debuglog("resulrView ", "setResultBanner() check menuID:" + menu_id);
			if (menu.getMenuId() != null && menu.getMenuId().equals(menu_id)) {
				View v = LayoutUtils.getRowMenuView(this, menu, Global.REQUEST_RESULTVIEW);
				if (v != null) {
					bannerArea.addView(v);
					num++;
				}
			}
		}
	}
	
	//-------------------------------------------
	//  リスナー
	//-------------------------------------------
	/** 鑑定結果プレビューから購入 */
	private View.OnClickListener onClickPreviewPay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buy button on preview screens. Clearing mPreviewButtonOnFlg makes goResult launch
			// the full result, and mButtonOnFlg blocks repeated taps until buttonReset. A purchase
			// kept by successOnBillingReConsume is consumed instead of starting a new purchase
			// flow.
			if (!mButtonOnFlg) {
				mPreviewButtonOnFlg = false;
				mButtonOnFlg = true;
				if (mReConsumePurchase != null) {
					Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
					reConsume(mReConsumePurchase);
					mReConsumePurchase = null;
				} else {
					Functions.debuglog("", "onClickPreviewPay startOnBilling");
					startOnBilling();
				}
			}
		}
	};

	/** 鑑定結果プレビューからポイントで購入 */
	private View.OnClickListener onClickPreviewPayPoint = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buys with points: a balance below PAY_PRICE shows a shortage dialog and re-enables
			// the button; otherwise a confirmation dialog offers purchase or cancel, and cancel
			// re-enables the button. With price 300 and balance 250, the shortage dialog fills in
			// 300 and 250.
			if (!mButtonOnFlg) {
				mPreviewButtonOnFlg = false;
				mButtonOnFlg = true;
				
				DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
				int point = dataBaseHelperPoint.getPoint();
				if (point < mMenu.getPayPrice()) {
					new AlertDialog.Builder(mContext)
					.setTitle("ポイントが不足しています")
					.setCancelable(false)
					.setMessage(getString(R.string.point_not_enough).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--Y--", String.valueOf(point)))
					.setPositiveButton("OK", null)
					.show();
					mButtonOnFlg = false;
				} else {
					new AlertDialog.Builder(mContext)
					.setTitle("購入確認")
					.setCancelable(false)
					.setMessage(getString(R.string.point_pay).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--menu--", mMenu.getMenuTitle()).replace("--Y--", String.valueOf(point)))
					.setPositiveButton("ポイントで購入", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					        // オーダーID発行
					        mIsPointPay = true;
					        // The order code is the current time as yyyyMMddHHmmss; the payment
					        // and its result are saved with status 0 under this code and an mkb_
					        // code built from epoch milliseconds. mIsPointPay set true makes
					        // goResult tell the new screen to deduct points.
					        SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
							String dmyOrder = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());

					        // DB登録
							DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
							SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							String str_date = sdf_date.format(System.currentTimeMillis());
							String code = String.valueOf(System.currentTimeMillis());
							String mkb_code = "mkb_" + code;
							Payment payment = new Payment();
							payment.setCode(dmyOrder);
							payment.setMkbCode(mkb_code);
							payment.setPayTime(str_date);
							payment.setMenuId(mMenu.getMenuId());
							payment.setMenuTitle(mMenu.getMenuTitle());
							payment.setPayPrice(mMenu.getPayPrice());
							payment.setStatus("0");
							dataBaseHelperPayment.insertPayment(payment);
							PaymentResult paymentResult = new PaymentResult();
							paymentResult.setCode(dmyOrder);
							paymentResult.setMkbCode(mkb_code);
							paymentResult.setStatus("0");
							paymentResult.setResultData(mResultData);
							dataBaseHelperPayment.insertPaymentResult(paymentResult);
							dataBaseHelperPayment.close();
					        
					        // 結果表示
					    	goResult(dmyOrder);			            
						}

					})
					.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mButtonOnFlg = false;
						}
					})
					.show();
				}
			}
		}
	};

	//-------------------------------------------
	//  メソッド
	//-------------------------------------------
	/**
	 * ワンクールのアニメーション
	 */
	private boolean animationScheduleTable() {
		Functions.debuglog("resulrFreeView ", "animationTime:" + mAnimationCounter);
		// Called on each repeat of the counter animation; raises the counter and runs a step at
		// counts 1 (text reveal), 10 (bubble and teacher fade out), 12 (soul numbers fade in, the
		// second only for input layout 2), 16 (effect fade-in) and 18 (setLayout). It returns true
		// on every path, so the caller keeps the animation going.
		if (mAnimationCounter == Integer.MAX_VALUE) {
			mAnimationCounter = 0;
		} else {
			mAnimationCounter++;
		}
		switch(mAnimationCounter) {
		case 1:
			// カタコト
			ExTextView ext = (ExTextView) findViewById(R.id.ex_message);
			mRunning = true;

			// Only the text before the first slash is revealed; when MSG holds only slashes, split
			// returns an empty array and the whole string is used.
			String[] msgParts = mResultJsonValue.get("message").get("MSG").split("/");
			String msg;
			if (msgParts.length > 0) {
				msg = msgParts[0];
			} else {
				msg = mResultJsonValue.get("message").get("MSG");
			}
			catakoto(ext, msg);
			break;
			
		case 10:
			// 吹き出しフェードアウト
			Animation animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
			LinearLayout layoutFukidashi = (LinearLayout) findViewById(R.id.layout_fukidashi);
			layoutFukidashi.startAnimation(animFadeOut);
			
			ImageView iv = (ImageView) findViewById(R.id.image_sensei1);
			iv.startAnimation(animFadeOut);
			
			break;
			
		case 12:
			// ソウルNOフェードイン
			Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			FrameLayout layoutSoul1 = (FrameLayout) findViewById(R.id.layout_soul1);
			layoutSoul1.startAnimation(animFadeIn);

			if (mMenu.getInputLayoutType() == 2) {
				FrameLayout layoutSoul2 = (FrameLayout) findViewById(R.id.layout_soul2);
				layoutSoul2.startAnimation(animFadeIn);
			}
			
			break;
			
		case 16:
			// キラキラ画像フェードイン
			Animation animFadeIn2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			LinearLayout layoutEfect = (LinearLayout) findViewById(R.id.layout_efect);
			layoutEfect.startAnimation(animFadeIn2);
			
			break;
			
		case 18:
			// 結果レイアウトを表示
			setLayout();
			break;
			
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	private void setAnimationLayout() {
		// Shows the animated intro for paid results and starts the counter animation that drives
		// animationScheduleTable. Skip jumps straight to setLayout once and also sets
		// mButtonOnFlg. Soul images are named soul_ plus the person's SOUL_NUM, so SOUL_NUM 7
		// gives soul_7_2x; the second image is set only for input layout 2.
		mAnimationCounter = 0;
		setContentView(R.layout.result_animation_1);
		
		LinearLayout layoutEfect = (LinearLayout) findViewById(R.id.layout_efect);
		layoutEfect.setVisibility(View.INVISIBLE);
		
		mSkipButtonOnFlg = false;
		Button btnSkip = (Button) findViewById(R.id.button_skip);
		btnSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mSkipButtonOnFlg) {
					mSkipButtonOnFlg = true;
					mButtonOnFlg = true;
					setLayout();
				}
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.image_sensei1);
		int resId = getResources().getIdentifier("ani_h960_1th_2_2x", "drawable", getPackageName());
		iv.setImageResource(resId);

		ImageView iv1 = (ImageView) findViewById(R.id.image_sensei2);
		if (mMenu.getInputLayoutType() == 1) {
			resId = getResources().getIdentifier("ani_h960_1th_2_1p_2x", "drawable", getPackageName());
		} else {
			resId = getResources().getIdentifier("ani_h960_1th_2_2p_2x", "drawable", getPackageName());
		}
		iv1.setImageResource(resId);
		
		ImageView iv2 = (ImageView) findViewById(R.id.image_soul1_2);
		iv2.setImageResource(mContext.getResources().getIdentifier("soul_" + mPersonJsonAry[0].get("SOUL_NUM") + "_2x", "drawable", mContext.getPackageName()));

		if (mMenu.getInputLayoutType() == 2) {
			ImageView iv3 = (ImageView) findViewById(R.id.image_soul2_2);
			iv3.setImageResource(mContext.getResources().getIdentifier("soul_" + mPersonJsonAry[1].get("SOUL_NUM") + "_2x", "drawable", mContext.getPackageName()));
		}
		
		// アニメ開始
		if (mAnimationCounter == 0) {
			StartAnimation sa = new StartAnimation();
			sa.run();
		}
	}
	
	private void setAnimationLayoutFree() {
		mAnimationCounter = 0;
		setContentView(R.layout.result_animation_free);

		ImageView iv = (ImageView) findViewById(R.id.image_sensei1);
		Random random = new Random();
		// random.nextInt(3) + 1 gives 1 to 3, selecting input_ad_01_2x, input_ad_02_2x or
		// input_ad_03_2x.
		int resId = getResources().getIdentifier("input_ad_0" + String.valueOf(random.nextInt(3) + 1) + "_2x", "drawable", getPackageName());
		iv.setImageResource(resId);
		
		// アニメ開始
		if (mAnimationCounter == 0) {
			StartAnimationFree sa = new StartAnimationFree();
			sa.run();
		}
	}
	
	/**
	 * フリーワンクールのアニメーション
	 */
	private boolean FreeAnimationScheduleTable() {
		// Only advances the counter for the free intro; no step depends on the count.
		Functions.debuglog("resulrFreeView ", "animationTime:" + mAnimationCounter);
		if (mAnimationCounter == Integer.MAX_VALUE) {
			mAnimationCounter = 0;
		} else {
			mAnimationCounter++;
		}
		return true;
	}
	
	/**
	 * アニメーション開始
	 */
	private class StartAnimation implements Runnable {
		/**
		 * Loads the counter animation and calls animationScheduleTable on each repeat, so the
		 * schedule advances once per cycle of that animation. The ImageView is looked up in the
		 * constructor, so the intro layout must be set before this class is created.
		 */
		Animation mAni = AnimationUtils.loadAnimation(mContext, R.anim.counter);
		ImageView mIv;
		
		public StartAnimation() {
			mAni.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					if (!animationScheduleTable()) {
						animation.cancel();
					}
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			
			mIv = (ImageView) findViewById(R.id.image_anim_counter);
		}
		
		@Override
		public void run() {
			try {
				mIv.startAnimation(mAni);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * フリーアニメーション開始
	 */
	private class StartAnimationFree implements Runnable {
		/**
		 * Same as StartAnimation but drives FreeAnimationScheduleTable; it also needs its layout
		 * set before construction.
		 */
		Animation mAni = AnimationUtils.loadAnimation(mContext, R.anim.counter);
		ImageView mIv;
		
		public StartAnimationFree() {
			mAni.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					if (!FreeAnimationScheduleTable()) {
						animation.cancel();
					}
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			
			mIv = (ImageView) findViewById(R.id.image_anim_counter);
		}
		
		@Override
		public void run() {
			try {
				mIv.startAnimation(mAni);
			} catch (Exception e) {}
		}
	}

	/** カタコト表示後の処理 */
	private class catakotoAfter implements Runnable {
		
		public catakotoAfter() {
		}
		
		@Override
		public void run() {
			// Runs on the main thread after a reveal ends: when mGoResultBokusen is set, fades in
			// the effect layer and shows the result layout once the fade ends.
			if (mGoResultBokusen) {
				Animation animFade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				animFade.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {				
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						setLayout();
					}
				});
				LinearLayout layoutEfect = (LinearLayout) findViewById(R.id.layout_efect);
				layoutEfect.startAnimation(animFade);
			}
		}
	}
	
	private void catakoto(ExTextView tv, String txt) {
		// When mRunning is true, reveals txt one more character per step on a worker thread,
		// posting each prefix to the main thread through mHandler; otherwise sets the full text at
		// once. Timing is 300 ms first, 80 ms per step including one empty step at each end, plus
		// 400 ms after 、。！ or ？. For はい。 this is 300 + 5×80 + 400 = 1100 ms.
		if (mRunning) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
		            	Thread.sleep(300);
		            	// The loop also ends as soon as mRunning turns false, for example from
		            	// onStop.
		            	for (int i = 0; i <= txt.length() + 1 && mRunning; i++) {
		            		if (i > 0 && i <= txt.length()) {
								SetText setText = new SetText(tv, txt.substring(0, i));
								mHandler.post(setText);
								if (txt.substring(i - 1, i).equals("、") || txt.substring(i - 1, i).equals("。") ||
										txt.substring(i - 1, i).equals("！") || txt.substring(i - 1, i).equals("？")) {
									Thread.sleep(400);
								}
							}
		            		Thread.sleep(80);
		            	}
		            	// Posted even when the loop stopped early; finally clears mRunning in
		            	// every case.
		            	mHandler.post(new catakotoAfter());
					} catch (Exception e) {
					} finally {
						mRunning = false;
					}
				}}).start();
		} else {
			tv.setText(txt);
		}
	}
	
	/** 文字をセットする */
	private class SetText implements Runnable {
		/**
		 * Carries one text prefix to the main thread, because views may only be changed there.
		 */
		ExTextView mTv;
		String mTxt;
		
		public SetText(ExTextView tv, String txt) {
			mTv = tv;
			mTxt = txt;
		}
		
		@Override
		public void run() {
			mTv.setText(mTxt);
		}
	}
	
	/** 無料広告表示 */
	public View setFreeADLayout() {
		// Returns a view only for free10 when FreeMenuUtils reports no next menu to open; its
		// button opens the free menu list, and its message names person1's MEI. Every other case
		// returns null, which callers skip.
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		switch (mMenuID) {
		case "free10":
			if (FreeMenuUtils.getNextOpenMenuID(mContext) == null) { // 無料メニュー全開放
				v = vi.inflate(R.layout.row_result_ad_free_final, null);
				Button btn = (Button) v.findViewById(R.id.btn_tokuten);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			    		Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
						startActivity(intent);
						finish();
					}
				});
				TextView tv = (TextView) v.findViewById(R.id.ex_result_message);
				if (tv != null) {
					tv.setText("これで、" + mPersonJsonAry[0].get("MEI") + "さんの「投影眼視鑑定書」の全項目が埋まりました。\n" +
							"記念に特別な占いをご用意したので、よかったら占ってみてくださいね。");
				}
			}
			break;
		}
		return v;
	}
	/** 無料広告表示 */
	public View setFreeADLayout2() {
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the free-menu ad row, or the free01 variant, marks the stamps, and wires the
		// button that buys the release of the free menus.
		View v = vi.inflate(R.layout.row_result_ad_free, null);
		if (mMenuID.equals("free01")) { // １号メニューはレイアウト変更
			v = vi.inflate(R.layout.row_result_ad_free01, null);
		}
		
		// 無料お知らせアイコン表示
		for (int i = 1; i <= FreeMenuUtils.getMax(); i++) {
			// Stamp i lives in view image_stamp_i and belongs to menu free plus a two-digit
			// number: i = 3 checks free03 and i = 10 checks free10. A stamp shows only for an
			// enabled menu that is no longer new.
			ImageView iv = (ImageView) v.findViewById(getResources().getIdentifier("image_stamp_" + i, "id", getPackageName()));
			if (i >= 10) {
				if (FreeMenuUtils.isEnabled(mContext, "free" + i)) {
					if (!FreeMenuUtils.isNew(mContext, "free" + i)) {
						iv.setVisibility(View.VISIBLE);
					} else { // 新着アイコンの場合は非表示にしておく
						iv.setVisibility(View.INVISIBLE);
					}
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			} else {
				if (FreeMenuUtils.isEnabled(mContext, "free0" + i)) {
					if (!FreeMenuUtils.isNew(mContext, "free0" + i)) {
						iv.setVisibility(View.VISIBLE);
					} else { // 新着アイコンの場合は非表示にしておく
						iv.setVisibility(View.INVISIBLE);
					}
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (mMenuID.equals("free01")) { // １号メニューはメッセージ変更
			ExTextView etv = (ExTextView) v.findViewById(R.id.ex_result_message);
			if (etv != null) {
				etv.setText(mPersonJsonAry[0].get("MEI") + "さんの魂からわかったことは、もちろんこれだけじゃないわ。\n" +
						"明日以降、一つずつお話しさせてもらうわね。");
			}
		}
		mBtnFreeOpen = (Button) v.findViewById(R.id.btn_free_open);
		// When the release button should not be offered it stays disabled at half opacity, and the
		// guard flag is set so a stray click does nothing.
		if (!FreeMenuUtils.isFreeAllOpenDisp(mContext)) { // 全開放ボタンを表示しない場合は無効化
			mBtnFreeOpen.setEnabled(false);
	    	mBtnFreeOpen.setAlpha(0.5f);
	    	mBtnFreeOpenOnFlg = true;

		} else {
			mBtnFreeOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mBtnFreeOpenOnFlg) {
						mBtnFreeOpenOnFlg = true;
						mBtnFreeOpenFlgLove = true;
			        	mBtnFreeOpenFlgLife = false;
			        	// Switches the shared item id to the menu_release item before buying;
			        	// successOnBilling takes its free branch because this screen's menu id
			        	// contains free.
			        	Billing3ActivityView.mMarketItemID = Functions.getMarketItemID("menu_release");
						if (mReConsumePurchase != null) {
							// 購入済みトークンの消費
							reConsume(mReConsumePurchase);
							mReConsumePurchase = null;
						} else {
							// 購入処理
							startOnBilling();
						}
					}
				}
			});
		}
		return v;
	}
	
	/** 無料広告表示 */
	public View setFreeADLayoutSp() {
		// Inflates the SP ad row with no further setup.
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_result_ad_free_sp, null);
		
		return v;
	}

	void goResult(String order_id) {
		// Relaunches this activity with the same result data and menu id, passing the current
		// preview flag, the order id and whether points paid. Before launching it inserts a zero
		// point history row keyed by the current time and passes that key as point_created; the
		// new screen changes points only when getPointHistory returns 0 for that key. mIsPointPay
		// is cleared after launch so a later billing purchase is not treated as a point purchase.
		String resultKey = String.valueOf(System.currentTimeMillis());
	    Intent intent = new Intent(getApplicationContext(), ResultView.class);
		intent.putExtra("menu_result_key", resultKey);
		intent.putExtra("menu_key", mMenu.getMenuId());
		intent.putExtra("menu_preview_flg", Boolean.toString(mPreviewButtonOnFlg));
		intent.putExtra("menu_result_data", mResultData);
		intent.putExtra("billing_order_id", order_id);
		if (mPreviewButtonOnFlgCache) {
			intent.putExtra("tracking_result_prev_flg", "1");
		}
		
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
		dataBaseHelperPoint.insertPointHistory(0, 0, 0, str_date);
		
		intent.putExtra("point_created", str_date);
		intent.putExtra("menu_pay_point_flg", Boolean.toString(mIsPointPay));
		startActivityForResult(intent, 2);
		mIsPointPay = false;
	}
	
	void buttonReset() {
		// Clears both tap guards; called from onResume, at the end of setLayout, and on billing
		// failure or success.
		mButtonOnFlg = false;
		mBtnFreeOpenOnFlg = false;
	}

	@Override
	void successOnBillingReConsume(Purchase purchase) {
		// Keeps the purchase so the next buy tap consumes it instead of starting a new flow.
		mReConsumePurchase = purchase;
	}
	
	/**
	 * 購入失敗時の処理
	 */
	@Override
	void falseOnBilling(IabResult result) {
		Functions.debuglog("InputView Billing", "falseOnBilling");
		// Clears the guards and release flags so the user can try again; response -1005, which the
		// code treats as a user cancel, is tracked as a cancel of a preview purchase.
		buttonReset();
		mBtnFreeOpenFlgLove = false;
		mBtnFreeOpenFlgLife = false;
		// ユーザーキャンセル
        if (result.getResponse() == -1005) {
			HashMap<String, String> trackingParams = new HashMap<String, String>();
			trackingParams.put("action", "cancel");
			trackingParams.put("menu_id", mMenuID);
			trackingParams.put("type", "ichibu");
			Functions.tracking(mContext, trackingParams);
        }
	}
	
	@Override
	void startOnBilling () {
		
		// For paid menus, logs a begin_checkout analytics event and ignores any error from it.
		// Then it starts the purchase of mMarketItemID with request code 10001, whose result
		// returns through onActivityResult. If another billing call is still in progress, the
		// guards are reset so the tap can be retried.
		if(!mIsFree){
			try {
				// firebase
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle eventValues = new Bundle();
				eventValues.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_" + mMenu.getMenuId());
				eventValues.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_" + mMenu.getMenuTitle());
				eventValues.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_" + mMenu.getCategoryId());
				eventValues.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
				eventValues.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
				eventValues.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "preview");
				eventValues.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, eventValues);
			}catch (Exception e) {
				// firebase対応で例外発生時の対策
			}
		}
		// ペイロードは空
		String payload = "";
		try {
			mHelper.launchPurchaseFlow((Activity) mContext, mMarketItemID, 10001, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog(this.getClass().getSimpleName() + " Billing", "Error launching purchase flow. Another async operation in progress.");
			buttonReset();
		}
	}
	
	/**
	 * 購入完了時の処理
	 */
	@Override
	void successOnBilling(Purchase purchase) {
		// For a menu id without free, saves the purchase with the result data, sends tracking, and
		// relaunches through goResult while a progress dialog shows. Otherwise the purchase was
		// the free release: free01 to free10 are marked used, a notice shows, and the release
		// button is disabled.
		if(!mMenuID.contains("free")){
			// オーダーIDを取得して結果データと一緒にDB保存
			progressDialog = ProgressDialog.show(this, "処理中", "しばらくお待ち下さい");
			saveOnBilling(mContext, purchase, mMenu, mResultData);
			
			trackingOnBilling(mContext, purchase, mMenu, "preview", mResultJsonValue.get("control").get("request"));
			goResult(purchase.getOrderId());
			buttonReset();
			progressDialog.dismiss();
		}else{
			FreeMenuUtils.saveUsed(mContext, "free01");
			FreeMenuUtils.saveUsed(mContext, "free02");
			FreeMenuUtils.saveUsed(mContext, "free03");
			FreeMenuUtils.saveUsed(mContext, "free04");
			FreeMenuUtils.saveUsed(mContext, "free05");
			FreeMenuUtils.saveUsed(mContext, "free06");
			FreeMenuUtils.saveUsed(mContext, "free07");
			FreeMenuUtils.saveUsed(mContext, "free08");
			FreeMenuUtils.saveUsed(mContext, "free09");
			FreeMenuUtils.saveUsed(mContext, "free10");
			new AlertDialog.Builder(mContext)
				.setTitle("無料メニュー開放")
				.setMessage("無料メニューを開放しました")
				.setPositiveButton("OK", null)
				.show();
			mBtnFreeOpen.setEnabled(false);
	    	mBtnFreeOpen.setAlpha(0.5f);
	    	mBtnFreeOpenOnFlg = false;
		}
	}
}
