/*
 * Handles a broadcast by reading its "referrer" extra, saving it under "install_referrer" in
 * preferences and logging it. It then records a Firebase SELECT_CONTENT event with content type
 * INSTALL.
 */
package jp.ne.telronor.apps.manoli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InstallReceiver extends BroadcastReceiver {

	CampaignTrackingReceiver 	campaignTrackingReceiver = new CampaignTrackingReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {

		String referrer = intent.getExtras().getString("referrer");

		Functions.debuglog( "InstallReceiver","onReceive Referrer is :" + referrer );
		
		// A broadcast without a referrer extra yields null from getString, and that null is passed
		// to saveString unchanged.
		PreferenceUtils.saveString(context, "install_referrer", referrer );	// リファラーを保存

		Functions.debuglog( "IntallReceiver","CampaignTrackingReceiver.onReceive Referrer is :" + referrer );
		
		Functions.debuglog( "IntallReceiver","GOOGLE_ANALYTICS setCampaignParamsFromUrl is :" + intent.getExtras().getString("referrer") );

		// アプリインストールイベント
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle param = new Bundle();

		param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "INSTALL");
		// The event is logged for every broadcast received, whatever the referrer holds.
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);

	}

}
