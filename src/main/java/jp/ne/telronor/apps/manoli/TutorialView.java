/*
 * Runs a first-launch tutorial as a chain of steps whose current value is kept in the
 * "tutorial_counter" preference, so progress outlives the activity. control() reads that value and
 * runs one step: the first sends the user to enter their own details, the message steps type a
 * greeting one character at a time on a background thread, and the last step opens the result
 * screen. The first message step also sends a free reading request, and its reply arrives in
 * handler, which either enables the cursor button or records an error step. Each button press
 * saves the next step and calls control() again, so the preference, not a field, decides what
 * happens next.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.util.IabHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * チュートリアル画面
 */
public class TutorialView extends Activity {
	/**
	 * Step values stored under the "tutorial_counter" preference and switched on by control(). The
	 * preference is read fresh on every control() and ShowButton run, so the value saved last
	 * decides the step.
	 */
	private static final int TUTORIAL_START = 0;
	private static final int TUTORIAL_MSG0 = 1;
	private static final int TUTORIAL_MSG1 = 2;
	private static final int TUTORIAL_MSG2 = 3;
	private static final int TUTORIAL_MSG3 = 4;
	private static final int TUTORIAL_MSG4 = 5;
	private static final int TUTORIAL_CATEGORY_MSG1 = 6;
	private static final int TUTORIAL_CATEGORY_SENDAN = 100;
	private static final int TUTORIAL_ERROR = 999;
	private static final int TUTORIAL_FIN = Integer.MAX_VALUE;
	/**
	 * Static, so all instances share it. onCreate overwrites it from the "mode" extra, which
	 * leaves it null when the extra is absent. Only the TUTORIAL_CATEGORY_SENDAN step reads it.
	 */
	private static String mMode = "";
	public Context mContext = null;
	public Context mAppContext = null;
	public boolean mAppInit = false;
	public int displayHeight = 960;
	private Animation mAniCursor;
	private ImageView mBg2;
	private ImageView mBg3;
	private ImageView mBg4;
	private ImageView mBg5;
	private Button mBtnCursor;
	private Button mBtnSkip;
	private TextView mTextCursor;
	private ImageView mSensei;
	private ImageView mFukidashi;
	/**
	 * Each message step sets this true before calling catakoto(). The typing thread keeps going
	 * only while it stays true, and the skip listener and onStop() clear it to stop typing.
	 */
	private boolean mRunning = false;
	/**
	 * The typing thread writes the message it is showing here and reads it on each loop pass.
	 * menuFree() also rewrites placeholders in it.
	 */
	private String mDailyMsg = "";
	/**
	 * Created along with the activity on the main thread, so Runnables that the typing thread
	 * posts here run where views may be changed.
	 */
	private Handler mHandler = new Handler();
	private boolean mButtonOnFlg = false;

	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private TextView mText4;
	private TextView mText5;
	private TextView mText6;
	private TextView mText7;
	private ImageView mImage;
	private ImageView mImage2;
	private ImageView mImage3;
	/**
	 * Message texts in step order. --MEI1-- is replaced by the user's given name and --SEI1-- by
	 * the surname before display.
	 */
	private String mMsg[] = {
			"こんにちは、--MEI1--さん。\n"
					+ "私の「投影眼」では、その人の魂、さらにはそこに刻まれた文字を視ることができます。",
			"魂に刻まれた文字を読み解くことで、その人の未来も、隠している本音も、すべて明らかになるんですよ。",
			"--MEI1--さんのことも、10日間かけてお話ししていきますね。\n"
					+ "新しいお話をする準備ができたらお知らせするので、通知を受け取れるようにしておいてください。" };
	/**
	 * Menu id of the free reading. menuFree() sets it, it is saved across recreation, and it is
	 * passed to the result screen.
	 */
	private String mMenuID;
	private ProgressDialog progressDialog;

	// 占いAPIの応答処理
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String error_msg = "";
			try {
				progressDialog.dismiss(); // プログレスバーを消す
			} catch (Exception e) {

			}

