package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the push client's service base (see GCMRegistrar for the intents it takes). It hands
 * each started Intent to the app's subclass: a registration to onRegistered, an unregistration to
 * onUnregistered, a push message to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
			} else {
				onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Nothing here reports deleted messages. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** Nothing here reports errors; a recoverable one may be retried. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
