/*
 * Lets the user switch push notifications on or off. The radio group starts from the stored
 * PUSH_CENTER flag, and radio changes only update the in-memory mPushFlg. Nothing reaches GCM
 * until OK is pressed, where the flag is compared with the registration id read at creation.
 * Cancel closes without changes.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gcm.GCMRegistrar;

public class PushView extends Activity {

    private Context mContext;
    /**
     * Holds the current on/off choice; it starts from PUSH_CENTER and then follows the radio
     * group.
     */
    private boolean mPushFlg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push);

        mContext = this;

        Functions.debuglog("PushView", "PUSH_CENTER ---->" + PreferenceUtils.getBoolean(mContext, PreferenceUtils.PUSH_CENTER));
        mPushFlg = PreferenceUtils.getBoolean(mContext, PreferenceUtils.PUSH_CENTER);

        // GCM
        GCMRegistrar.checkDevice(mContext);
        GCMRegistrar.checkManifest(mContext);
        // Read once at creation; the OK handler uses this snapshot, not a fresh id.
        final String GCMRegId = GCMRegistrar.getRegistrationId(mContext);
        Functions.debuglog("PushView", "GCM regid:" + GCMRegId);

        final Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final Button buttonOk = (Button) findViewById(R.id.btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There are four cases from flag and id: off and registered unregisters, on and
                // unregistered registers, and the two cases where they already agree make no GCM
                // call. For example, a true flag with id "" registers.
                if (!mPushFlg && !GCMRegId.equals("")){
                    GCMRegistrar.unregister(mContext);
                    Functions.debuglog("PushView", "GCM unresgist");
                }else if (mPushFlg && GCMRegId.equals("")){
                    GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
                    Functions.debuglog("PushView", "GCM resgist");
                }else{
                    Functions.debuglog("PushView", "no update");
                }
                finish();
            }
        });

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiog_push);
        // The initial check is set before the listener is attached, so it does not trigger
        // onCheckedChanged.
        if (mPushFlg){
            radioGroup.check(R.id.rdbtn_on);
        }else{
            radioGroup.check(R.id.rdbtn_off);
        }
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        final RadioButton radioButton = (RadioButton) findViewById(checkedId);
                        Functions.debuglog("PushView", "radio check:" + radioButton.getText());
                        // Matches on the button's visible label, so any label other than "オン"
                        // counts as off.
                        if (radioButton.getText().toString().equals("オン")){
                            mPushFlg = true;
                        }else{
                            mPushFlg = false;
                        }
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
        super.onDestroy();
    }
}
