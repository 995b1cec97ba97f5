/*
 * Downloads a fortune result for the key passed in the launching intent, after the user types a
 * pass key. onCreate extracts the key, and checkExec stops a key that already has a payment
 * record. The download button calls menuExec, which fills an APIResultDownloadClient through
 * setParam and starts the request. The handler reads the JSON reply, stores a Payment and a
 * PaymentResult that share the same codes, and shows a button whose goResult passes the raw reply
 * to GoResultView. mButtonOnFlg, mMenu and mResultData carry state between these steps.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ResultDownloadView extends Activity {
	private Context mContext;
	private boolean mButtonOnFlg = false;
	private String mDownloadKey;
	private String mResultData;
	private TableMenu mMenu;
	private Button mButton_dl;
	private Button mButton_result;
	private EditText mText_input;
	private ProgressDialog progressDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_download);
		mContext = this;

		Intent data = getIntent();
		String DownloadKey = data.getStringExtra("result_download_key");
		Functions.debuglog("","mDownloadKey:" + DownloadKey);
		// Keeps only the third slash-separated segment of the extra, so "x/y/z" gives "z"; the
		// extra needs at least two slashes or the array index fails.
		mDownloadKey = DownloadKey.split("/")[2];
		Functions.debuglog("","code:" + mDownloadKey);

		//パスキー入力 ボタン ボタン押下イベント
		mButton_dl = (Button)findViewById(R.id.button_dl);
		// The download button, the result button and the key field all start hidden and appear
		// only when checkExec or a successful download allows it.
		mButton_dl.setVisibility(View.INVISIBLE);

		mButton_result = (Button)findViewById(R.id.button_result);
		mButton_result.setVisibility(View.INVISIBLE);

		//パスキー入力 入力エリア
		mText_input = (EditText)findViewById(R.id.text_input);
		mText_input.setVisibility(View.INVISIBLE);

		// If a payment for this key already exists, checkExec returns false and shows a dialog
		// that closes the screen, so only the message view is left.
		if(checkExec(mDownloadKey)){
			mButton_dl.setVisibility(View.VISIBLE);
			mText_input.setVisibility(View.VISIBLE);
			TextView text=(TextView)((Activity)mContext).findViewById(R.id.text_message);
			text.setText("キーを入力して、ダウンロードボタンを押してください。\n\n");

			mButton_dl.setText("ダウンロード");
			mButton_dl.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// mButtonOnFlg blocks a second tap while a request is pending; the handler's
					// error paths and goResult clear it again.
					if(!mButtonOnFlg ){
						mButtonOnFlg = true;
						mButton_dl.setVisibility(View.GONE);
						mText_input.setVisibility(View.GONE);
						menuExec(mDownloadKey,mText_input.getText().toString());
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean checkExec(String download_key) {
		boolean result = true;

		//DBの重複チェック
		//DBにレコードがあれば多重クリックと判断
		DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
		Payment payment = dataBaseHelperPayment.getPayment(download_key);
		if(payment.getId() > 0){
			Functions.debuglog("","payment not found");

			String error_msg = "既にダウンロードされています。\n（トップ画面の購入履歴をご確認ください）";
			Functions.alertDialog(
					ResultDownloadView.this
					, error_msg
					, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							goFinish();
						}
					}
			);
			// Returning false keeps the download controls hidden; the dialog's button finishes the
			// activity.
			result = false;
		}

		return result;
	}

	/**
	 * Sends the typed pass key as an extra parameter and hands the request to the client with
	 * handler as the callback; handler also dismisses the progress dialog opened here.
	 */
	private boolean menuExec(String reciept_id, String pass_key){
		boolean result = true;

		Map<String, String> options = new HashMap<String, String>();
		options.put("pass_key", pass_key);

		APIResultDownloadClient resultDownloadHttpClient = new APIResultDownloadClient(mContext);
		try {
			if(setParam(resultDownloadHttpClient,reciept_id, options)){
				progressDialog = ProgressDialog.show(mContext, "ダウンロード", "しばらくお待ち下さい");
				resultDownloadHttpClient.getData(handler);
			}else {
				result = false;
			}
		}catch(UnsupportedEncodingException e){
			result = false;
		}
		return result;
	}


	/**
	 * Adds receipt_id, ua_kind and a yyyyMMddHHmmss timestamp, builds the query
	 * "ua_kind=android&download_key=<receipt_id>" from the stored values, then copies each options
	 * entry (here only pass_key).
	 */
	private boolean setParam(APIResultDownloadClient resultDownloadHttpClient , String receipt_id, Map<String, String> options) throws UnsupportedEncodingException{
		SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
		resultDownloadHttpClient.putParam("receipt_id", receipt_id);
		resultDownloadHttpClient.putParam("ua_kind", "android");
		resultDownloadHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));

		//getParam
		String getParam = "ua_kind=" + resultDownloadHttpClient.getParam("ua_kind") +
				"&download_key=" + resultDownloadHttpClient.getParam("receipt_id");
		resultDownloadHttpClient.setGetParam(getParam);

		if(options != null){
			Set<String> keySet = options.keySet();
			Iterator<String> keyIte = keySet.iterator();
			String key;
			String val;
			while (keyIte.hasNext()) {
				key = keyIte.next();
				val = options.get(key);
				resultDownloadHttpClient.putParam(key, val);
			}
		}

		resultDownloadHttpClient.getParams();
		return true;
	}

	/**
	 * The handler is created along with the activity, so handleMessage runs on that thread and can
	 * update the views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Map<String, Map<String, String>> resultJsonValue;
			String error_msg="";
			try {
				// An IllegalArgumentException from dismiss is ignored so the reply is still
				// processed.
				progressDialog.dismiss();
			}catch(IllegalArgumentException e) {
			}
			// The client puts the raw reply under "RESPONSE"; this exact text is stored later and
			// passed to the result screen.
			mResultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("ResultDownloadView", "resultData:" + mResultData);
			try {
				// The parsed map has a "control" section with error, msg and menu, and a "menu"
				// section with the menu fields read below.
				resultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e) {
				e.printStackTrace();

				error_msg = "占うことができませんでした。\n" + error_msg;
				Functions.alertDialog(
						ResultDownloadView.this
				        , error_msg
				        , new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int which){
				                goFinish();
				            }
				        }
				);
				mButtonOnFlg = false;
				return ;
			}
			String error = resultJsonValue.get("control").get("error");
			Functions.debuglog("ResultDownloadView", "error:" + error);
			error_msg = resultJsonValue.get("control").get("msg");

			// Only an error value of "0" counts as success; a missing or different value shows the
			// server's msg in a dialog that closes the screen.
			if(error !=null && error.equals("0")){
				//DBにデータ登録
				//Payment 登録
				//PayResult登録
				mMenu = new TableMenu();
				mMenu.setMenuId(resultJsonValue.get("control").get("menu"));
				mMenu.setMenuTitle(resultJsonValue.get("menu").get("MENU_TITLE"));
				mMenu.setMenuLead(resultJsonValue.get("menu").get("MENU_LEAD"));
				// Integer.parseInt throws NumberFormatException if CATEGORY_ID, PAY_PRICE or
				// INPUT_LAYOUT_TYPE is missing or not numeric.
				mMenu.setCategoryId(Integer.parseInt(resultJsonValue.get("menu").get("CATEGORY_ID")));
				mMenu.setPayPrice(Integer.parseInt(resultJsonValue.get("menu").get("PAY_PRICE")));
				mMenu.setInputLayoutType(Integer.parseInt(resultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")));

				DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);
				SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String str_date = sdf_date.format(System.currentTimeMillis());
				// The current millisecond count becomes the local code, so mkb_code is "mkb_"
				// followed by that number. Together with mDownloadKey, it links the Payment row to
				// the PaymentResult row.
				String code = String.valueOf(System.currentTimeMillis());
				String mkb_code = "mkb_" + code;

				Payment payment = new Payment();

				payment.setCode(mDownloadKey);
				payment.setMkbCode(mkb_code);
				payment.setPayTime(str_date);
				payment.setMenuId(mMenu.getMenuId());
				payment.setMenuTitle(mMenu.getMenuTitle());
				payment.setPayPrice(mMenu.getPayPrice());
				payment.setStatus("0");

				// checkExec finds this row on any later launch with the same key, which blocks a
				// second download.
				dataBaseHelperPayment.insertPayment(payment);

				PaymentResult paymentResult = new PaymentResult();
				paymentResult.setCode(mDownloadKey);
				paymentResult.setMkbCode(mkb_code);
				paymentResult.setStatus("0");
				paymentResult.setResultData(mResultData);

				dataBaseHelperPayment.insertPaymentResult(paymentResult);

				dataBaseHelperPayment.close();

				TextView text=(TextView)((Activity)mContext).findViewById(R.id.text_message);
				text.setText("ダウンロードが終了しました。\n\n");

				mButton_result.setText("結果を表示する");
				mButton_result.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						goResult();
					}
				});
				mButton_result.setVisibility(View.VISIBLE);
			}else{
				if(error_msg != null){
					error_msg = "占うことができませんでした。\n" + error_msg;
				}
				Functions.alertDialog(
						ResultDownloadView.this
				        , error_msg
				        , new DialogInterface.OnClickListener(){
			                public void onClick(DialogInterface dialog, int which){
			                    goFinish();
			                }
			            }
				);
				mButtonOnFlg = false;
				return;
			}
		}
	};

    /**
     * Passes the menu id, the raw reply and the download key to GoResultView, then finishes this
     * screen. NO_HISTORY keeps GoResultView off the back stack once the user leaves it.
     */
    void goResult(){
		Intent intent = new Intent(getApplicationContext(), GoResultView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
	    		| Intent.FLAG_ACTIVITY_NO_HISTORY);
    	intent.putExtra("menu_key",mMenu.getMenuId());
    	intent.putExtra("menu_preview_flg","false");
    	intent.putExtra("menu_result_data",mResultData);
    	intent.putExtra("billing_order_id",mDownloadKey);
    	startActivityForResult(intent, 11);
    	mButtonOnFlg = false;
    	goFinish();
    }

    void goFinish(){
    	finish();
    }
}
