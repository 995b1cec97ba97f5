/*
 * Shows the input screen for one menu loaded from the local database: the saved data of one or two
 * persons, a lead text and numbered subtitles with name placeholders filled in, and a row of
 * buttons chosen by price and category. Each button validates the persons, builds request
 * parameters in setParam and sends them through APIResultClient, whose response arrives in one of
 * three Handlers (handler, handlerFree, handlerPoint). A successful response leads to one of three
 * places: straight to goResult, into the purchase flow of the Billing3ActivityView base class
 * (startOnBilling, then successOnBilling or falseOnBilling), or, for points, to local payment
 * records and then goResult. The mButtonOnFlg field is shared by all paths to ignore further
 * clicks while a request is in flight. goResult, falseOnBilling, buttonReset and most failure
 * branches clear it again.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Started with the menu ID in the "menu_key" extra. The base class supplies mHelper,
 * mMarketItemID, mPurchaseFinishedListener and helpers such as handleActivityResult,
 * saveOnBilling, trackingOnBilling and reConsume, and it calls the billing methods overridden
 * below.
 */
public class InputView extends Billing3ActivityView {
	/**
	 * Subtitle rows of the menu, read once in onCreate; getSubtitleArea skips rows whose text is
	 * empty.
	 */
	private ArrayList<TableSubtitle> mSubtitleList;
	private String mMenuID;
	/**
	 * Raw response text of the latest request, whichever handler received it; it is passed to the
	 * result view, saved with a store purchase and stored in the point payment result.
	 */
	private String mResultData;
	/**
	 * Click guard: set when a request starts so that further clicks are ignored until a failure
	 * branch, goResult, falseOnBilling or buttonReset clears it.
	 */
	private boolean mButtonOnFlg = false;
	/**
	 * True only when the preview button started the current request; handler then skips billing,
	 * and goResult passes the value on as a string.
	 */
	private boolean mPreviewButtonOnFlg = false;
	/**
	 * Purchase handed over by successOnBillingReConsume; while set, the next successful paid
	 * response consumes it instead of starting a new purchase, and it is cleared right after.
	 */
	private Purchase mReConsumePurchase = null;
	private TableMenu mMenu;
	/**
	 * Index 0 is the user, index 1 the other person; both are filled from saved data in onCreate
	 * and refreshed when the result view returns.
	 */
	private Person[] person = new Person[2];
	private Context mContext;
	/**
	 * Parameter map of the last request as returned by APIResultClient.getParams; the previous map
	 * is cleared before it is replaced.
	 */
	private HashMap<String, String> mTrackingParams = null;
	private Button mButtonResult = null;
	/**
	 * Set only when the point purchase is confirmed; sent to the result view and reset by
	 * goResult.
	 */
	private boolean mIsPointPay;
	private boolean mIsFree;
    /**
     * Set by setMenuLead; catakoto animates text only while this is true.
     */
    private boolean mRunning = false;
    /**
     * Created during field initialisation on the main thread, so Runnables posted from worker
     * threads update views there.
     */
    private Handler mHandler = new Handler();
    private String mMenuLead = null;
    private ExTextView mtv = null;

	/**
	 * All request parameters joined as "&key=value", built at the end of setParam and passed to
	 * the purchase tracking in successOnBilling.
	 */
	private String mResultRequest = null;
	
	private ProgressDialog progressDialog; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    //タイトルバー非表示

		mContext = this;
		// Functions関数に渡すContextを設定
		mMenuID = getIntent().getStringExtra("menu_key");
		mMarketItemID = Functions.getMarketItemID(mMenuID);
		DataBaseHelperApp dataBaseHelper = new DataBaseHelperApp(mContext);
		mMenu = dataBaseHelper.getMenu(mMenuID);
		// An unknown menu ID yields a menu without an ID; the activity closes before any person,
		// layout or tracking work.
		if(mMenu.getMenuId() == null) {
			finish();
			return;
		}

		mSubtitleList = dataBaseHelper.getSubTitleList(mMenuID);
		// Decides in handler whether a successful response goes straight to the result view or
		// into billing.
		mIsFree = Functions.isFree(mMenu);
    	person[0] = PersonUtils.build(0);
    	PersonUtils.setPersonFromSaveData(this,person[0]);
    	person[1] = PersonUtils.build(1);
    	PersonUtils.setPersonFromSaveData(this,person[1]);
    	mIsPointPay = false;
    	// tracking_prev is put even when the extra is missing (a null value); tracking_prev_menu
    	// is added only when present.
    	String trackingPrev = getIntent().getStringExtra("tracking_prev");
    	HashMap<String, String> trackingParams = new HashMap<String, String>();
	    trackingParams.put("action", "input");
	    trackingParams.put("menu_id", mMenuID);
	    trackingParams.put("prev", trackingPrev);
		if (getIntent().getStringExtra("tracking_prev_menu") != null) {
			trackingParams.put("prev_menu", getIntent().getStringExtra("tracking_prev_menu"));
		}
	    Functions.tracking(mContext, trackingParams);