			// The raw reply is stored before parsing, so it is what onSaveInstanceState() keeps
			// and what goResult() later forwards.
			mResultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("InputView", "resultData:" + mResultData);
			Map<String, Map<String, String>> resultJsonValue;
			try {
				resultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e) {
				e.printStackTrace();
				error_msg = "占うことができませんでした。\n" + error_msg;
				// control() runs only when the user dismisses the dialog. By then the counter
				// below has already been saved as TUTORIAL_ERROR, so that call takes the error
				// branch to the main screen.
				Functions.alertDialog(TutorialView.this, error_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						control();
					}
				});
				mButtonOnFlg = false;

				// エラー時はチュートリアルを終了してメイン画面へ遷移する
				PreferenceUtils.saveInt(mContext, "tutorial_counter",
						TUTORIAL_ERROR);
				return;
			}

			// エラーチェック
			String error = resultJsonValue.get("control").get("error");
			Functions.debuglog("InputView", "error:" + error);
			error_msg = resultJsonValue.get("control").get("msg");
			// The reply's "control" map carries error and msg, and only an error of "0" counts as
			// success.
			if (error != null && error.equals("0")) {
				Functions.debuglog("InputView", "step:2");
				// The MSG0 step disabled this button before typing began. Enabling it here is what
				// lets the user skip or advance, so the first message cannot be passed until a
				// successful reply arrives.
				mBtnCursor.setEnabled(true);
				mBtnCursor.setVisibility(View.VISIBLE);
			} else {

				// When the reply has no msg, the dialog text stays null and the fixed prefix is
				// not added.
				if (error_msg != null) {
					error_msg = "占うことができませんでした。\n" + error_msg;
				}

				// The tutorial ends, and the main screen opens, once the user has read the error.
				Functions.alertDialog(TutorialView.this, error_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						control();
					}
				});
				mButtonOnFlg = false;

				// エラー時はチュートリアルを終了してメイン画面へ遷移する
				PreferenceUtils.saveInt(mContext, "tutorial_counter",
						TUTORIAL_ERROR);

			}

		}
	};

	String mResultData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAppContext = this.getApplicationContext();
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// getData
		Intent intent = getIntent();
		mMode = intent.getStringExtra("mode");
		// The first step's reading survives the activity being recreated, as the saved step does.
		if (savedInstanceState != null) {
			mResultData = savedInstanceState.getString("menu_result_data");
			mMenuID = savedInstanceState.getString("menu_key");
		}

		// AppVersion取得
		try {
			Functions.debuglog("Tutorial", "get Version Name");
			// Filled once per process. Later creations find APP_VERSION non-empty and skip the
			// package lookup.
			if (AppConst.APP_VERSION.equals("")) {
				PackageManager packageManager = this.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getPackageName(), PackageManager.GET_ACTIVITIES);
				AppConst.APP_VERSION = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Functions.debuglog("Tutorial", "get Version Name error:"
					+ e.getMessage());
		}

		// 個人情報、ユーザー情報等の初期化
		mAppInit = PreferenceUtils.getBoolean(mAppContext, "application_init");

		// デバイスIDのセット
		UserUtils.setDeviceID( mContext);

		// ディスプレイサイズの取得
		viewDisplayEnv();

		// Must run before control(), because every step uses the views and cursor animation that
		// it looks up.
		layoutSwitch();

		// Resumes at whatever step the preference holds, so reopening the activity continues the
		// tutorial instead of restarting it.
		control();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Functions.debuglog("Tutorial", "onStart");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.debuglog("MainView", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// Global.REQUEST_TUTORIALVIEW matches the person input screen started from TUTORIAL_START.
		// Any result code moves on to MSG0 when the saved person is valid; a user who left the
		// screen without one leaves the tutorial too, at TUTORIAL_START.
		if (requestCode == Global.REQUEST_TUTORIALVIEW) {

			Person person1 = PersonUtils.build(0);
			PersonUtils.setPersonFromSaveData(this, person1);
			if (!PersonUtils.isValidate(person1)) {
				finish();
				return;
			}
			// Saved before control() so that the call below reads MSG0 and starts the first
			// message.
			try {
				PreferenceUtils.saveInt(mContext, "tutorial_counter",
						TUTORIAL_MSG0);
			} catch (Exception e) {
			}
			control();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The step itself lives in preferences, so only the reply and the menu id need the bundle.
		outState.putString("menu_result_data", mResultData);
		outState.putString("menu_key", mMenuID);
	}

	/**
	 * 通常表示処理
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Functions.debuglog("Tutorial", "onResume");

		mButtonOnFlg = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * バックグランド実行処理
	 * 
	 * アブリケーション終了時(ホームボタン押下等のバックグランド移動時)の処理として、文字送りとカーソルのアニメーションを停止
	 */
	@Override
	protected void onStop() {
		Functions.debuglog("Tutorial", "onStop");
		super.onStop();
		// Typing stops here for good. onStart() and onResume() do not call control(), so on return
		// the text stays as far as it got. The exiting thread still posts ShowButton, so the
		// cursor then offers the next step.
		mRunning = false;

		if (mAniCursor != null) {
			mAniCursor.cancel();
		}

	}

	/**
	 * アブリケーション終了時の処理
	 */
	@Override
	protected void onDestroy() {
		Functions.debuglog("Tutorial", "onDestroy");
		super.onDestroy();
		// Google課金の停止処理
		if (mHelper != null)
			mHelper.disposeWhenFinished();
		// The field is cleared whether or not a helper was set, and it is released only if
		// something assigned it.
		mHelper = null;

	}

	/**
	 * オプションメニューの作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * メニューボタンの押下処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * ウィンドウのフォーカス変更
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 表示処理
	 */
	private void layoutSwitch() {
		DisplayMetrics mDisp;
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		mDisp = new DisplayMetrics();
		disp.getMetrics(mDisp);

		// Views are looked up right after setContentView(). The cursor button and cursor text
		// start hidden until a step shows them.
		setContentView(R.layout.tutorial);

		ExTextView tv = (ExTextView) findViewById(R.id.ex_message);
		mBtnCursor = (Button) findViewById(R.id.button_cursor);
		mBtnCursor.setVisibility(View.INVISIBLE);
		mTextCursor = (TextView) findViewById(R.id.text_cursor);
		mTextCursor.setVisibility(View.INVISIBLE);
		mAniCursor = AnimationUtils.loadAnimation(mContext,
				R.anim.fade_flash_cursor);
		// When one flash of the cursor ends, the cursor text is hidden again. The hide is posted
		// to mHandler rather than done inside the callback.
		mAniCursor.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Functions.debuglog("", "CURSOR INVISIBLE");
							mTextCursor.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
							Functions.debuglog("", "" + e.getMessage());
						}
					}
				});
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				Functions.debuglog("", "CURSOR ANIMATION START");
			}
		});

		mSensei = (ImageView) findViewById(R.id.image_sensei);
		mFukidashi = (ImageView) findViewById(R.id.image_fukidashi);
		mBg2 = (ImageView) findViewById(R.id.image_bg2);
		mBg2.setVisibility(View.INVISIBLE);

		// The MSG1 step fades this image in while its message types.
		mImage = (ImageView) findViewById(R.id.img_ani_image);

	}

	/**
	 * ディスプレイイメージの表示環境を取得する
	 */
	private void viewDisplayEnv() {
		DisplayMetrics mDisp;
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		mDisp = new DisplayMetrics();
		disp.getMetrics(mDisp);

	}

	/**
	 * アプリケーション制御メイン処理
	 * 
	 * チュートリアルの進行状況(tutorial_counter)により処理ブロックを分岐
	 */
	private void control() {

		// Each step starts with the cursor and button hidden. catakoto() and ShowButton bring the
		// button back.
		invisibleCursor();

		int counter = PreferenceUtils.getInt(mContext, "tutorial_counter");
		// Person 0 is the user's own saved details, and their names fill the message placeholders.
		Person person = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(this, person);

		Functions.debuglog("", "Tutorial counter:" + counter);
		// A NullPointerException in any step ends control() silently and leaves the screen as it
		// was.
		try {
			switch (counter) {
			case TUTORIAL_START:
				// 本人情報の入力画面へ
				Intent intent;
				intent = new Intent(mContext.getApplicationContext(),
						TutorialEditPersonView.class);
				// The result returns to onActivityResult() under REQUEST_TUTORIALVIEW.
				intent.putExtra("editPersonNumber", "0");
				((Activity) mContext).startActivityForResult(intent, Global.REQUEST_TUTORIALVIEW);

				break;
			case TUTORIAL_MSG0:

				// mCatakotoSkip is assigned only in this step, and the MSG1 and MSG2 steps reuse
				// it. When pressed, it reads the counter to choose the full text for the current
				// step, and it uses the person and message view captured here.
				final ExTextView etv = ((ExTextView) findViewById(R.id.ex_message));
				// 文字送りをスキップして全文を表示する
				mCatakotoSkip = new View.OnClickListener() {
					public void onClick(View v) {
						mRunning = false;
						int counter = PreferenceUtils.getInt(mContext,
								"tutorial_counter");
						String msg = "";
						switch (counter) {
						case TUTORIAL_MSG0:
							msg = mMsg[0].replace("--MEI1--",
									person.getGivenname());
							break;
						case TUTORIAL_MSG1:
							msg = mMsg[1].replace("--MEI1--",
									person.getGivenname());
							break;
						case TUTORIAL_MSG2:
							msg = mMsg[2].replace("--MEI1--",
									person.getGivenname()).replace("--SEI1--",
									person.getSurname());
							break;
						case TUTORIAL_MSG3:
							msg = mMsg[3].replace("--MEI1--",
									person.getGivenname());
							break;
						}
						etv.setText(msg);
						ShowButton sb = new ShowButton();
						mHandler.post(sb);

						return;
					}
				};

				// Sends the free reading request. The reply arrives later in handler, which
				// re-enables the button that the next line disables.
				menuFree("free01");
				mBtnCursor.setEnabled(false);
				mAniCursor.cancel();
				mTextCursor.setVisibility(View.INVISIBLE);
				mRunning = true;

				catakoto(
						((ExTextView) findViewById(R.id.ex_message)),
						mMsg[0].replace("--MEI1--", person.getGivenname()));

				break;

			case TUTORIAL_MSG1:
				Map<String, Map<String, String>> resultJsonValue;

				try {

					resultJsonValue = UranaiAPI.convertFromJson(mResultData);

				} catch (Exception e) {
					Functions.debuglog("error", "");
				}

				mAniCursor.cancel();
				mTextCursor.setVisibility(View.INVISIBLE);

				mRunning = true;

				catakoto(
						((ExTextView) findViewById(R.id.ex_message)),
						mMsg[1].replace("--MEI1--", person.getGivenname()));

				Functions.StartAlphaAnimation(mImage, 0.0f, 1.0f, 500, 0);

				break;
			case TUTORIAL_MSG2:
				mAniCursor.cancel();
				mTextCursor.setVisibility(View.INVISIBLE);
				mFukidashi.setVisibility(View.VISIBLE);

				mRunning = true;
				catakoto(
						((ExTextView) findViewById(R.id.ex_message)),
						mMsg[2].replace("--MEI1--", person.getGivenname())
								.replace("--SEI1--", person.getSurname()));

				break;
			case TUTORIAL_MSG3:
				mAniCursor.cancel();
				mTextCursor.setVisibility(View.INVISIBLE);
				mFukidashi.setVisibility(View.VISIBLE);

				mRunning = true;
				catakoto(
						((ExTextView) findViewById(R.id.ex_message)),
						mMsg[3].replace("--MEI1--", person.getGivenname())
								.replace("--SEI1--", person.getSurname()));

				break;
			case TUTORIAL_CATEGORY_SENDAN:

				// The activity closes only when a non-empty mode extra was given. Otherwise this
				// step does nothing and the activity stays open.
				if (mMode != null && !mMode.equals("")) {
					// チュートリアルを終了して画面を閉じる
					PreferenceUtils.saveInt(mContext, "tutorial_counter",
							TUTORIAL_FIN);

					mButtonOnFlg = false;
					overridePendingTransition(0, 0);
					finish();

				}
				break;
			case TUTORIAL_ERROR:
				// 再度tutorialを起動しないようにして、メイン画面へ遷移する
				PreferenceUtils.saveInt(mContext, "tutorial_counter",
						TUTORIAL_FIN);
				PreferenceUtils
						.saveString(mContext, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
				// TUTORIAL_FIN was saved first, so the tutorial is not entered again. CLEAR_TOP
				// with NEW_TASK opens the main screen from the application context and removes
				// activities above it.
				intent = new Intent(getApplicationContext(), MainView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;

			case TUTORIAL_FIN:
				// mResultData is filled by the response handler and kept in the saved instance state;
				// it is what the result screen receives.
				goResult(mResultData);
				break;

			default:
				break;
			}
		} catch (NullPointerException e) {
			return;
		}
	}

	/**
	 * Skip listener built in the MSG0 step. catakoto() sets it on the cursor button while a
	 * message types.
	 */
	private View.OnClickListener mCatakotoSkip;
	// Counts the typing threads started; a thread that is no longer the latest stops typing.
	private volatile int mCatakotoCount = 0;

	/**
	 * メッセージを一文字ずつ表示する
	 */
	private void catakoto(final ExTextView tv, final String msg) {
		// The view is cleared first so that typing starts from an empty line.
		tv.setText(null);
		if (mRunning) {
			mBtnCursor.setOnClickListener(mCatakotoSkip);
			mBtnCursor.setVisibility(View.VISIBLE);
			// Incremented only from catakoto() on the main thread. The value captured here
			// identifies this thread, and any later catakoto() call makes it stale.
			final int count = ++mCatakotoCount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						try {
							mDailyMsg = msg;
							if (mDailyMsg != "") {
								// Runs length+2 times. Indexes 0 and length+1 post nothing and
								// only add the 80 ms wait. For a 10-character message with one "、"
								// and one "。", the total is 12×80 + 200 + 400 = 1560 ms. The loop
								// also ends as soon as mRunning turns false, whether by skip or by
								// onStop, or once a later message has started typing.
								for (int i = 0; i <= mDailyMsg.length() + 1
										&& mRunning && count == mCatakotoCount; i++) {
									if (i > 0 && i <= mDailyMsg.length()) {
										SetExText setText = new SetExText(tv,
												mDailyMsg.substring(0, i));

										// Each frame is a prefix of the message wrapped in
										// SetExText, so the view changes only on the main thread.
										mHandler.post(setText);

										// The extra pause follows the character just shown at i-1,
										// so punctuation appears before the wait starts.
										if (mDailyMsg.substring(i - 1, i)
												.equals("、")) {
											Thread.sleep(200);
										} else if (mDailyMsg
												.substring(i - 1, i)
												.equals("。")
												|| mDailyMsg.substring(i - 1,
														i).equals("！")
												|| mDailyMsg.substring(i - 1,
														i).equals("？")) {
											Thread.sleep(400);
										}

									}
									Thread.sleep(80);
								}
							}
							// Posted whether the loop finished or was stopped, so after a skip
							// ShowButton can run twice. It only sets the listener again and
							// restarts the cursor. A thread that a later message replaced posts
							// nothing.
							if (count == mCatakotoCount) {
								ShowButton sb = new ShowButton();
								mHandler.post(sb);
							}
						} catch (Exception e) {
							Functions.debuglog("Tutorial", e.getMessage());
						}

					} catch (Throwable e) {
						throw e;
					}
				}
			}).start();
		} else {

			// With mRunning false, the whole message appears at once, and no thread, skip listener
			// or ShowButton is set up.
			tv.setText(msg);

		}
	}

	/**
	 * 占い処理
	 * 
	 * 無料占い実行処理
	 */
	private void menuFree(String menuID) {

		// Kept so that the result screen and the saved state know which menu produced mResultData.
		mMenuID = menuID;

		// メニュー情報の取得
		DataBaseHelperApp mDbApp = new DataBaseHelperApp(mContext);
		// Menu data comes from the local app database. Its input layout type decides whether a
		// valid partner is required.
		TableMenu tableMenu = mDbApp.getMenu(menuID);

		// 入力値の設定{本人,相手}
		Person[] person = new Person[2];

		// Index 0 is the user and index 1 the partner, both loaded from saved data.
		person[0] = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(mContext, person[0]);

		person[1] = PersonUtils.build(1);
		PersonUtils.setPersonFromSaveData(mContext, person[1]);

		mDailyMsg = mDailyMsg.replace("--SEI1--", person[0].getSurname());
		mDailyMsg = mDailyMsg.replace("--MEI1--", person[0].getGivenname());

		// 入力のバリデーションチェックと占い実行
		menuExec(tableMenu, person);

	}

	private HashMap<String, String> mTrackingParams = null;

	/**
	 * 占い制御処理
	 * 
	 * 
	 * @param menu
	 *            メニュー
	 * @param person
	 *            個人情報
	 */
	private boolean menuExec(TableMenu menu, Person[] person) {
		// Returns true only when the request was sent. Each validation failure shows an alert and
		// returns false without sending anything.
		boolean flag = false;

		// 入力のバリデーションチェック
		if (!PersonUtils.isValidate(person[0])) {
			Functions.alertDialog(this, "あなたの情報に入力の誤りがあります。", null);
			return flag;
		}

		if (menu.getInputLayoutType() == 2) {
			if (!PersonUtils.isValidate(person[1])) {
				Functions.alertDialog(this, "あの人の情報に入力の誤りがあります。", null);
				return flag;
			}
			// For menus with input layout type 2, the partner must be valid and of a different sex
			// from the user.
			if (person[0].getSex().equals(person[1].getSex())) {
				Functions.alertDialog(this, "あの人には異性を入力してください。", null);
				return flag;
			}
		}

		// 占い実行
		Map<String, String> options = new HashMap<String, String>();

		// options is empty here, so setParam() adds no extra keys. An UnsupportedEncodingException
		// from setParam() is swallowed and leaves flag false; it can come only from the UTF-8
		// encoding, which every Java platform supports.
		APIResultClient resultHttpClient = new APIResultClient(this);
		try {
			if (setParam(resultHttpClient, menu, person, options)) {
				// The map from an earlier request is cleared before the field is pointed at the
				// new client's parameters.
				if (mTrackingParams != null) {
					mTrackingParams.clear();
				}
				mTrackingParams = resultHttpClient.getParams();
				// Asynchronous: the reply is delivered to handler, which carries on the tutorial
				// flow.
				resultHttpClient.getData(handler);
				flag = true;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return flag;
	}

	/**
	 * パラメータセット
	 * 
	 * @param http
	 * @param menu
	 * @param person
	 * @param options
	 * @return パラメータを設定できた場合true
	 * @throws UnsupportedEncodingException
	 */

	private boolean setParam(APIResultClient http, TableMenu menu,
			Person[] person, Map<String, String> options)
			throws UnsupportedEncodingException {
		boolean flag = false;

		// ttime is the current local time formatted as yyyyMMddHHmmss. key is derived from that
		// same ttime, so it must be set after it.
		SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat(
				"yyyyMMddHHmmss");

		http.putParam("menu_id", menu.getMenuId());
		http.putParam("ua_kind", "android");
		http.putParam("ttime", sdf_yyyyMMddHHmmss.format(System
				.currentTimeMillis()));
		http.putParam("key",
				UranaiAPI.getAccessKey(http.getParam("ttime")));

		// Only ua_kind and menu_id also go into the GET query string, for example
		// ua_kind=android&menu_id=free01 for the tutorial's menu.
		String getPram = "ua_kind=" + http.getParam("ua_kind") + "&menu_id="
				+ http.getParam("menu_id");
		http.setGetParam(getPram);

		Functions.debuglog("InputView", "person.length:" + person.length);
		// Without a valid user, no parameters for either person are added and false is returned.
		if (PersonUtils.isValidate(person[0])) {
			http.putParam("bymd1", person[0].getBirthday());
			http.putParam("bhms1", person[0].getBirthtime());
			http.putParam("bpref1", String.valueOf(person[0].getBornPref()));
			http.putParam("pref1", String.valueOf(person[0].getNowPref()));
			http.putParam("prn", String.valueOf(person[0].getNowPref()));
			http.putParam("sex1", person[0].getSex());
			http.putParam("bt1", person[0].getBloodPostCD());

			// Names are URL-encoded as UTF-8 before being stored.
			http.putParam("surname1",
					URLEncoder.encode(person[0].getSurname(), "UTF-8"));
			http.putParam("givenname1",
					URLEncoder.encode(person[0].getGivenname(), "UTF-8"));

			http.putParam("surnameKana1",
					URLEncoder.encode(person[0].getSurnameKana(), "UTF-8"));
			http.putParam("givennameKana1",
					URLEncoder.encode(person[0].getGivennameKana(), "UTF-8"));

			// Partner parameters are left out only for layout type 2 with an invalid partner.
			// Otherwise they are sent, even if the partner was never filled in.
			if (menu.getInputLayoutType() == 2
					&& !PersonUtils.isValidate(person[1])) {
				flag = false;
			} else {
				http.putParam("bymd2", person[1].getBirthday());
				http.putParam("bhms2", "999900");
				http.putParam("bpref2",
						String.valueOf(person[1].getBornPref()));
				http.putParam("sex2", person[1].getSex());
				http.putParam("bt2", person[1].getBloodPostCD());

				http.putParam("surname2",
						URLEncoder.encode(person[1].getSurname(), "UTF-8"));
				http.putParam("givenname2",
						URLEncoder.encode(person[1].getGivenname(), "UTF-8"));

				http.putParam("surnameKana2", URLEncoder.encode(
						person[1].getSurnameKana(), "UTF-8"));
				http.putParam("givennameKana2", URLEncoder.encode(
						person[1].getGivennameKana(), "UTF-8"));

				// Option entries are added after the fixed keys.
				if (options != null) {
					Set<String> keySet = options.keySet();
					Iterator<String> keyIte = keySet.iterator();
					while (keyIte.hasNext()) {
						String key = keyIte.next();
						String val = options.get(key);

						http.putParam(key, val);
					}
				}

				flag = true;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Opens the result screen with the menu id and the raw reply, then finishes this activity
	 * without a transition animation. The tutorial counter is not changed here.
	 */
	void goResult(String resultData) {
		// 占い画面へ
		Intent intent = new Intent(getApplicationContext(), GoResultView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("menu_key", mMenuID);
		intent.putExtra("menu_preview_flg", "false");
		intent.putExtra("menu_result_data", resultData);
		intent.putExtra("billing_order_id", "");
		startActivityForResult(intent, Global.REQUEST_INPUTVIEW);

		mButtonOnFlg = false;
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Runs on the main thread after a message finishes or is skipped. It reads the step at run
	 * time and binds the cursor button to save the following step and call control(): MSG0 leads
	 * to MSG1, MSG1 to MSG2, and MSG2 or MSG3 to TUTORIAL_FIN. Any other step leaves the button
	 * unchanged.
	 */
	private class ShowButton implements Runnable {
		@Override
		public void run() {
			int counter = PreferenceUtils.getInt(mContext, "tutorial_counter");
			switch (counter) {
			case TUTORIAL_MSG0:
				mBtnCursor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// チュートリアルを次へ進める
						PreferenceUtils.saveInt(mContext, "tutorial_counter",
								TUTORIAL_MSG1);
						control();
						return;
					}
				});
				visibleCursor();
				break;
			case TUTORIAL_MSG1:
				mBtnCursor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// チュートリアルを次へ進める
						PreferenceUtils.saveInt(mContext, "tutorial_counter",
								TUTORIAL_MSG2);
						control();
						return;
					}
				});
				visibleCursor();
				break;
			case TUTORIAL_MSG2:
				mBtnCursor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// チュートリアルを終えて結果画面へ進める
						PreferenceUtils.saveInt(mContext, "tutorial_counter", TUTORIAL_FIN);
						control();
						return;
					}
				});
				visibleCursor();
				break;
			case TUTORIAL_MSG3:
				mBtnCursor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// チュートリアルを終えて結果画面へ進める
						PreferenceUtils.saveInt(mContext, "tutorial_counter", TUTORIAL_FIN);
						control();
						return;
					}
				});
				visibleCursor();
				break;
			}
		}
	}

	private void visibleCursor() {
		// The animation is attached to the cursor text before it starts, and its end listener
		// hides the text again.
		mTextCursor.setAnimation(mAniCursor);
		mAniCursor.start();
		mTextCursor.setVisibility(View.VISIBLE);
		mBtnCursor.setVisibility(View.VISIBLE);
	}

	private void invisibleCursor() {
		// Detaching the animation before cancelling it leaves none on the view.
		mTextCursor.setAnimation(null);
		mAniCursor.cancel();
		mTextCursor.setVisibility(View.INVISIBLE);
		mBtnCursor.setVisibility(View.INVISIBLE);
	}

	/**
	 * Carries one text value from the typing thread to the main thread, where run() sets it on the
	 * view.
	 */
	private class SetExText implements Runnable {

		ExTextView mTv;
		String mTxt;

		public SetExText(ExTextView tv, String txt) {

			mTv = tv;
			mTxt = txt;
		}

		@Override
		public void run() {

			mTv.setText(mTxt);

		}
	}

	// -------------
	// バイリング処理
	// -------------
	public IabHelper mHelper;

}
