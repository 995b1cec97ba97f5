/*
 * Asks whether the user wants push notifications, shown as a dialog over the menu-update layout.
 * With no network connection it closes at once and records nothing. Otherwise it reads the current
 * GCM registration id and shows the dialog. OK registers with GCM, a refusal unregisters only if
 * an id exists, and both answers set APPLICATION_INIT to true before closing.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

public class PushConfirmDialogView extends Activity {

    private Context mContext;
    private Context mAppContext;
    /**
     * Holds "" until onCreate reads the registration id; the refusal handler compares against ""
     * to tell whether the device is registered.
     */
    private String mGCMRegId = "";

    // 確認ダイアログ
    private static final int DIALOG_ID_CONFIRM = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the menu update dialog layout as this activity's own content.
        setContentView(R.layout.menu_update_dialog);

        mContext = this;
        mAppContext = getApplicationContext();

        // Leaving early skips saving APPLICATION_INIT, so the question is not recorded as
        // answered.
        if (!Functions.isConnected(mAppContext)) {
            finish();
        } else {
            // GCM
            GCMRegistrar.checkDevice(mAppContext);
            GCMRegistrar.checkManifest(mAppContext);
            // getRegistrationId returns "" when the app is not registered.
            mGCMRegId = GCMRegistrar
                    .getRegistrationId(mAppContext);
            Functions.debuglog("PushConfirmDialogView", "GCM regid:"
                    + mGCMRegId);

            // showDialog calls onCreateDialog with this id the first time and reuses the created
            // dialog afterwards.
            showDialog(DIALOG_ID_CONFIRM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any other id matches no case, and null is returned.
        switch (id) {
            case DIALOG_ID_CONFIRM: {
                TextView tv = new TextView(this);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setText("このアプリはあなたにプッシュ通知を送信します。\nよろしいですか？\n\nプッシュ通知の受信はトップページの設定ボタンからも行えます。");
                tv.setPadding(10, 0, 10, 0);

                // ダイアログの生成
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(tv);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // push通知
                                GCMRegistrar
                                        .register(mAppContext,
                                                "YOUR_GCM_SENDER_ID");
                                // APPLICATION_INIT is saved right after register is called. GCM
                                // registration completes asynchronously, so the flag does not mean
                                // registration has succeeded.
                                PreferenceUtils.saveBoolean(mAppContext,
                                        PreferenceUtils.APPLICATION_INIT, true);
                                finish();
                            }
                        });

                builder.setNegativeButton("許可しない",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // 登録済みなら登録解除
                                if (!mGCMRegId.equals("")) {
                                    // Unregistering is skipped when the id was empty at onCreate,
                                    // because there is nothing to remove.
                                    GCMRegistrar
                                            .unregister(mAppContext);
                                }
                                PreferenceUtils.saveBoolean(mAppContext,
                                        PreferenceUtils.APPLICATION_INIT, true);
                                finish();
                            }
                        });

                // Back closes the screen with the dialog, and saves no answer.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog = builder.create();
                break;
            }
        }
        return dialog;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStop() {
        Functions.debuglog("PushConfirmDialogView", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Functions.debuglog("PushConfirmDialogView", "onDestroy");
        super.onDestroy();
    }
}