		// Firebase Analytics
		try {
			// Analytics failures are caught and ignored so they cannot stop the screen from
			// opening.
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_"+mMenu.getMenuId());
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_"+mMenu.getMenuTitle());
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_"+String.valueOf(mMenu.getCategoryId()));
			bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
			bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		}catch (Exception e){
		}
  	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.debuglog("InputView", "onActivityResult("  + requestCode + "," + resultCode + "," + data);
		// Billing results (request 10001 from startOnBilling) go to handleActivityResult first;
		// the Global.REQUEST_INPUTVIEW check below still runs either way.
		if (handleActivityResult(requestCode, resultCode, data)) {
			Functions.debuglog("InputView", "onActivityResult handled by IABUtil.");
		}
		if (requestCode == Global.REQUEST_INPUTVIEW) {
			// setLayout draws with the person objects as they are; they are then refreshed from
			// saved data and their texts rewritten. Android calls onResume after this method, and
			// onResume runs setLayout once more with the refreshed persons.
			setLayout();

			PersonUtils.setPersonFromSaveData(this,person[0]);
			PersonUtils.setPersonFromSaveData(this,person[1]);

			/* 画面再表示 */
			if( mMenu.getInputLayoutType() == 1 ){
				setPersonLayout(person[0]);
			} else {
				setPersonLayout(person[0]);
				setPersonLayout(person[1]);
			}
		}
	}

	@Override
	public void onResume() {
  		super.onResume();
		// ボタン有効化
  		buttonReset();

		/* 画面描画*/
		setLayout();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Firebase Analytics
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "INPUT");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
	
    protected void onDestroy() {
    	Functions.debuglog("InputView", "onDestroy");
        super.onDestroy();
    }
    
    /**
     * Fills the name text of the area chosen by person number: 0 uses area 1, 1 uses area 2, and
     * any other number returns without change. Sex and birthday are written only for person 0.
     * Every call ends with setMenuLead, so the two-person layout sets the lead text twice per
     * redraw.
     */
    private void setPersonLayout(Person person){
    	LinearLayout area = null;
    	if( person.getPersonNo() == 0 ){
    		area = (LinearLayout)findViewById(R.id.input_person1_area);
    	} else if( person.getPersonNo() == 1 ) {
    		area = (LinearLayout)findViewById(R.id.input_person2_area);
    	} else {
    		return;
    	}
    
    	// 　名前の設定
    	TextView tv = (TextView)area
				.findViewById(R.id.text_name1);
		tv.setText(person.getSurname() + " " + person.getGivenname());
		if (person.getPersonNo() == 0) {
			tv = (TextView) area.findViewById(R.id.text_sex);
			tv.setText(PersonUtils.getSexName(person.getSex()));

			tv = (TextView) area.findViewById(R.id.text_birthday);
			tv.setText(DateUtils.fromYYYYMMDD(person.getBirthday()));
		}
		Functions.debuglog("InputView", "invalidate");
		area.invalidate();

		setMenuLead();
    }

	/**
	 * Reads both persons again from saved data into local objects, separate from the person field,
	 * and fills the placeholders of the menu lead. --SEI1-- and --MEI1-- take person 0's surname
	 * and given name. Person 1's names are used only when its given name is non-empty; otherwise a
	 * fixed word is used.
	 */
	private void setMenuLead(){
		Person[] person = new Person[2];
		person[0] = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(mContext,person[0]);
		person[1] = PersonUtils.build(1);
		PersonUtils.setPersonFromSaveData(mContext,person[1]);
		// Enables the typed-out text mode used by catakoto.
		mRunning = true;
		mMenuLead = mMenu.getMenuLead();
		String str = mMenuLead.replace("--SEI1--",person[0].getSurname());
		str = str.replace("--MEI1--",person[0].getGivenname());
		if( ((person[1].getGivenname() != null) && !person[1].getGivenname().equals("")) ){
			str = str.replace("--SEI2--",person[1].getSurname());
			str = str.replace("--MEI2--",person[1].getGivenname());
		} else {
			// The forms followed by さん are replaced first, so the suffix disappears together with
			// the placeholder; the bare placeholders are replaced afterwards. For example,
			// "--SEI2--さん" becomes あのひと, not あのひとさん.
			str = str.replace("--SEI2--さん","あのひと").replace("--MEI2--さん","あのひと");
			str = str.replace("--SEI2--","あのひと").replace("--MEI2--","あのひと");
		}
		ExTextView ext = (ExTextView)findViewById(R.id.ex_menu_lead);
		ext.setText(str);
	}
	
    /**
     * Inflates the one-person layout for input layout type 1 and the two-person layout otherwise,
     * then fills the person rows, header button, title image, menu title and subtitles, and picks
     * the button row. setContentView replaces every view, so all click listeners are attached
     * again on each call.
     */
    private void setLayout(){
		if( mMenu.getInputLayoutType() == 1 ){
		    setContentView(R.layout.input_person1);
		} else {
		    setContentView(R.layout.input_person2);
		}

		LinearLayout area = null;
		View rowView = null;
    	
    	if( mMenu.getInputLayoutType() == 1 ){
			area = (LinearLayout)findViewById(R.id.input_person1_area);
			area.removeAllViews();
			rowView = LayoutUtils.getRowInputPerson1View(this, person[0]);
			area.addView(rowView);
			setPersonLayout(person[0]);
    	} else {
			area = (LinearLayout)findViewById(R.id.input_person1_area);
			area.removeAllViews();
			rowView = LayoutUtils.getRowInputPerson1View(this, person[0]);
			area.addView(rowView);
			area = (LinearLayout)findViewById(R.id.input_person2_area);
			area.removeAllViews();
			rowView = LayoutUtils.getRowInputPerson2View(this, person[1]);
			area.addView(rowView);
			setPersonLayout(person[0]);
			setPersonLayout(person[1]);

    	}
		Button buttonHeaderTop = (Button)findViewById(R.id.button_header_top);
		buttonHeaderTop.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		       	Intent intent = new Intent(getApplicationContext(),MenuListView.class);
		       	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    }
		});
		
		// The title drawable is looked up by a name built from the category ID; category 101 gives
		// title101_off_2x. getIdentifier returns 0 when there is no such drawable, and
		// setBackgroundResource(0) then removes the background.
		int resId = mContext.getResources().getIdentifier("title"+mMenu.getCategoryId()+"_off_2x","drawable",mContext.getPackageName());
		if( resId != 0 ){
			Functions.debuglog("InputView","resId : "+resId);
		}
 		LinearLayout titleArea = (LinearLayout)findViewById(R.id.title);
 		titleArea.setBackgroundResource(resId);

		// メニュータイトル設定
		ExTextView textMenu = (ExTextView) findViewById(R.id.menu_title);
		textMenu.setText(mMenu.getMenuTitle());

		LinearLayout subtitleLinearLayout = (LinearLayout) findViewById(R.id.subtitle_area);
		subtitleLinearLayout.removeAllViews();
		getSubtitleArea(subtitleLinearLayout, person);

		LinearLayout buttonArea = null;
		LinearLayout buttonAreaOff = null;

		/* 無料メニューの場合は無料ボタンを表示 */
		if( mMenu.getPayPrice() == 0 && (mMenu.getCategoryId() == 0 || mMenu.getCategoryId() == 100 || mMenu.getCategoryId() == 200 || mMenu.getCategoryId() == 300 || mMenu.getCategoryId() == 101 || mMenu.getCategoryId() == 102 || mMenu.getCategoryId() == 103 || mMenu.getCategoryId() == 104 || mMenu.getCategoryId() == 105 || mMenu.getCategoryId() == 106 || mMenu.getCategoryId() == 107 || mMenu.getCategoryId() == 108 || mMenu.getCategoryId() == 109 || mMenu.getCategoryId() == 110) ){
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = mInflater.inflate(R.layout.row_free_button, null);

			// button_area1 takes the row when the required persons are valid and button_area2
			// otherwise, and the other area is hidden. Type 1 needs only person 0; other types
			// need both.
			if( mMenu.getInputLayoutType() == 1 ){
				if( PersonUtils.isValidate(person[0]) ){
					buttonArea = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff.setVisibility(View.GONE);
				} else {
					buttonArea = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff.setVisibility(View.GONE);
				}
			} else {
				if( PersonUtils.isValidate(person[0]) && PersonUtils.isValidate(person[1]) ){
					buttonArea = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff.setVisibility(View.GONE);
				} else {
					buttonArea = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff.setVisibility(View.GONE);
				}
			}
			buttonArea.removeAllViews();
			buttonArea.addView(rowView);

			// Looked up on the whole activity, which finds the button inside the row just added.
			Button buttonFree = (Button)findViewById(R.id.button_free);
			buttonFree.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	Functions.debuglog("InputView","mButtonOnFlg:"+mButtonOnFlg);
					if (!mButtonOnFlg) {
						mButtonOnFlg = true;
						mPreviewButtonOnFlg = false;

						setWaitLayout();
					}
			    }
			});
		} else {
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// DB判定
			DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
			// A menu already recorded in the payment database gets the row with a payment-history
			// button, otherwise the plain pay row; both show the price from
			// Functions.getPriceText.
			if (dataBaseHelperPayment.isPayment(mMenuID)) {
				rowView = mInflater.inflate(R.layout.row_pay_history_button, null);
				Button buttonHistory = (Button)rowView.findViewById(R.id.button_history2);
				buttonHistory.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				       	startActivity(new Intent(getApplicationContext(),PaymentHistoryView.class));
				    }
				});
				// 金額の設定
				TextView tv = (TextView)rowView.findViewById(R.id.text_price2);
				tv.setText(Functions.getPriceText(mMenu.getPayPrice()));
			} else {
				rowView = mInflater.inflate(R.layout.row_pay_button, null);

				// 金額の設定
				TextView tv = (TextView)rowView.findViewById(R.id.text_price2);
				tv.setText(Functions.getPriceText(mMenu.getPayPrice()));
			}
		
			if( mMenu.getInputLayoutType() == 1 ){
				if( PersonUtils.isValidate(person[0]) ){
					buttonArea = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff.setVisibility(View.GONE);
				} else {
					buttonArea = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff.setVisibility(View.GONE);
				}
			} else {
				if( PersonUtils.isValidate(person[0]) && PersonUtils.isValidate(person[1]) ){
					buttonArea = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff.setVisibility(View.GONE);
				} else {
					buttonArea = (LinearLayout)findViewById(R.id.button_area2);
					buttonAreaOff = (LinearLayout)findViewById(R.id.button_area1);
					buttonAreaOff.setVisibility(View.GONE);
				}
			}
			buttonArea.removeAllViews();
			buttonArea.addView(rowView);

			// Preview sends the same request as pay but sets mPreviewButtonOnFlg, so a successful
			// response in handler opens the result view without billing.
			Button buttonPreview = (Button)rowView.findViewById(R.id.button_preview);
			buttonPreview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!mButtonOnFlg) {
						mButtonOnFlg = true;
						mPreviewButtonOnFlg = true;

						if (!menuExec(mMenu, person)) {
							mButtonOnFlg = false;
						}
					}
				}
			});

			// With the preview flag off, a successful response in handler goes to reConsume when a
			// purchase is pending, or to startOnBilling otherwise.
			Button buttonPay = (Button)rowView.findViewById(R.id.button_pay);
			buttonPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!mButtonOnFlg) {
						mButtonOnFlg = true;
						mPreviewButtonOnFlg = false;
						Functions.debuglog("InputView","buttonPay onClick");
						if (!menuExec(mMenu, person)) {
							mButtonOnFlg = false;
						}
					}
				}
			});

			// Point purchase validates first, then compares the stored point balance with the
			// price before anything is sent.
			Button buttonPointPay = (Button)rowView.findViewById(R.id.button_pay_point);
			buttonPointPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!mButtonOnFlg) {
						// Two-person menus need both persons valid and of different sex;
						// setWaitLayout, menuExec and menuExecFree repeat these same three checks.
						if (!PersonUtils.isValidate(person[0])) {
							Functions.alertDialog(mContext, "あなたの情報に入力の誤りがあります。", null);
						} else if ( (mMenu.getInputLayoutType() == 2) && !PersonUtils.isValidate(person[1])) {
							Functions.alertDialog(mContext, "あの人の情報に入力の誤りがあります。", null);
						} else if ( (mMenu.getInputLayoutType() == 2) && (person[0].getSex().equals(person[1].getSex())) ){
							Functions.alertDialog(mContext, "あの人には異性を入力してください。", null);	
						}else{
							Functions.debuglog("InputView","buttonPointPay onClick");
							mButtonOnFlg = true;
							mPreviewButtonOnFlg = false;
							DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
							int point = dataBaseHelperPoint.getPoint();
							// With 300 points and a price of 500, the shortage dialog gets --X-- =
							// 500 and --Y-- = 300, and the guard is released. With 500 points or
							// more, the confirmation dialog is shown instead.
							if(point < mMenu.getPayPrice()){
								new AlertDialog.Builder(mContext)
										.setTitle("ポイントが不足しています")
										.setMessage(getString(R.string.point_not_enough)
												.replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--Y--", String.valueOf(point)))
										.setPositiveButton("OK", null)
										.setCancelable(false)
										.show();
								mButtonOnFlg = false;
							}else{
								new AlertDialog.Builder(mContext)
										.setTitle("購入確認")
										.setMessage(getString(R.string.point_pay)
												.replace("--X--", String.valueOf(mMenu.getPayPrice()))
												.replace("--menu--", mMenu.getMenuTitle())
												.replace("--Y--", String.valueOf(point)))
										.setPositiveButton("ポイントで購入", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Set before the request so that goResult, reached
												// through handlerPoint, reports a point purchase.
												mIsPointPay = true;
												if (!menuExecPoint(mMenu, person)) {
													mButtonOnFlg = false;
												}
											}
										})
										.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Cancelling only releases the guard; no request was
												// sent.
												mButtonOnFlg = false;
											}
										})
										.setCancelable(false)
										.show();
							}
						}
					}
				}
			});
		}
    }

	// 入力チェック後、無料メニューを別スレッドで実行
	private void setWaitLayout(){
		// The flag is released here for an input error. The free request sets it again and runs on a
		// new thread; its answer arrives through handlerFree, whose error or goResult releases it.
		mButtonOnFlg = false;
		if (!PersonUtils.isValidate(person[0])) {
			Functions.alertDialog(mContext, "あなたの情報に入力の誤りがあります。", null);
		} else if ( (mMenu.getInputLayoutType() == 2) && !PersonUtils.isValidate(person[1])) {
			Functions.alertDialog(mContext, "あの人の情報に入力の誤りがあります。", null);
		} else if ( (mMenu.getInputLayoutType() == 2) && (person[0].getSex().equals(person[1].getSex())) ){	
			Functions.alertDialog(mContext, "あの人には異性を入力してください。", null);
		}else{
			mButtonOnFlg = true;
            // menuExecFree runs off the main thread. Its response goes to handlerFree, a Handler
            // created with the main looper when the activity was built.
            new Thread(new Runnable() {
                public void run() {
					if (!menuExecFree(mMenu, person)) {
						mButtonOnFlg = false;
					}
                }
            }).start();
		}
	}

	// Menu execute
		private boolean menuExec(TableMenu menu, Person[] person) {
			// Validates, builds the parameters through setParam and starts the request whose
			// response goes to handler. It returns true only when the request was started, so
			// callers release mButtonOnFlg on false.
			boolean result = false;
			if (!PersonUtils.isValidate(person[0])) {
				Functions.alertDialog(this, "あなたの情報に入力の誤りがあります。", null);
			} else if ((menu.getInputLayoutType() == 2) && !PersonUtils.isValidate(person[1])) {
				Functions.alertDialog(this, "あの人の情報に入力の誤りがあります。", null);
			} else if ((menu.getInputLayoutType() == 2) && (person[0].getSex().equals(person[1].getSex()))) {
				Functions.alertDialog(this, "あの人には異性を入力してください。", null);
			}else {
				Map<String, String> options = new HashMap<String, String>();

				APIResultClient resultHttpClient = new APIResultClient(this);

				try {
					if (setParam(resultHttpClient, menu, person, options)) {
						if (mTrackingParams != null) {
							mTrackingParams.clear();
						}
						mTrackingParams = resultHttpClient.getParams();
						resultHttpClient.getData(handler);
						result = true;
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			// A failed validation, a false setParam or an UnsupportedEncodingException leaves
			// result false.
			return result;
		}

	// Menu execute
	private boolean menuExecFree(TableMenu menu, Person[] person) {
		// Same steps as menuExec, but the response goes to handlerFree, which opens the result
		// view on success without any billing.
		boolean result = false;
		if (!PersonUtils.isValidate(person[0])) {
			Functions.alertDialog(mContext, "あなたの情報に入力の誤りがあります。", null);
		} else if ((menu.getInputLayoutType() == 2) && !PersonUtils.isValidate(person[1])) {
			Functions.alertDialog(mContext, "あの人の情報に入力の誤りがあります。", null);
		} else if ((menu.getInputLayoutType() == 2) && (person[0].getSex().equals(person[1].getSex())) ){
			Functions.alertDialog(mContext, "あの人には異性を入力してください。", null);
		}else {
			Map<String, String> options = new HashMap<String, String>();

			APIResultClient resultHttpClient = new APIResultClient(this);

			try {
				if (setParam(resultHttpClient, menu, person, options)) {
					if (mTrackingParams != null) {
						mTrackingParams.clear();
					}
					mTrackingParams = resultHttpClient.getParams();
					resultHttpClient.getData(handlerFree);
					result = true;
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	// ポイント購入時のメニュー実行
	private boolean menuExecPoint(TableMenu menu, Person[] person){
		// Runs no input checks here, because the point button ran them before its confirmation
		// dialog, and sends the response to handlerPoint. An encoding failure or a false setParam
		// returns false.
		Map<String, String> options = new HashMap<String, String>();
		APIResultClient resultHttpClient = new APIResultClient(this);

		try {
			if(setParam(resultHttpClient, menu, person, options)){
				if( mTrackingParams != null ) {
					mTrackingParams.clear();
				}
				mTrackingParams = resultHttpClient.getParams();
				resultHttpClient.getData(handlerPoint);
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return false;
	}

	// パラメータ設定
	private boolean setParam(
			APIResultClient resultHttpClient, 
			TableMenu menu, 
			Person[] person,
			Map<String, String> options) throws UnsupportedEncodingException{
		// Puts the menu, platform, time stamp, access key, a GET string and both persons' data
		// into the client. It returns false when person 0 is invalid, or when a two-person menu
		// has an invalid person 1; in that case some parameters may already have been put.
		boolean result = true;
        
		// The time stamp is the current local time formatted as yyyyMMddHHmmss (14 digits). The
		// key is derived from the ttime value already put, so ttime must be put first.
		SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

		// パラメータ設定
		resultHttpClient.putParam("menu_id", menu.getMenuId());
		resultHttpClient.putParam("ua_kind", "android");
		resultHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));
		resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));

		// Menu ID 12 gives "ua_kind=android&menu_id=12".
		String getParam = "ua_kind="+ resultHttpClient.getParam("ua_kind") + "&menu_id=" + resultHttpClient.getParam("menu_id");
		resultHttpClient.setGetParam(getParam);
        
		// 個人情報
		Functions.debuglog("InputView","person.length:"+person.length);
		if (PersonUtils.isValidate(person[0])) {
			resultHttpClient.putParam("bymd1", person[0].getBirthday());
			resultHttpClient.putParam("bhms1", person[0].getBirthtime());
			resultHttpClient.putParam("bpref1", String.valueOf(person[0].getBornPref()));
			resultHttpClient.putParam("pref1", String.valueOf(person[0].getNowPref()));
			// prn repeats person 0's getNowPref value.
			resultHttpClient.putParam("prn",String.valueOf(person[0].getNowPref()));
			resultHttpClient.putParam("sex1", person[0].getSex());
			resultHttpClient.putParam("bt1", person[0].getBloodPostCD());
			// Only the four name fields are URL-encoded as UTF-8; the other values are put as the
			// getters return them.
			resultHttpClient.putParam("surname1", URLEncoder.encode(person[0].getSurname(),"UTF-8"));
			resultHttpClient.putParam("givenname1", URLEncoder.encode(person[0].getGivenname(),"UTF-8"));
			resultHttpClient.putParam("surnameKana1",URLEncoder.encode(person[0].getSurnameKana(),"UTF-8"));
			resultHttpClient.putParam("givennameKana1",URLEncoder.encode(person[0].getGivennameKana(),"UTF-8"));

			// Person 1's fields are also put for one-person menus, and they carry whatever the
			// saved person 1 holds.
			if( (menu.getInputLayoutType()==2) && !PersonUtils.isValidate(person[1]) ) {
				return false;
			}
			resultHttpClient.putParam("bymd2", person[1].getBirthday());
			resultHttpClient.putParam("bhms2", person[1].getBirthtime());
			resultHttpClient.putParam("bpref2", String.valueOf(person[1].getBornPref()));
			resultHttpClient.putParam("sex2", person[1].getSex());
			resultHttpClient.putParam("bt2", person[1].getBloodPostCD());
			resultHttpClient.putParam("surname2",URLEncoder.encode(person[1].getSurname(),"UTF-8"));
			resultHttpClient.putParam("givenname2",URLEncoder.encode(person[1].getGivenname(),"UTF-8"));
			resultHttpClient.putParam("surnameKana2",URLEncoder.encode(person[1].getSurnameKana(),"UTF-8"));
			resultHttpClient.putParam("givennameKana2",URLEncoder.encode(person[1].getGivennameKana(),"UTF-8"));

			// Option
			if( options != null ) {
				Set<String> keySet = options.keySet();
			    Iterator<String> keyIte = keySet.iterator();
			    while(keyIte.hasNext()) {
			    	String key = keyIte.next();
			    	String val = options.get(key);
			    	resultHttpClient.putParam(key, val);
			    }
			}

			Map<String,String> request = resultHttpClient.getParams();
			Set<String> requestkeySet = request.keySet();
		    Iterator<String> requestkeyIte = requestkeySet.iterator();
		    // Rebuilt from the full parameter map in its iteration order; entries a=1 and b=2 give
		    // "&a=1&b=2".
		    mResultRequest = "";
		    while(requestkeyIte.hasNext()) {
		    	String key = requestkeyIte.next();
		    	String val = request.get(key);
		    	mResultRequest += "&"+key+"="+val;
		    }
		}else {
			result = false;
		}
		return result;
	}

	/**
	 * Moves progress_bar from 0 to 100 in steps of 4 (i from 0 to 25), about 200 ms apart, roughly
	 * five seconds in all. It then posts to the main thread to hide layout_progress and show
	 * mButtonResult.
	 */
	void goProgressStart() {
		new Thread(new Runnable() {
			public void run() {
				ProgressBar progressBar = (ProgressBar) ((Activity) mContext).findViewById(R.id.progress_bar);
				for (int i = 0; i < 26; i++) {
					int progress = i * 4;
					try {
						progressBar.setProgress(progress);
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				// View visibility changes are posted to mHandler so they run on the main thread,
				// not on this worker.
				mHandler.post(new Runnable() {
					public void run() {
						((LinearLayout) ((Activity) mContext).findViewById(R.id.layout_progress)).setVisibility(View.GONE);
						mButtonResult.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	// 占い結果を受け取るハンドラ
	private final Handler handler = new Handler() {
			// Parses RESPONSE into maps keyed by section; a control error of "0" is success. On
			// success a non-free menu logs add_to_cart, and then free menus and previews go to
			// goResult. Otherwise a pending re-consume purchase is consumed, or a new purchase
			// starts.
			public void handleMessage(Message msg) {
				String error_msg = "";
				Bundle data = msg.getData();
				mResultData = data.getString("RESPONSE");
				Functions.debuglog("InputView", "resultData:" + mResultData);
				Map<String, Map<String, String>> resultJsonValue = null;
				try {
					resultJsonValue = UranaiAPI.convertFromJson(mResultData);
				} catch (JSONException e) {
					e.printStackTrace();
					error_msg = "占うことができませんでした。\n" + error_msg;  
					Functions.alertDialog(InputView.this, error_msg, null);
					mButtonOnFlg = false;
					return;
				}

				// The parsed result must contain a control section; both error and msg are read
				// from it.
				final String error = resultJsonValue.get("control").get("error");
				Functions.debuglog("InputView", "error:" + error);
				error_msg = resultJsonValue.get("control").get("msg");
				if ((error != null) && error.equals("0")) {
					Functions.debuglog("InputView", "step:2");
					if( !mIsFree ) {
						// Firebase Analytics
						try {
							FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_"+mMenu.getMenuId());
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_"+mMenu.getMenuTitle());
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_"+String.valueOf(mMenu.getCategoryId()));
							bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
							bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
							firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
						}catch (Exception e){
						}
					}
					if( mIsFree || mPreviewButtonOnFlg ) {
						goResult(null);
					}else{
						 if (!mIsFree) {
							 // The request was resent from the re-consume dialog, so the stored
							 // purchase is consumed instead of buying again.
							 if (mReConsumePurchase != null) {
								 reConsume(mReConsumePurchase);
								 mReConsumePurchase = null;
							 }else{
								 startOnBilling();
							 }
						 }
					}
				} else {
					// When msg is absent, the alert receives null instead of the prefixed text.
					if (error_msg != null) {
						error_msg = "占うことができませんでした。\n" + error_msg;
					}
					Functions.alertDialog(InputView.this, error_msg, null);
					mButtonOnFlg = false;
				}
			}
	};

	// 無料診断結果を受け取るハンドラ
	private final Handler handlerFree = new Handler() {
		// Parses the response the same way as handler; on success it always opens the result view
		// with no order ID, and its alerts use a different wording.
		public void handleMessage(Message msg) {
			String error_msg = "";
			Bundle data = msg.getData();
			mResultData = data.getString("RESPONSE");
			Functions.debuglog("InputView", "resultData:" + mResultData);
			Map<String, Map<String, String>> resultJsonValue = null;
			try {
				resultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e) {
				e.printStackTrace();
				error_msg = "診断することができませんでした。\n" + error_msg;
				Functions.alertDialog(InputView.this, error_msg, null);
				mButtonOnFlg = false;
				return;
			}

			final String error = resultJsonValue.get("control").get("error");
			Functions.debuglog("InputView", "error:" + error);
			error_msg = resultJsonValue.get("control").get("msg");
			if ((error != null) && error.equals("0")) {
				Functions.debuglog("InputView", "step:2");
				goResult(null);
			} else {
				if (error_msg != null) {
					error_msg = "診断することができませんでした。\n" + error_msg;
				}
				Functions.alertDialog(InputView.this, error_msg, null);
				mButtonOnFlg = false;
			}
		}
	};

	// ポイント購入時の占い結果を受け取るハンドラ
	private final Handler handlerPoint = new Handler() {
		// On success it logs add_to_cart and a begin_checkout marked byPoint. It then stores a
		// Payment and a PaymentResult that share the same codes, with the response text in the
		// result, and opens the result view with that order code.
		public void handleMessage(Message msg) {
			String error_msg = "";
			Bundle data = msg.getData();
			mResultData = data.getString("RESPONSE");
			Functions.debuglog("InputView", "resultData:" + mResultData);
			Map<String, Map<String, String>> resultJsonValue = null;
			try {
				resultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e) {
				e.printStackTrace();
				error_msg = "占うことができませんでした。\n" + error_msg;
				Functions.alertDialog(InputView.this, error_msg, null);
				mButtonOnFlg = false;
				return;
			}

			final String error = resultJsonValue.get("control").get("error");
			Functions.debuglog("InputView", "error:" + error);
			error_msg = resultJsonValue.get("control").get("msg");
			if ((error != null) && error.equals("0")) {
				Functions.debuglog("InputView", "step:2");
				// Firebase Analytics
				try {
					FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_"+mMenu.getMenuId());
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_"+mMenu.getMenuTitle());
					bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_"+String.valueOf(mMenu.getCategoryId()));
					bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
					bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
					firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
				}catch (Exception e){
				}
				try {
					FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_"+mMenu.getMenuId());
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_"+mMenu.getMenuTitle());
					bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_"+String.valueOf(mMenu.getCategoryId()));
					bundle.putString("byPoint", "true");
					bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
					bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "direct");
					bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
					firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
				}catch (Exception e){
				}

				// The order code is the current time as yyyyMMddHHmmss. Each of the three values
				// reads the clock separately, so they can differ by a few milliseconds.
				SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
				String dmyOrder = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());
				DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
				SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String str_date = sdf_date.format(System.currentTimeMillis());
				String code = String.valueOf(System.currentTimeMillis());
				// mkb_code is "mkb_" followed by the epoch milliseconds, so it differs from the
				// 14-digit order code.
				String mkb_code = "mkb_"+code;
				Payment payment = new Payment();
				payment.setCode(dmyOrder);
				payment.setMkbCode(mkb_code);
				payment.setPayTime(str_date);
				payment.setMenuId(mMenu.getMenuId());
				payment.setMenuTitle(mMenu.getMenuTitle());
				payment.setPayPrice(mMenu.getPayPrice());
				// Both records are written with status "0".
				payment.setStatus("0");
				dataBaseHelperPayment.insertPayment(payment);
				PaymentResult paymentResult = new PaymentResult();
				paymentResult.setCode(dmyOrder);
				paymentResult.setMkbCode(mkb_code);
				paymentResult.setStatus("0");
				paymentResult.setResultData(mResultData);
				dataBaseHelperPayment.insertPaymentResult(paymentResult);
				dataBaseHelperPayment.close();

				goResult(dmyOrder);
			} else {
				if (error_msg != null) {
					error_msg = "占うことができませんでした。\n" + error_msg;
				}
				Functions.alertDialog(InputView.this, error_msg, null);
				mButtonOnFlg = false;
			}
		}
	};

	/**
	 * Adds one numbered row per non-empty subtitle, counting only shown rows: subtitles "A", ""
	 * and "B" give rows "1." A and "2." B. Placeholders for both persons are replaced directly,
	 * without the fallback word that setMenuLead uses.
	 */
	private void getSubtitleArea(ViewGroup view, Person[] personAry){
		int cnt = 0;
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (TableSubtitle subtitle : mSubtitleList) {
			if( subtitle.getSubTitle().length() == 0 )	continue;
			cnt++;
			View rowView = mInflater.inflate(R.layout.row_subtitle_label, null);
			TextView tx = (TextView) rowView.findViewById(R.id.text_subtitle);
			String s = subtitle.getSubTitle();
			s = s.replace("--SEI1--", personAry[0].getSurname());
			s = s.replace("--MEI1--",personAry[0].getGivenname());
			s = s.replace("--SEI2--", personAry[1].getSurname());
			s = s.replace("--MEI2--",personAry[1].getGivenname());
			tx.setText(s);
			TextView tx2 = (TextView) rowView.findViewById(R.id.text_subtitle_no);
			tx2.setText(cnt+".");
			view.addView(rowView);
		}
	}
	
	// 結果画面を表示
	void goResult(String order_id){
		// Opens GoResultView with the menu ID, the preview and point flags as "true" or "false"
		// strings, the response data and the order ID. The order ID is null for free and preview
		// results and comes from the store or the point record otherwise.
		Intent intent = new Intent(getApplicationContext(),GoResultView.class);
		// NO_HISTORY keeps the result activity out of the back stack once it is left.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("menu_key", mMenu.getMenuId());
		intent.putExtra("menu_preview_flg", Boolean.toString(mPreviewButtonOnFlg));
		intent.putExtra("menu_result_data", mResultData);
		intent.putExtra("billing_order_id", order_id);
		intent.putExtra("menu_pay_point_flg", Boolean.toString(mIsPointPay));
		// Global.REQUEST_INPUTVIEW is what onActivityResult checks to rebuild this screen when the
		// result view returns.
		startActivityForResult(intent, Global.REQUEST_INPUTVIEW);
		// Reset after starting the result view, so the next click can start a new request.
		mButtonOnFlg = false;
		mIsPointPay = false;
	}
	
	@Override
	void successOnBilling(Purchase purchase){
		// Called by the base class after a completed purchase. It saves the purchase with the
		// response, sends tracking with the request string from setParam, and opens the result
		// view with the store order ID.
		progressDialog = ProgressDialog.show(mContext, "処理中", "しばらくお待ち下さい");
		saveOnBilling(mContext, purchase, mMenu, mResultData);
		trackingOnBilling(mContext, purchase, mMenu,"direct",mResultRequest);
		goResult(purchase.getOrderId());
		progressDialog.dismiss();

	}
	
	@Override
	void startOnBilling(){
		// Firebase Analytics
		if (!mIsFree) {
			try {
				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_"+mMenu.getMenuId());
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_"+mMenu.getMenuTitle());
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_"+String.valueOf(mMenu.getCategoryId()));
				bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
				bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "direct");
				bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
				firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
			}catch (Exception e){
			}
		}
		String payload = "";
		try {
			mHelper.launchPurchaseFlow((Activity) mContext, mMarketItemID,
					10001, mPurchaseFinishedListener, payload);
		} catch (Exception e){
			// If launching throws, an alert is shown and buttonReset clears both flags.
			Functions.alertDialog(this, "課金処理を行うことができませんでした",null);
			buttonReset();
		}
	}
	
	@Override
	void falseOnBilling(IabResult result){
		Functions.debuglog("InputView Billing","falseOnBilling");
		mButtonOnFlg = false;
		if( result.getResponse() == -1005 ){
			HashMap<String, String> trackingParams = new HashMap<String, String>();
			trackingParams.put("action", "cancel");
			trackingParams.put("menu_id", mMenuID);
			trackingParams.put("type", "direct");
			Functions.tracking(mContext, trackingParams);
		}
	}

	/**
	 * Called from onResume and after a failed purchase launch.
	 */
	void buttonReset(){
		mPreviewButtonOnFlg = false;
		mButtonOnFlg = false;
	}
	
	@Override
	void successOnBillingReConsume(Purchase purchase){
		mReConsumePurchase = purchase;
		AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);
		okDialog.setMessage("ご購入済みでダウンロードされていないメニューです。\nＯＫを押すとダウンロードがはじまります。");
		okDialog.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mButtonOnFlg = true;
					mPreviewButtonOnFlg = false;
					
					if (!menuExec(mMenu, person)) {
						mButtonOnFlg = false;
					}
				}
		});
		// Cancel leaves mReConsumePurchase set, so a later successful paid response still consumes
		// it instead of starting a new purchase.
		okDialog.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		    //実行される処理はない
				}
			});
		okDialog.setCancelable(false);
		okDialog.show();
	}
	/**
	 * Runnable that sets a fixed text on an ExTextView; catakoto posts it to mHandler so the
	 * change happens on the main thread.
	 */
	private class SetText implements Runnable {
		String mTxt;
		ExTextView mTv;

		public SetText(ExTextView tv, String txt) {
			mTv = tv;
			mTxt = txt;
		}
		
		public void run() {
			mTv.setText(mTxt);
		}
	}


	
	/**
	 * While mRunning is true, a background thread shows txt one more character at a time after a
	 * 300 ms start delay. Each step waits 80 ms, with 400 ms more after 、, 。, ！ or ？. When
	 * mRunning is false, the full text is set at once.
	 */
	private void catakoto(ExTextView tv,String txt){
    	if( mRunning ){
	    	new Thread(new Runnable() {
	            public void run() {
				try {
					Thread.sleep(300);
	            	// The loop runs i from 0 to length + 1. The first and last passes only wait,
	            	// so "ab。" shows "a", "ab", then "ab。", framed by one extra 80 ms pause at
	            	// each end.
	            	for(int i=0;i<=txt.length()+1;i++){
	            		// Clearing mRunning stops the typing at the next step, leaving the last
	            		// prefix shown.
	            		if( !mRunning ){
	            			break;
	            		}
	            		// Only i from 1 to length produces a prefix; substring(i-1, i) is the
	            		// character just added, which decides the longer pause.
	            		if(i > 0 && i<=txt.length()){
    				        SetText setText = new SetText(tv,txt.substring(0,i));
    				        mHandler.post(setText);
    						if( txt.substring(i-1,i).equals("、") || txt.substring(i-1,i).equals("。") || txt.substring(i-1,i).equals("！") || txt.substring(i-1,i).equals("？") ){
    							Thread.sleep(400);
    						}
	            		}
						Thread.sleep(80);
	            	}
				} catch (Exception e) {
				}
            }
			}).start();
		}else{
			tv.setText(txt);
		}

	}
	
}
