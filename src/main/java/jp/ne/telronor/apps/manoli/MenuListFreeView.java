/*
 * Lists the free and special fortune menus, offers an in-app purchase that unlocks every free menu
 * at once, and shows a daily message. Each onResume rebuilds the layout from the database menu
 * list. It enables the next free menu when FreeMenuUtils reports no remaining time, and picks the
 * message from the next menu id. A purchase click sets mBtnFlag and a target flag, then either
 * consumes a stored purchase or starts the billing flow, and the base class calls back
 * successOnBilling or falseOnBilling. On success the used menu ids are saved and the activity
 * relaunches itself with extras that onCreate turns into confirmation dialogs.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.util.ArrayList;
import java.util.Map;

public class MenuListFreeView extends Billing3ActivityView {
	public static PictureManager pictureManager = new PictureManager();
	private Context mContext;
	private ArrayList<TableMenu> mMenuList;
	private Map<String, Map<String, String>> mResultJsonValue;
	private Map[] mPersonJsonAry = new Map[2];
	/**
	 * Set while a purchase is under way so repeated clicks start no second flow; successOnBilling
	 * and falseOnBilling clear it.
	 */
	private Boolean mBtnFlag = false;
	private Button mBtnFreeOpen;
	private Button mBtnFreeOpenLife;
	private Button mBtnFreeOpenLove;
	/**
	 * These flags choose which ids successOnBilling saves; in this class only the all-open click
	 * sets one of them.
	 */
	private Boolean mBtnFreeOpenFlgLife = false;
	private Boolean mBtnFreeOpenFlgLove = false;
	private Boolean mBtnFreeOpenFlgAll = false;
	/**
	 * Holds the purchase handed over by successOnBillingReConsume; the next all-open click
	 * consumes it instead of launching a new purchase, then clears it.
	 */
	private Purchase mReConsumePurchase = null;
	/**
	 * Greetings indexed by day: index n belongs to menu free(n+2), and index 8 belongs to free10;
	 * --MEI1-- is replaced with the saved given name.
	 */
	private String [] mMsgStart=
    {
    	"こんにちは、--MEI1--さん。今日は、あなたが周囲から愛される人間的魅力についてお伝えします。こんなところが、周りの人には好ましく映っているんですよ。",
    	"こんにちは、--MEI1--さん。今日はあなたの霊的能力についてお話しします。自覚はないかもしれませんが、知っていれば役に立つはずですよ。",
		"こんにちは、--MEI1--さん。今日は、あなたの仕事で発揮される才覚についてお話しします。毎日こなす仕事だからこそ、能力を存分に生かすことが必要ですよ。",
		"こんにちは、--MEI1--さん。今日は、あなたが持っているコミュニケーション能力についてお伝えします。もしも自覚はなくても、こんな良い部分があるんですよ",
		"こんにちは、--MEI1--さん。未来のあなたは、どんな日々を送っているでしょうか？今日は未来の「幸福度」についてお話ししましょう。",
		"こんにちは、--MEI1--さん。今日も未来のことについてお話ししましょう。「今」はこの先の未来にどんな影響を与えるのでしょうか？",
		"こんにちは、--MEI1--さん。今日から、あなたの恋愛についてお話ししていきます。まずは、--MEI1--さんと恋愛の関係についてお話ししましょうか。",
		"こんにちは、--MEI1--さん。今日お話しするのは、あなたに備わっている愛の才能について。これを知っているのと、知らないのとでは、恋の進め方が変わってくるはずですよ。",
		"こんにちは、--MEI1--さん。最終日の今日は、あなたに愛された人“だけ”が得るものについてです。こんな影響をあなたは、愛する人に与えているんですよ。",
    };
	/**
	 * Closing lines use the same indexing as mMsgStart, plus a tenth entry used once no next menu
	 * remains.
	 */
	private String[] mMsgEnd=
    {	"明日から、さらに詳しく--MEI1--さんのことを視ていきますね。忘れずにまた明日いらしてください。お待ちしています。",
    	"もしかしたらご自身でも意外な部分が魅力だったかもしれませんね。明日は、--MEI1--さんの中に秘められている能力についてお話しします。",
		"せっかくもっている素敵な力、ぜひ生かしていってください。明日は、--MEI1--さんの仕事についてお話しします。楽しみにしていてください。",
		"今日お話ししたことを日々に役立ててください。明日は--MEI1--さんと周囲の人々についてお話しします。楽しみにしていてください。",
		"生きていくうえで人との関りは避けられません。今日お話ししたことを参考に、楽しい日々を過ごしてくださいね。明日は、--MEI1--さんの未来についてお話ししましょうか",
		"幸福は未来であなたを待っています。つらいことがあっても、負けないでくださいね。困ったことがあったら、私でよければ力になりますよ。",
		"過去、現在、未来と運命は繋がっています。未来の幸福の種は、今この瞬間にあるかもしれません。見逃さないで済むようなお手伝いをさせてくださいね。",
		"魂に刻まれたことは自分でもわからないもの。今日お話ししたことも、もしかしたら意外なことだったかもしれませんね。明日は、あなたの才能についてお話しします。",
		"いよいよ明日は最終日。最後にお伝えするのは、--MEI1--さんだけの愛についてです。楽しみにしていてくださいね。",
    	"これで、ここでの私のお話は終わりました。ほかにも知りたいことがあれば、なんでも相談してくださいね。そうそう、それから、特別な占いもご用意しましたよ。"
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Functions.debuglog("MenuListFreeView","eki onActivityResult(" + requestCode + "," + resultCode + "," + data);

	    // handleActivityResult from the base class reports whether billing handled the result; the
	    // return value only decides the log line.
	    if (handleActivityResult(requestCode,resultCode, data)) {
	      Functions.debuglog("MenuListFreeView","onActivityResult handled by IABUtil.");
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mContext = this;
	    // The product id is read at creation, and the click handler reads it again before each
	    // purchase.
	    mMarketItemID = Functions.getMarketItemID("menu_release");

	    setContentView(R.layout.menulist_free);

	    // 全てのメニューが開放された場合はダイアログを表示
	    if (getIntent().getStringExtra("free_open_all") != null && !getIntent().getStringExtra("free_open_all").equals("")) {
	    	// successOnBilling puts these extras when it relaunches this activity; each non-empty
	    	// one shows its own dialog, so several may stack.
	    	new AlertDialog.Builder(mContext)
	    	.setTitle("無料メニュー開放")
	    	.setMessage("全ての無料メニューを開放しました")
	    	.setPositiveButton("OK", null)
	    	.show();
	    }

	    if (getIntent().getStringExtra("free_open_life") != null && !getIntent().getStringExtra("free_open_life").equals("")) {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle("無料メニュー開放")
	    	.setMessage("あなた編の無料メニューを開放しました")
	    	.setPositiveButton("OK", null)
	    	.show();
	    }

	    if (getIntent().getStringExtra("free_open_love") != null && !getIntent().getStringExtra("free_open_love").equals("")) {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle("無料メニュー開放")
	    	.setMessage("あの人編の無料メニューを開放しました")
	    	.setPositiveButton("OK", null)
	    	.show();
	    }
  	}

	@Override
	void startOnBilling() {
		Functions.debuglog("","startOnBilling");
	  	String payload = "";
	    try{
	    	// Uses request code 10001 and an empty developer payload; the result comes back
	    	// through onActivityResult and mPurchaseFinishedListener.
	    	mHelper.launchPurchaseFlow((Activity) mContext,mMarketItemID,10001,mPurchaseFinishedListener,payload);
	    }catch(Exception ex){
	    	// Any failure while launching the flow leaves this screen and returns to MainView,
	    	// clearing the activities above it.
	    	Intent backIntent = new Intent(getApplicationContext(),MainView.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
			finish();
	    }
	}

	@Override
	void falseOnBilling(IabResult result){
		Functions.debuglog("","falseOnBilling");
		// All flags are reset so the purchase button works again after the relaunch below.
		mBtnFlag=false;
		mBtnFreeOpenFlgAll=false;
		mBtnFreeOpenFlgLove=false;
		mBtnFreeOpenFlgLife=false;
		Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	void successOnBillingReConsume(final Purchase result){
		// Only stores the purchase; consuming it waits for the next click on the all-open button.
		mReConsumePurchase = result;
		Functions.debuglog("","successOnBillingReConsume" + result.getOriginalJson());
	}

	@Override
	void successOnBilling(final Purchase result){
		Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
		if(mBtnFreeOpenFlgAll){
			// Marks all ten ids, free01 to free10, as used so they show as opened.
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
			//ボタンを無効にする
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
			intent.putExtra("free_open_all", "true");
		}
		if(mBtnFreeOpenFlgLife){
			FreeMenuUtils.saveUsed(mContext, "free01");
			FreeMenuUtils.saveUsed(mContext, "free02");
			FreeMenuUtils.saveUsed(mContext, "free03");
			FreeMenuUtils.saveUsed(mContext, "free04");
			//ボタンを無効にする
			mBtnFreeOpenLife.setEnabled(false);
			mBtnFreeOpenLife.setAlpha(0.5f);
			// Partial unlocks also store the current time through saveLastTime; the all-open
			// branch does not.
			FreeMenuUtils.saveLastTime(mContext, System.currentTimeMillis());
			intent.putExtra("free_open_life", "true");
		}
		if(mBtnFreeOpenFlgLove){

			FreeMenuUtils.saveUsed(mContext, "free05");
			FreeMenuUtils.saveUsed(mContext, "free06");
			FreeMenuUtils.saveUsed(mContext, "free07");
			//ボタンを無効にする
			mBtnFreeOpenLove.setEnabled(false);
			mBtnFreeOpenLove.setAlpha(0.5f);
			FreeMenuUtils.saveLastTime(mContext, System.currentTimeMillis());
			intent.putExtra("free_open_love", "true");
		}
		mBtnFlag=false;
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extras tell the relaunched screen which confirmation dialog to show.
		startActivityForResult(intent, 2);
	}

	@Override
	void reConsume(Purchase purchase){
		try {
			// Consumption finishes in mReConsumeFinishedListener; if another async billing call is
			// running, the error is only logged.
			mHelper.consumeAsync(purchase, mReConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog("MenuListFreeView Billing", "Error consuming gas. Another async operation in progress.");
		}
	}

	@Override
	protected void onStart(){
	    super.onStart();
	}

	@Override
	protected void onStop(){
	    super.onStop();
	}

	@Override
	public void onResume() {
	    super.onResume();

	    // 無料開放メニューリスト情報取得
	    setFreeMenuListLayout();
    }

	/**
	 * 無料開放メニューリスト情報取得
	 */
	private void setFreeMenuListLayout() {
    	// レイアウト設定
		setContentView(R.layout.menulist_free);

		// メニュー一覧をDBから取得
    	DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
    	mMenuList = dataBaseHelperApp.getMenuList();

    	// 無料開放メニューの残り時間が0になった場合は次回開放メニューを開放する
    	if (FreeMenuUtils.getRemainTime(mContext) <= 0) {
	    	// When the remaining time reaches zero or less, the next menu in order is enabled; a
	    	// null id means no menu is left to open.
	    	String next_id = FreeMenuUtils.getNextOpenMenuID(mContext);
	    	if (next_id != null) {
		    	// 開放メニュー保存
	    		FreeMenuUtils.saveEnabled(mContext, next_id);
	    	}
    	}

    	// 無料開放メニューを設定
    	LinearLayout freeMenuArea = (LinearLayout)findViewById(R.id.menu_area_free);
    	// Views are cleared before rows are added so repeated resumes do not duplicate rows.
    	freeMenuArea.removeAllViews();

    	for(TableMenu menu : mMenuList){
    		if (FreeMenuUtils.isFree(menu.getMenuId())) {
    			View v = LayoutUtils.getRowFreeMenuView(this, menu, 1);
    			// Rows for which LayoutUtils returns null are skipped.
    			if (v != null) {
    				freeMenuArea.addView(v);
    			}
    		}
    	}


    	// 無料開放スペシャルメニューを設定
    	LinearLayout spMenuArea = (LinearLayout)findViewById(R.id.menu_area_free_sp);
    	spMenuArea.removeAllViews();

		for (TableMenu menu : mMenuList) {
			// Categories 111 and 112 make up the special menu area.
			if (menu.getCategoryId() == 111 || menu.getCategoryId() == 112) {
				View v = LayoutUtils.getRowSPMenuView(this, menu, 1);
				if (v != null) {
					spMenuArea.addView(v);
				}
			}
		}

		//全て開放ボタン表示・無効
		mBtnFreeOpen = (Button)findViewById(R.id.button_free_open);
		// When FreeMenuUtils says the all-open offer should not be shown, the button stays visible
		// but is disabled and dimmed.
		if(!FreeMenuUtils.isFreeAllOpenDisp(mContext)){
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
		}else{
			mBtnFreeOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mBtnFlag){
						mMarketItemID = Functions.getMarketItemID("menu_release");
						mBtnFlag=true;
						mBtnFreeOpenFlgAll=true;
						// A purchase stored by successOnBillingReConsume is consumed first and
						// then dropped, so it is used at most once.
						if(mReConsumePurchase != null){
							reConsume(mReConsumePurchase);
							mReConsumePurchase=null;
						}else{
							startOnBilling();
						}
					}
				}
			});
		}

		// 戻るボタン
	    Button btnBackMenu = (Button)findViewById(R.id.button_back_menu);
	    btnBackMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//　戻ってくるときはメニューリストに
				Intent intent = new Intent(getApplicationContext(), MenuListView.class);
				// REORDER_TO_FRONT brings an existing menu list forward instead of stacking a new
				// one, and finish removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
				finish();
			}
	    });
	    String msg;
	    try{
	    	String next_menu_id = FreeMenuUtils.getNextOpenMenuID(mContext);
	    	if (next_menu_id!=null) {
	    		// free10 is mapped to index 8 directly, because the general formula would take
	    		// substring "0" and give index -2.
	    		if(next_menu_id.equals("free10")){
	    			if(FreeMenuUtils.isEnabled(mContext, next_menu_id)){
	    				msg=mMsgStart[8];
	    			}else{
	    				msg=mMsgEnd[8];
	    			}
	    		}else{
	    			if(FreeMenuUtils.isEnabled(mContext, next_menu_id)){
	    				// Example: for "free03", substring(5) is "3", so the index is 3 - 2 = 1.
	    				// An already enabled next menu gets its greeting; otherwise the closing
	    				// line for the previous day is shown.
	    				msg=mMsgStart[Integer.parseInt(next_menu_id.substring(5))-2];
	    			}else{
	    				msg=mMsgEnd[Integer.parseInt(next_menu_id.substring(5))-2];
	    			}
	    		}
	    	} else {
	    		// With no menu left to open, the final closing line of mMsgEnd is shown.
	    		msg=mMsgEnd[mMsgEnd.length-1];
	    	}
	    	// Person 0 fills --MEI1--; without a saved given name, the placeholder and its
	    	// honorific are replaced by a generic word for the user. Person 1 fills --MEI2-- the
	    	// same way.
	    	Person person = PersonUtils.build(0);
	    	PersonUtils.setPersonFromSaveData(MenuListFreeView.this, person);
			if(person.getGivenname()!=null && person.getGivenname().length() != 0){
				msg=msg.replace("--MEI1--", person.getGivenname());
			}else{
				msg=msg.replace("--MEI1--さん", "あなた");
			}
	    	person = PersonUtils.build(1);
	    	PersonUtils.setPersonFromSaveData(MenuListFreeView.this, person);
			if(person.getGivenname()!=null && person.getGivenname().length() != 0){
				msg=msg.replace("--MEI2--", person.getGivenname());
			}else{
				msg=msg.replace("--MEI2--さん", "あの人");
			}
	    }catch(Exception e){
	    	// Any exception while choosing or filling the message, such as an index out of range,
	    	// leaves the message empty.
	    	msg="";
	    }
	    ExTextView etv = (ExTextView)findViewById(R.id.ex_result_message);
        // The message view may be absent from the layout, so null is checked before the text is
        // set.
        if(etv!=null) etv.setText(msg);

    }
}
