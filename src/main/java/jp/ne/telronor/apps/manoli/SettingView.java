/*
 * Settings screen that wires six buttons to other screens. The menu update button first asks for
 * confirmation, then opens the update dialog screen with an empty message extra. The push and
 * result page buttons open their screens with no-history and reorder-to-front flags, the header
 * button returns to the main screen, and privacy and about open plainly.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SettingView extends Activity {

	/**
	 * Set in onCreate before any listener is attached, so the anonymous listeners below can build
	 * dialogs and intents from this activity.
	 */
	public Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		// メニュー手動アップデートボタン
		Button buttonMenuUpdate = (Button) findViewById(R.id.button_menu_update);

		buttonMenuUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // 確認画面
    			AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);
    			okDialog.setMessage("メニュー情報を更新しますか");
    			okDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				// 端末アクション
    				public void onClick(DialogInterface dialog, int which) {
    					// メニュー取得ダイアログ
    	    			Intent intent = new Intent(mContext, MenuUpdateDialogView.class);
    	    			intent.putExtra("menu_update_msg", "");
    					// NO_HISTORY drops the update screen from the back stack once the user
    					// leaves it, and REORDER_TO_FRONT brings an already running instance
    					// forward rather than starting another.
    					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	    			mContext.startActivity(intent);
    				}
    			});
    			// Cancel runs no code; the dialog dismisses itself and no update starts.
    			okDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
    				// 端末アクション
    				public void onClick(DialogInterface dialog, int which) {
    				}
    			});
    			okDialog.show();
			}
		});

		// プッシュメッセージ設定ボタン
		Button buttonPush = (Button) findViewById(R.id.button_push);

		buttonPush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(mContext, PushView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			mContext.startActivity(intent);
			}
		});

		// 結果ページ設定ボタン
		Button buttonResultPage = (Button) findViewById(R.id.button_result_page);

		buttonResultPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(mContext, ResultPageSettingView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			mContext.startActivity(intent);
			}
		});

		// header top
		Button buttonHeaderTop = (Button) findViewById(R.id.button_header_top);

		buttonHeaderTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP together with NEW_TASK returns to an existing MainView and closes
				// everything opened above it, including this screen.
				Intent intent = new Intent(getApplicationContext(), MainView.class);
				// Activities above an existing MainView are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// プライバシーポリシー
		Button btnPrivacy = (Button) findViewById(R.id.button_privacy);

		btnPrivacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PrivacyView.class);
				startActivity(intent);
			}
		});

		// アプリについて
		Button btnAbout = (Button) findViewById(R.id.button_about);

		btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AboutView.class);
				startActivity(intent);
			}
		});
	
		}
}
