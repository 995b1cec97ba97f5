/*
 * Launch activity that prepares the app on creation and decides, on every resume, which screen or
 * request follows. onCreate caches the version name, sets the device ID and push token, and seeds
 * first-run preferences once. It then readies the local databases and starts in-app billing setup,
 * whose inventory query warns about purchases that were never delivered, and finally opens
 * InputView for a menu ID passed in the intent or lays out the top image. onResume shows the
 * tutorial, recovers a result from an ACTION_VIEW link through RecoveryHandler, fetches info with
 * APIManager, or moves to the menu list when offline. mRecoveryID and mResultData carry state from
 * onResume and the handlers to the dialogs that act on them.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

// メインクラス
public class MainView extends Activity{
    
    /**
     * Recovery ID taken from the link's "id" query parameter in onResume; RecoveryHandler stores
     * it as both payment codes and passes it to GoResultView, so it must be set before the
     * download returns.
     */
    private String mRecoveryID;
    private ArrayList<TableMenu> mMenuList;
	private Map<String, Map<String, String>> infoJsonValue=null;
	private Map<String, Map<String, String>> menuJsonValue=null;
	private APIManager apiManager=null;
	private boolean onCreateFlg=false;
	/**
	 * Screen height in pixels that layoutSwitch compares against display metrics.
	 */
	public int displayHeight=960;
	/**
	 * A single PictureManager held by the class, created when the class loads and shared by every
	 * MainView instance.
	 */
	public static PictureManager pictureManager = new PictureManager();
	private boolean mRunning = false;
	private boolean mDailyMsgFlg = false;
	private String mDailyMsg = "";
	private Handler mHandler = new Handler();
	private boolean mButtonOnFlg = false;

	//課金設定
	public IabHelper mHelper;

	/**
	 * The activity itself, used for dialogs and activity starts; mAppContext is used for GCM,
	 * preferences and database helpers that need no window.
	 */
	public Context mContext = null;
	public Context mAppContext = null;
	/**
	 * Read from the "application_init" preference; false makes onCreate run the first-run seeding
	 * block.
	 */
	public boolean mAppInit = false;		//アプリ初期処理フラグ
	/**
	 * Request parameters of the last request sent by menuExec; the previous map is cleared before
	 * it is replaced.
	 */
	private HashMap<String, String> mTrackingParams = null;
	/**
	 * Last raw response text, written by both result handlers; the recovery dialog's OK button
	 * forwards it to GoResultView.
	 */
	private String mResultData = null;
	private String mResultRequest = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Fabric with the Answers kit starts before any other setup in onCreate.
		Fabric.with(this, new Answers());

    	mContext = this;
    	mAppContext = getApplicationContext();

    	// requestWindowFeature must run before any content view is added, and setContentView only
    	// happens later in layoutSwitch; calling it after content is set throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	// アプリのバージョンを取得する
		try {
			Functions.debuglog("MainView","get Version Name");
			// The package lookup runs only while the cached static version is empty, so later
			// creations in the same process reuse the stored name.
			if (AppConst.APP_VERSION.equals("")) {
	    		PackageManager packageManager = getPackageManager();
		    	PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		    	AppConst.APP_VERSION = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version stays as it was and start-up continues.
			Functions.debuglog("MainView","get Version Name error:"+e.getMessage());
		}
    	// メイン初期化が必要か？
		mAppInit = PreferenceUtils.getBoolean(mAppContext, "application_init");
    	// アプリ初期化の前準備 ------------------------------

    	// デバイスID取得
		UserUtils.setDeviceID(mContext);
		Functions.debuglog("","device_id:"+User.device_id);
		// GCM有効判定
		User.device_token = "unknown";
		// device_token stays "unknown" unless the device is online and GCM already holds a
		// non-empty registration ID; an exception from checkDevice or checkManifest also leaves it
		// "unknown" and leaves push_center unchanged.
		if (Functions.isConnected(mAppContext)) {
			try {
				GCMRegistrar.checkDevice(mAppContext);
				GCMRegistrar.checkManifest(mAppContext);
				String GCMRegId = GCMRegistrar.getRegistrationId(mAppContext);
				if (!GCMRegId.equals("")) {
					User.device_token = GCMRegId;
					PreferenceUtils.saveBoolean(mAppContext, "push_center", true);
				} else {
					PreferenceUtils.saveBoolean(mAppContext, "push_center", false);
				}
			} catch (Exception e) {
			}
		}
		// アプリ初期化の前準備 ------------------------------ END

		// アプリ初期化処理 ------------------------------
    	if(!mAppInit){
			// GCM regist
			if (Functions.isConnected(mAppContext)) {
				// application_init is set true in the finally block even if registration throws,
				// but only when online; after an offline first start the flag stays false, so the
				// seeding below runs again on the next start.
				try {
					if (!"YOUR_GCM_SENDER_ID".equals("")) {
						Functions.debuglog("MainView", "onCreate GCM regist");
						// This pass does not read the ID this request produces; getRegistrationId
						// above only sees an ID stored earlier.
						GCMRegistrar.register(mAppContext, "YOUR_GCM_SENDER_ID");
					}
				} catch(Exception e) {
				} finally {
					// アプリ初期化フラグをONにする
					PreferenceUtils.saveBoolean(mAppContext, "application_init", true);
				}
			}

			// デイリーラッキー結果を保持する(保存時の日時と、最終結果)
			PreferenceUtils.saveString(this, "daily_timestamp", "");
			PreferenceUtils.saveString(this, "daily_result", "");
			// First run stores 1 here. Later, the result handler stores 0 on success or 2 on
			// error, and an offline resume or an invalid saved person stores 2.
			PreferenceUtils.saveInt(this, "daily_person_reset", 1);
			PreferenceUtils.saveString(this, "daily_push_time", "08:00");

			//メニューリスト最終取得日時
			PreferenceUtils.saveString(this, "menulist_timestamp",String.valueOf(0));

    		// デイリーラッキープッシュの初回起動日を現在日の翌日に設定する
    		Calendar calendar = Calendar.getInstance();
    		// Moves the clock to the next day and zeroes the time fields. For example, a start at
    		// 14:30 gives 00:00:00.000 of the following day in the device time zone.
    		calendar.setTimeInMillis(System.currentTimeMillis());
			// 翌日
    		calendar.add(Calendar.DATE, 1);
    		calendar.set(Calendar.HOUR_OF_DAY, 00);
    		calendar.set(Calendar.MINUTE, 00);
    		calendar.set(Calendar.SECOND, 00);
    		calendar.set(Calendar.MILLISECOND, 00);
    		PreferenceUtils.saveLong(this, "new_app_push_timestamp", calendar.getTimeInMillis());
    		PreferenceUtils.saveString(this, "new_app_push_previous_id", "");

    		// 評価依頼のためのカウントを設定
    		PreferenceUtils.saveInt(this, "result_page_count", 3);
    	}
    	// アプリ初期化処理 ------------------------------ END

    	// Firebase Analytics 起動時のイベントを送信する
		FirebaseAnalytics.getInstance(mAppContext).logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

    	// init readies the databases before the intent's menu lookup reads DataBaseHelperApp;
    	// setBilling only starts an asynchronous setup, so its inventory dialog may appear after
    	// the layout is shown.
    	init();
    	viewDisplayEnv();
    	setBilling();

    	onCreateFlg=true;
    	mDailyMsgFlg = false;

		// A non-empty "call_menu_id" that matches a stored menu opens InputView and returns before
		// setLayoutTop, so no content view is set on that path. An unknown ID falls through to the
		// normal top layout.
		if (getIntent()!=null) {
			String menuID = getIntent().getStringExtra("call_menu_id");
			if (menuID != null && !menuID.equals("")) {
				DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mAppContext);
				TableMenu calledMenu = dataBaseHelperApp.getMenu(menuID);
				if (calledMenu != null) {
					Intent intent = new Intent(mAppContext, InputView.class);
					intent.putExtra("menu_key", calledMenu.getMenuId());
					startActivityForResult(intent, 0);
					return;
				}
			}
		}
		setLayoutTop();

    }

	@Override
	protected void onStart() {
		super.onStart();
		Functions.debuglog("MainView", "onStart");
		// Firebase Analytics 画面表示のイベントを送信する
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TOP");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		// getAdvertisingIdInfo blocks on Play services and may not be called on the main thread,
		// so the lookup runs in an AsyncTask and the result is handled in onPostExecute.
		AsyncTask<Void, Void, String> adIDTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String id = "";
				// isLAT starts true, so any caught failure is treated like limited ad tracking and
				// yields a null ID.
				boolean isLAT = true;
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					id = adInfo.getId();
					isLAT = adInfo.isLimitAdTrackingEnabled();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Functions.debuglog("AdvertisingID", "IDFA isLAT:" + String.valueOf(isLAT));
				if (isLAT) {
					id = null;
				}
				return id;
			}

			@Override
			protected void onPostExecute(String advertisingID) {
				// The value is passed to the preference even when null; the IDFA client request is
				// sent only for a non-null ID.
				PreferenceUtils.saveString(mContext, "idfa", advertisingID);

				if (advertisingID != null) {
					APIIDFAClient apiIDFAClient = new APIIDFAClient(mContext);
					apiIDFAClient.getData(null);
					Functions.debuglog("AdvertisingID", "IDFA AdvertisingID:" + advertisingID);
				}
			}
		};
		// A new lookup runs on every onStart.
		adIDTask.execute();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Results from TutorialView (request 2), InputView (request 0) and GoResultView are logged
    	// and not otherwise handled here.
    	Functions.debuglog("MainView","onActivityResult("+requestCode+","+resultCode+","+intent);
    }

    @Override
    protected void onResume() {
        // 親クラスの呼び出し
        super.onResume();
    	Functions.debuglog("MainView","onResume 1");
		// チュートリアルカウンタが最大値でない時にチュートリアルを起動する
		if (Integer.MAX_VALUE != PreferenceUtils.getInt(mContext, "tutorial_counter")) {
			PreferenceUtils.saveInt(mContext, "tutorial_counter", 0);
			Functions.debuglog("MainView","go TutorialView");
			Intent intent = new Intent(getApplicationContext(), TutorialView.class);
			startActivityForResult(intent, 2);
			return;
		}
		Functions.debuglog("MainView","onResume 2");
		//占い結果再取得処理
		if(Functions.isConnected(mContext)){
			// The launching intent's action chooses the path: ACTION_VIEW means the app was opened
			// from a link whose "id" parameter names a result to recover.
			Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
		        Uri uri = intent.getData();
		        Functions.debuglog("MainView","url scheam:"+uri.toString());
		        Functions.debuglog("MainView","url path:"+uri.getPath().toString());
				// getQueryParameter returns null when the link has no "id" parameter.
				mRecoveryID = uri.getQueryParameter("id");
				DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
				// A stored payment whose menu ID is not null means this ID was already recovered,
				// so only a notice is shown and the info fetch follows.
				if(dataBaseHelperPayment.getPayment(mRecoveryID).getMenuId() != null){
					//IDがすでにある場合
		        new AlertDialog.Builder(mContext)
		        .setTitle("占い結果復旧")
		        .setMessage("すでに復旧済みです。\n購入履歴からご確認ください。")
		        .setCancelable(false)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which) {
		      	  // The link is answered: a later resume takes the usual start.
		      	  getIntent().setAction(null);
		      	  // Infoを取得するためにAPIManagerを呼ぶ
		      	apiManager=new APIManager(mContext,null,getFragmentManager());
				apiManager.getInfo();
		        } })
		        .show();
				}else{
					//IDがまだない場合
			        new AlertDialog.Builder(mContext)
			        .setTitle("占い結果復旧")
			        .setMessage("一つの占い結果を復旧します。 \n復旧された占い結果は購入履歴に保存されます。")
			        .setCancelable(false)
			        .setPositiveButton("OK", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which) {
			      	    // Clearing the action makes a later onResume take the ordinary info path
			      	    // instead of asking to recover again.
			      	    getIntent().setAction(null);

			      	    final APIResultDownloadClient resultDownloadHttpClient = new APIResultDownloadClient(mContext);
			      		try {
			      			resultDownloadHttpClient.setID(mRecoveryID);
			      			// The progress dialog is shown before the request starts and is
			      			// dismissed by RecoveryHandler when the response arrives.
			      			progressDialog = ProgressDialog.show(mContext, "復旧中","しばらくお待ち下さい");
							resultDownloadHttpClient.getData(RecoveryHandler);
						} catch (Exception e) {
						}
			        } })
			        .show();
				}
            }else{
            	// Ordinary online start: a new APIManager fetches info on every resume.
            	apiManager=new APIManager(mContext,null,getFragmentManager());
				apiManager.getInfo();
			}
		}else{
			// Offline: the daily state is marked 2, MenuListView opens, and this activity finishes
			// so it leaves the back stack.
			PreferenceUtils.saveInt(mContext, "daily_person_reset", 2);
			//ネットワーク未接続の場合メニュートップ画面へ遷移し、そこからの選択で遷移するようにする
			mContext.startActivity(new Intent(mContext.getApplicationContext(), MenuListView.class));
			((Activity)mContext).finish();
		}
    }

    @Override
    protected void onPause() {
        // 親クラスの呼び出し
        super.onPause();
    }

    @Override
    protected void onStop() {
        // 親クラスの呼び出し
    	Functions.debuglog("MainView","onStop");
        super.onStop();
        mRunning = false;
    }

    @Override
    protected void onDestroy() {
        // 親クラスの呼び出し
    	Functions.debuglog("MainView","onDestroy");
        super.onDestroy();

        // 終了処理
        apiManager=null;

        // disposeWhenFinished defers disposal until any running asynchronous IAB operation ends;
        // clearing the field stops later use of the disposed helper.
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }

	/**
	 * Multiplies by display density; 10 dp at density 2.0 gives 20 px.
	 */
	float DPtoPX(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return dp * density;
	}

	/**
	 * Divides by display density; 30 px at density 1.5 gives 20 dp.
	 */
	float PXtoDP(float px) {
		float density = getResources().getDisplayMetrics().density;
		return px / density;
	}

    // 初期化処理
    private void init() {
    	// Both maps start as null, so the clears only matter if init runs again on the same
    	// instance.
    	if(infoJsonValue!=null)infoJsonValue.clear();
    	if(menuJsonValue!=null)menuJsonValue.clear();

		//---------------------------------------------------
		// DB関連の処理(ここから)
		//---------------------------------------------------
		// データベースのセットアップ
		setDatabaseApp();
		try{
			// Stores an int 0 when the key reads as 0 or when reading it throws; any other stored
			// count is kept.
			if(PreferenceUtils.getInt(this,"menu_free_used")==0){
				PreferenceUtils.saveInt(this,"menu_free_used",0);
			}
		}catch(Exception e){
			PreferenceUtils.saveInt(this,"menu_free_used",0);
		}
		//---------------------------------------------------
		// DB関連の処理(ここまで)
		//---------------------------------------------------

    }

    /**
     * layoutSwitch sets the content view first, so findViewById can then find image_top. The image
     * is scaled to fit inside the screen with the design aspect of 640×960 kept.
     */
    public void setLayoutTop() {
    	layoutSwitch();
		// ウィンドウマネージャのインスタンス取得
		WindowManager windowManager = getWindowManager();
		// ディスプレイのインスタンス生成
		Display display = windowManager.getDefaultDisplay();
		// DisplayMetricsインスタンス生成
		DisplayMetrics metrics = new DisplayMetrics();
		// ディスプレイ情報をメトリックスにセット
		display.getMetrics(metrics);

		// レイアウトを整える----------------------------------------
		// 端末特性を取得する
		float img_w = 640;
		float img_h = 960;

		// Takes the smaller of the two ratios so both sides fit. On a 1080×1920 screen the width
		// ratio is 1.6875 and the height ratio is 2.0, so 1.6875 is chosen and the image becomes
		// 1080×1620.
		float img_w_ratio = (float)metrics.widthPixels/img_w;
		float img_h_ratio = (float)metrics.heightPixels/img_h;
		float ratio;
		if (img_w_ratio < img_h_ratio) {
			ratio = img_w_ratio;
		} else {
			ratio = img_h_ratio;
		}
		Functions.debuglog("setLayout","ratio="+ratio+" w.ratio="+img_w_ratio+" h.ratio="+img_h_ratio);

		ImageView imgTop = (ImageView)findViewById(R.id.image_top);
		// The view's existing LayoutParams object is changed in place rather than replaced.
		ViewGroup.LayoutParams layoutParams = imgTop.getLayoutParams();
		layoutParams.width = (int)(img_w * ratio);
		layoutParams.height = (int)(img_h * ratio);
    }
    
    /**
     * Sets the activity's content view; it must run before any findViewById call on the layout.
     */
    private void layoutSwitch(){
				// ウィンドウマネージャのインスタンス取得
		WindowManager wm = getWindowManager();
		// ディスプレイのインスタンス生成
		Display disp = wm.getDefaultDisplay();
		// DisplayMetricsインスタンス生成
		DisplayMetrics metrics = new DisplayMetrics();
		// ディスプレイ情報をメトリックスにセット
		disp.getMetrics(metrics);
		
		if(metrics.heightPixels >= displayHeight){
			setContentView(R.layout.main2);
	    	Functions.debuglog("layoutSwitch","main2");
		}else{
			setContentView(R.layout.main2);
		}
    	
    }
    
    private void viewDisplayEnv() {
    	// 画面サイズを取得する----------------------------------------
		WindowManager windowManager = getWindowManager();
		// ディスプレイのインスタンス生成
		Display display = windowManager.getDefaultDisplay();
		// DisplayMetricsインスタンス生成
		DisplayMetrics metrics = new DisplayMetrics();
		// ディスプレイ情報をメトリックスにセット
		display.getMetrics(metrics);
	}

    // 課金関連
    private void setBilling() {
		// iab settings ------------------------------
        String base64EncodedPublicKey = AppConst.PUBLIC_KEY;

        // compute your public key and store it in base64EncodedPublicKey
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        // Either guard throws out of onCreate, so the activity cannot start while the key holds
        // the placeholder text or the package name starts with com.example.
        if (getPackageName().startsWith("com.example")) throw new RuntimeException("Please change the sample's package name! See README.");

        // Create the helper, passing it our context and the public key to verify signatures with
        Functions.debuglog("MainView", "Creating IAB helper.");
        // The helper lives in mHelper so the setup and inventory listeners can reach it, and
        // onDestroy disposes of it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Functions.debuglog("MainView", "Starting setup.");
        // startSetup returns at once; the inventory is queried only from the callback and only
        // when setup succeeds.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Functions.debuglog("MainView", "Setup finished.");

                if (!result.isSuccess()) {
                	// Oh noes, there was a problem.
                	Functions.debuglog("MainView", "Problem setting up in-app billing: " + result);
                }else{
                	// IAB is fully set up. Now, let's get an inventory of stuff we own.
                	Functions.debuglog("MainView", "Setup successful. Querying inventory.");

                	//まだ決済されていない商品があれば通知する
                	try {
						// Any exception from starting the query is only logged, so no
						// undelivered-purchase check happens on that start.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception e) {
						Functions.debuglog("MainView", "mHelper.queryInventoryAsync(mGotInventoryListener) errir:"+e.getMessage());
					}
                }
            }
        });
        // iab settings init end.---------------------------------------------
    }

    // 占い結果取得ハンドラ
    private final Handler handler = new Handler(){
    	// メッセージを受け取る
    	public void handleMessage(Message msg){
    		int status;	//0:正常終了、2：エラー
    		String error=null;
    		// The raw response arrives in the message bundle under "RESPONSE" and is also kept in
    		// mResultData.
    		mResultData = msg.getData().getString("RESPONSE");
    		Functions.debuglog("MainView", "resultData:"+mResultData);
		    try {
		    	Map<String, Map<String, String>> convertJsonValue = UranaiAPI.convertFromJson(mResultData);
		    	error = convertJsonValue.get("control").get("error");
		    	Functions.debuglog("MainView", "error:"+error);
		    } catch(JSONException e) {
		        e.printStackTrace();
			}

			// A null error, which is what remains after a JSON parse failure, or any value other
			// than "0" gives status 2. For example, "0" gives 0 and "1" gives 2.
			if(error==null || !error.equals("0")){
				status=2;
			}else{
				status=0;
			}
			
		    
		    Functions.debuglog("MainView", "step:2");
			Functions.debuglog("mResultData", "mResultData");
			// Timestamp, status and raw response are saved together in both outcomes, so
			// daily_result holds the error response whenever status is 2.
			SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String str_date = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());
			PreferenceUtils.saveString(mContext, "daily_timestamp", str_date);
			PreferenceUtils.saveInt(mContext, "daily_person_reset", status);
			PreferenceUtils.saveString(mContext, "daily_result", mResultData);
			Functions.debuglog("MainView", "mResultData DAILY_TIMESTAMP:"+str_date);
    	}
    };

    /**
     * Prepares five databases one after another with the application context. An IOException from
     * one is only logged, and the rest are still readied.
     */
    private void setDatabaseApp() {
    	//---------------------------------------------------
		// DB関連の処理(ここから)
		//---------------------------------------------------
		// データベースの初期設定
		DataBaseHelperApp dataBaseHelper = new DataBaseHelperApp(mAppContext);
		try {
			Functions.debuglog("MainView", "dataBaseHelper");
			dataBaseHelper.readyDataBase();
	    } catch (IOException ex) {
			Functions.debuglog("MainView", "dataBaseHelper error");
		}
		// 購入履歴データベースの初期設定
		DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mAppContext);
		try {
			Functions.debuglog("MainView", "dataBaseHelperPayment");
			dataBaseHelperPayment.readyDataBase();
	    } catch (IOException ex) {
			Functions.debuglog("MainView", "dataBaseHelperPayment error");
		}
		// ポイント管理データベースの初期設定
		DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mAppContext);
		try {
			Functions.debuglog("MainView", "dataBaseHelperPoint");
			dataBaseHelperPoint.readyDataBase();
	    } catch (IOException ex) {
			Functions.debuglog("MainView", "dataBaseHelperPoint error");
		}
		// お知らせ情報データベースの初期設定
		DataBaseHelperNotice dataBaseHelperNotice = new DataBaseHelperNotice(mAppContext);
		try {
			Functions.debuglog("MainView", "DataBaseHelperNotice");
			dataBaseHelperNotice.readyDataBase();
	    } catch (IOException ex) {
			Functions.debuglog("MainView", "DataBaseHelperNotice error");
		}

		// フリーメニュー履歴
		DataBaseHelperFreeMenu dataBaseHelperFreeMenu = new DataBaseHelperFreeMenu(mAppContext);
		try {
			Functions.debuglog("MainView", "DataBaseHelperFreeMenu");
			dataBaseHelperFreeMenu.readyDataBase();
		} catch (IOException ex) {
			Functions.debuglog("MainView", "DataBaseHelperFreeMenu error");
		}

		//---------------------------------------------------
		// DB関連の処理(ここまで)
		//---------------------------------------------------
    }

    //---------------------------------------------------------------------
	// 課金関連
	//---------------------------------------------------------------------
	  // Callback for when the inventory query is finished
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // A failed inventory query returns without any message.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        // Is it a failure?
	        if (result.isFailure()) {
	            return;
	        }else{
	            Functions.debuglog("Billing", "Query inventory was successful.");
	            // Only the first purchase in the list is reported, even when there are several.
	            List<Purchase> purchaselist = inventory.getAllPurchases();
	    		if (purchaselist.isEmpty()) {
	    			//確認することないので終了
	    		}else if(purchaselist.get(0)!=null){
	    			//複数つっこまれる事想定外
	    			Purchase purchase = purchaselist.get(0);
		        AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);
		        
		        String gunuine_product = "";
		        try{
		        	DataBaseHelperApp dbHelperApp = new DataBaseHelperApp(mContext);
			        // The purchase SKU is looked up as a menu ID; the menu title goes into the
			        // message only when the menu is found, and a NullPointerException on the way
			        // leaves the title empty.
			        TableMenu purchasedMenu = dbHelperApp.getMenu(purchase.getSku());
			        if (purchasedMenu.getMenuId() != null)
			        	gunuine_product = purchasedMenu.getMenuTitle();
			        dbHelperApp.close();
		        }catch(NullPointerException e){
		        	//購入間違え
		        }
		        // The notice is built whether or not a title was found, and it can appear on every
		        // start while the purchase remains in the inventory.
		        okDialog.setMessage("購入済みでダウンロードされていないメニュー"+gunuine_product+"があります。\n再度購入画面からダウンロードしてください。");
		        okDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    		}
		    	});
		        okDialog.show();
	            }

	            Functions.debuglog("Billing", "finished");
	        }
	    }
	};

    /////////////////////////////////
	// プログレスダイアログ
	///////////////////////
	private ProgressDialog progressDialog;

	//---------------------------------------------------------------------
	// 占い結果復旧
	//---------------------------------------------------------------------
	// コンテントデータの受信
	private final Handler RecoveryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultData=msg.getData().getString("RESPONSE");
			String error_msg="";

			try{
				// dismiss throws IllegalArgumentException when the dialog's window is no longer
				// attached; that case is ignored.
				progressDialog.dismiss();
			} catch(IllegalArgumentException e) {
			}

			mResultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("ResultDownloadView", "resultData:"+resultData);
			Map<String, Map<String, String>> convertJsonValue;
			// If the response is not valid JSON, an alert is shown whose OK falls back to the
			// ordinary info fetch, and the method returns.
			try {
				convertJsonValue = UranaiAPI.convertFromJson(resultData);
			} catch(JSONException e) {
				e.printStackTrace();

				error_msg = "復旧ができませんでした。\n"+error_msg;
			    // データ等に不備
			    Functions.alertDialog(MainView.this, error_msg, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
						apiManager = new APIManager(mContext, null, getFragmentManager());
						apiManager.getInfo();
			        }
			    });
			return;
			}
			String error = convertJsonValue.get("control").get("error");
			Functions.debuglog("ResultDownloadView", "error:"+error);
			error_msg = convertJsonValue.get("control").get("msg");

			// Only an error value of exactly "0" counts as success; null or any other value shows
			// the failure alert.
			if(error!=null && error.equals("0")){
					//占い指摘データ取得処理
					TableMenu menu = new TableMenu();
					menu.setMenuId(convertJsonValue.get("control").get("menu"));
					menu.setMenuTitle(convertJsonValue.get("menu").get("MENU_TITLE"));
					menu.setMenuLead(convertJsonValue.get("menu").get("MENU_LEAD"));
					// CATEGORY_ID, PAY_PRICE and INPUT_LAYOUT_TYPE must be decimal integer strings
					// for Integer.parseInt.
					menu.setCategoryId(Integer.parseInt(convertJsonValue.get("menu").get("CATEGORY_ID")));
					menu.setPayPrice(Integer.parseInt(convertJsonValue.get("menu").get("PAY_PRICE")));
					menu.setInputLayoutType(Integer.parseInt(convertJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")));

					// 復旧したデータを購入履歴に保存する
					DataBaseHelperPayment dbHelperPayment = new DataBaseHelperPayment(mContext);
					SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String str_date = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());

					Payment payment = new Payment();
					// The recovery ID serves as both code and mkb code, and status "0" is stored
					// in both the payment and the payment-result records.
					payment.setCode(mRecoveryID);
					payment.setMkbCode(mRecoveryID);
					payment.setPayTime(str_date);
					payment.setMenuId(menu.getMenuId());
					payment.setMenuTitle(menu.getMenuTitle());
					payment.setPayPrice(menu.getPayPrice());
					payment.setStatus("0");
					dbHelperPayment.insertPayment(payment);
					PaymentResult paymentResult = new PaymentResult();
					paymentResult.setCode(mRecoveryID);
					paymentResult.setMkbCode(mRecoveryID);
					paymentResult.setStatus("0");
					paymentResult.setResultData(mResultData);
					// The payment-result record holds the full raw response, so the recovered
					// result can be shown later from purchase history.
					dbHelperPayment.insertPaymentResult(paymentResult);
					dbHelperPayment.close();
					new AlertDialog.Builder(mContext)
							.setTitle("復旧完了")
							.setMessage("復旧が完了しました。\nOKを押すと結果を表示します。")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									final Intent intent = new Intent(getApplicationContext(), GoResultView.class);
									// NO_HISTORY keeps GoResultView off the back stack once the
									// user leaves it, and REORDER_TO_FRONT brings an existing
									// instance forward instead of stacking a new one.
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// パラーメータを渡す処理---
									intent.putExtra("menu_key", menu.getMenuId());
									intent.putExtra("menu_preview_flg", "false");
									intent.putExtra("menu_result_data",mResultData);
									intent.putExtra("billing_order_id", mRecoveryID);
									startActivityForResult(intent, Global.REQUEST_RESULTDOWNLOADVIEW);
								}
							})
							.show();
			}else{
					// The failure heading is prefixed only when the server sent a msg. Either way,
					// OK falls back to the info fetch, as after a parse failure.
					if(error_msg != null){
						error_msg = "復旧ができませんでした。\n"+error_msg;
					}
					// 有効データ内（エラーでなくてもリクエストとして正しくない内容の可能性あり）
					Functions.alertDialog(MainView.this, error_msg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							apiManager = new APIManager(mContext, null, getFragmentManager());
							apiManager.getInfo();
						}
					});
			}
		}
	};

	/**
	 * Sends a result request for the saved person with an empty menu ID and handles the reply in
	 * handler. Returns true only when the request was sent. An invalid saved person stores daily
	 * state 2 and returns false.
	 */
	private boolean menuExec() {
		boolean ret = false;
    	TableMenu menu = new TableMenu();
    	menu.setMenuId("");
    	// Only index 0 is filled; setParam reads only person[0].
    	Person[] person = new Person[2];
    	person[0] = PersonUtils.build(0);
    	PersonUtils.setPersonFromSaveData(this, person[0]);
    	if(!PersonUtils.isValidate(person[0])){
    		PreferenceUtils.saveInt(mContext, "daily_person_reset", 2);
    		return ret;
    	}

		Map<String,String> options = new HashMap<String,String>();
		// APIへアクセス ------------------------------
		final APIResultClient resultHttpClient = new APIResultClient(this);
    	try {
			if (setParam(resultHttpClient, menu, person, options)) {
				// 前回のトラッキングデータをクリア
				if (mTrackingParams != null) {
					mTrackingParams.clear();
				}
				// トラッキングパラメータを保持
				mTrackingParams = resultHttpClient.getParams();
				resultHttpClient.getData(handler);
				ret = true;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
    }

	private boolean setParam(APIResultClient resultHttpClient, TableMenu menu, Person[] person, Map<String, String> options) throws UnsupportedEncodingException {
    	// ttime is the current local time as yyyyMMddHHmmss. The access key is derived by reading
    	// ttime back from the client, so ttime must be put first.
    	SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    	resultHttpClient.putParam("menu_id", menu.getMenuId());
		resultHttpClient.putParam("ua_kind", "android");
		resultHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));
		resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));
		//getParam作成(Tracing用とAPI通信のための取りこぼし防止)
		String getParam = "ua_kind="+resultHttpClient.getParam("ua_kind")+"&menu_id="+resultHttpClient.getParam("menu_id");
		resultHttpClient.setGetParam(getParam);
		boolean ret = false;
		Functions.debuglog("InputView","person.length:"+person.length);
		// The base parameters are put even for an invalid person, but person fields are added and
		// true is returned only when validation passes.
		if (PersonUtils.isValidate(person[0])) {
			resultHttpClient.putParam("bymd1", person[0].getBirthday());
			resultHttpClient.putParam("bhms1", person[0].getBirthtime());
			resultHttpClient.putParam("bpref1", String.valueOf(person[0].getBornPref()));
			resultHttpClient.putParam("pref1", String.valueOf(person[0].getNowPref()));
			// prn receives the same current prefecture value as pref1.
			resultHttpClient.putParam("prn", String.valueOf(person[0].getNowPref()));
			resultHttpClient.putParam("sex1", person[0].getSex());
    		// Names are percent-encoded as UTF-8 before being put, so a space becomes "+" and
    		// non-ASCII characters become %XX sequences.
    		resultHttpClient.putParam("surname1", URLEncoder.encode(person[0].getSurname(),"UTF-8"));
    		resultHttpClient.putParam("givenname1", URLEncoder.encode(person[0].getGivenname(),"UTF-8"));
			resultHttpClient.putParam("surnameKana1", URLEncoder.encode(person[0].getSurnameKana(),"UTF-8"));
			resultHttpClient.putParam("givennameKana1", URLEncoder.encode(person[0].getGivennameKana(),"UTF-8"));
			// Option entries are put after the person fields.
			if (options != null) {
				Set<String> keySet = options.keySet();
				Iterator<String> keyIte = keySet.iterator();
				while(keyIte.hasNext()) {
					String key = keyIte.next();
					String val = options.get(key);
					resultHttpClient.putParam(key, val);
				}
			}
	    	
    		Map<String, String> request = resultHttpClient.getParams();
			Set<String> requestkeySet = request.keySet();
			Iterator<String> requestkeyIte = requestkeySet.iterator();
			while(requestkeyIte.hasNext()) {
				String key = requestkeyIte.next();
				String val = options.get(key);
				mResultRequest = "&" + key + val;
			}
			ret = true;
		}
		return ret;
	}
}
