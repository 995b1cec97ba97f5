/*
 * Shows the stored purchase history as a list and switches between a view mode and an edit mode.
 * In view mode, tapping a row looks up that purchase's saved result and opens GoResultView. In
 * edit mode, tapping a row asks for confirmation, then deletes the record from the database, the
 * adapter and arrayListPayment. The list `objects` is shared with the adapter and is kept
 * index-aligned with arrayListPayment. Because editFlag is copied into every BindData, toggling
 * the mode requires a rebuild through changetAdapter followed by notifyDataSetChanged.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryView extends Activity implements View.OnClickListener{
	private String menuId;
	private String resultDataStr;
	private ListView listView;
    private Button edit_button_remove;
	/**
	 * Index of the row tapped in edit mode. It is kept here because the dialog's positive-button
	 * callback runs later and reads it then.
	 */
	private int deletePaymentPosition;
	/**
	 * Purchase rows as loaded from the database. Index i here matches index i in `objects`,
	 * because changetAdapter builds `objects` in the same order, and both lists are shortened at
	 * the same index on delete.
	 */
	private ArrayList<Payment> arrayListPayment;
	private TextView edit_text;
	
	/**
	 * 編集モード
	 */
	private boolean editFlag = false;
	
    @Override
    public void onClick(View v) {
    	// Only the edit/done button is handled here; list row taps go through the item listener
    	// set in setAdapter.
    	switch (v.getId()) {
    	case R.id.edit_button_remove:

    		//編集モードだった場合
    		editItem();
    		
    		break;
    	default:
    		break;
    	}
    }
    
	private PaymentHistory_itemAdapter customAdapater;

	static ArrayAdapter<String> adapter;

	static List<String> dataList = new ArrayList<String>();
	/**
	 * Backing list handed to PaymentHistory_itemAdapter. It is cleared and refilled in place,
	 * never reassigned, so the adapter keeps seeing the same list.
	 */
	private List<BindData> objects;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paymenthistory);
		
		this.edit_button_remove = (Button)findViewById(R.id.edit_button_remove);
		edit_button_remove.setOnClickListener(this);
		this.edit_text = (TextView)findViewById(R.id.text_etc_menu);
        
        
		//DBから購入履歴を取得する
		DataBaseHelperPayment dbPaymentHelper = new DataBaseHelperPayment(this);
		// This list must be loaded before setAdapter runs, because changetAdapter iterates over
		// it.
		arrayListPayment = dbPaymentHelper.getPaymentList(0,1000);
		Functions.debuglog("log" , "log" + arrayListPayment);
		// `objects` has to exist before setAdapter, since changetAdapter starts by clearing it.
		objects = new ArrayList<BindData>();
		setAdapter();
}
	
	/**
	 * Rebuilds every BindData from arrayListPayment and stamps the current editFlag on each one,
	 * which is how the adapter knows which icon to draw.
	 */
	private void changetAdapter() {
		objects.clear();
		BindData bindData;
		for (int i = 0; i < arrayListPayment.size(); i++) {
			Payment payment = arrayListPayment.get(i);

			bindData = new BindData(payment.getMenuId(), payment.getMenuTitle(),
					payment.getPayTime(), payment.getCode(),this.editFlag);
			objects.add(bindData);
		}
		
	}

	/**
	 * アダプタのセット
	 */
	private void setAdapter() {
		changetAdapter();
		this.customAdapater = new PaymentHistory_itemAdapter(
				this, objects);
		listView = (ListView) this.findViewById(R.id.payment_listView);
		listView.setAdapter(customAdapater);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
								
				// editFlag is read at tap time, so the same row either deletes or opens the result
				// depending on the mode when it is tapped.
				if(editFlag){

					deletePaymentPosition = position;
					//履歴を削除しますかDailogへ
					deletePaymentDialog();
					
				}else{
			
					Functions.debuglog("log",position + "番目がチェックされました。" );
					BindData bindData = objects.get(position);
					// menuId and resultDataStr are stored in fields rather than passed along,
					// because goResult reads them from there.
					menuId = bindData.menuId;
					//占い結果
					DataBaseHelperPayment dbResultHelper = new DataBaseHelperPayment(getApplicationContext());
					PaymentResult pResult = dbResultHelper.getPaymentResult(bindData.code);
					resultDataStr = pResult.getResultData();
					//resultActivityへ	
					goResult(bindData.code);				
				}
			}

		});
		
	
	}
	
	/*
	 * 履歴を削除しますかDailog
	 */
	private void deletePaymentDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		// ダイアログの設定
		alertDialog.setTitle("購入履歴を削除しますか？"); // タイトル
		alertDialog.setMessage("削除すると復旧することができません。ご注意ください。"); // ダイアログメッセージ
		
		// 削除ボタンクリックしたときの処理
		alertDialog.setPositiveButton("削除する", new DialogInterface.OnClickListener() {
		    public void onClick(final DialogInterface dialog, final int which) {
		    	DataBaseHelperPayment dbPaymentHelper = new DataBaseHelperPayment(getApplicationContext());
				// The row is fetched before anything is removed so that its code is still
				// available. Removing it through the adapter also removes it from `objects`, and
				// arrayListPayment is then cut at the same index to keep the two lists aligned.
				BindData bindData = objects.get(deletePaymentPosition);		
				dbPaymentHelper.deletePaymentAndResult(bindData.code);		
				customAdapater.remove(objects.get(deletePaymentPosition));
				arrayListPayment.remove(deletePaymentPosition);
		        Functions.debuglog("AlertDialog", "Positive which :" + which);
		    }
		});
		
		// キャンセルボタンクリック時の処理
		alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {
		        // 処理なし
		        Functions.debuglog("AlertDialog", "Negative which :" + which);
		    }
		});
		
		alertDialog.show();
		
	}
	
	/**
	 * Performs the same three removal steps as the dialog's delete button, for a given position
	 * and without asking for confirmation.
	 */
	private void deletePayment(int position) {
		
		DataBaseHelperPayment dbPaymentHelper = new DataBaseHelperPayment(getApplicationContext());
		BindData bindData = objects.get(position);		
		dbPaymentHelper.deletePaymentAndResult(bindData.code);		
		customAdapater.remove(objects.get(position));
		arrayListPayment.remove(position);	
	}
	
	/*
	 * ゴーリザルトView
	 */

	private void goResult(String payCode){
		Functions.debuglog("menuId" , "menuID:" + menuId);
		Functions.debuglog("resultDataStr" , "resultDataStr:" + resultDataStr);
		//resultActivityへ	
		Intent intent = new Intent(PaymentHistoryView.this,GoResultView.class);
		// NO_HISTORY keeps GoResultView off the back stack once the user leaves it.
		// REORDER_TO_FRONT brings an already running instance forward instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("menu_key", menuId);
		intent.putExtra("menu_history_flg" , "true");
		intent.putExtra("menu_result_data", resultDataStr);
		intent.putExtra("billing_order_id" , payCode);
		startActivityForResult(intent,4);
	}
	
	protected void setAdapters() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dataList);

		this.listView.setAdapter(adapter);
	}
	
	/**
	 * 履歴削除・完了アイコンがタップされた場合
	 * 
	 * editFlagを更新してAdapterを再定義、Viewを再表示
	 */
	protected void editItem() {

		Functions.debuglog("追加", "add");
		
		if (this.editFlag) {
			//完了ボタンだった時
			editFlag = false;
			edit_button_remove.setText("編集");
			edit_text.setText("ご購入されたメニューをタップすると占い結果をご覧いただけます。");
		} else {
			//編集ボタンだった時
			editFlag = true;
			edit_button_remove.setText("完了");
			edit_text.setText("履歴を削除すると復旧できませんのでご注意ください。");
		}
		
		// The mode lives in each BindData, so the rows must be rebuilt before notifying the
		// adapter; otherwise the icons would keep showing the old mode.
		changetAdapter();
		
		customAdapater.notifyDataSetChanged();
		
	}
	
}
