/*
 * Acts as the settings hub: each button on the profile layout opens another screen, and the class
 * holds no settings state of its own. A menu update goes through a confirmation AlertDialog first,
 * while the push, result-page and tutorial screens open directly. Starting the tutorial first
 * zeroes the stored tutorial counter.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ProfileView extends Activity {

    private APIManager apiManager = null;
    private Handler mHandler = new Handler();
    private Context mContext;
    private ArrayList<TableMenu> mMenuList;
    private TextView mtv = null;
    private String mText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.profile);

        this.mContext = this;

        // 戻るボタン
        final Button buttonHeaderTop = (Button) findViewById(R.id.button_header_top);
        // finish() returns to the screen that opened the profile.
        buttonHeaderTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // TOPボタン
        final Button buttonHeaderTop2 = (Button) findViewById(R.id.button_header_top2);
        // Opens the same AboutView as the about button further down.
        buttonHeaderTop2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutView.class));
            }
        });

        // メニュー更新
        final Button buttonMenuUpdate = (Button) findViewById(R.id.button_menu_update);
        buttonMenuUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);
                okDialog.setMessage("メニュー情報を更新しますか");
                // Only OK starts the update screen and passes an empty menu_update_msg extra.
                // FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack once the user
                // leaves it, and REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a second one.
                okDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(mContext, MenuUpdateDialogView.class);
                        intent.putExtra("menu_update_msg", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mContext.startActivity(intent);
                    }
                });
                // Cancel has no action of its own; the dialog is dismissed by the builder's
                // default button handling.
                okDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // 実際に表示する
                okDialog.show();
            }
        });

        // プッシュ通知
        final Button buttonPush = (Button) findViewById(R.id.button_push);
        buttonPush.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, PushView.class);
                // Uses the same flags as the menu update launch: the push screen is not kept on
                // the back stack after leaving it, and an instance already in the task is reused.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            }
        });

        // 表示件数設定
        final Button buttonResultPage = (Button) findViewById(R.id.button_result_page);
        buttonResultPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opened with the same flags as the push screen, so the result-page setting screen
                // also leaves no history.
                final Intent intent = new Intent(mContext, ResultPageSettingView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            }
        });

        // プライバシーポリシーボタン
        final Button btnPrivacy = (Button) findViewById(R.id.button_privacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PrivacyView.class));
            }
        });

        // おみくじアプリ本体
        final Button btnAbout = (Button) findViewById(R.id.button_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutView.class));
            }
        });

        // チュートリアル
        final Button btnTutorial = (Button) findViewById(R.id.button_tutorial);
        btnTutorial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // カウントリセット
                PreferenceUtils.saveInt(mContext, PreferenceUtils.TUTORIAL_COUNTER, 0);
                Functions.debuglog("ProfileView", "go TutorialView");
                final Intent intent = new Intent(getApplicationContext(), TutorialView.class);
                // Request code 2 identifies this launch in any result delivered back to this
                // activity.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Functions.debuglog("ProfileView", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Functions.debuglog("ProfileView", "onResume");
    }

    @Override
    public void onStop() {
        Functions.debuglog("ProfileView", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Functions.debuglog("ProfileView", "onDestroy");
        this.apiManager = null;
        super.onDestroy();
    }
}
