package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/*
 * Stand-in for the push client's registrar; the push service it spoke to is gone, so it works on
 * the device alone. register issues a registration id (a random UUID), stores it in the
 * SharedPreferences file "push_registration" and hands it to the app's service
 * <package>.GCMIntentService, which calls onRegistered. unregister forgets the id and hands the old
 * one on (onUnregistered). getRegistrationId answers the stored id, "" when there is none.
 * The service is started with an Intent whose action is ACTION_REGISTRATION (extra
 * "registration_id" or "unregistered") or ACTION_RECEIVE (a push message; onMessage gets the
 * Intent, whose extra "message" carries e.g. "message=...&vibrate=1").
 */
public final class GCMRegistrar {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PREFS_NAME = "push_registration";
	private static final String PREF_REG_ID = "reg_id";

	private GCMRegistrar() {
	}

	/** No push service app is needed here, so every device passes. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare its own <package>.permission.C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(PREF_REG_ID, regId).apply();
		startService(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(PREF_REG_ID).apply();
		startService(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PREF_REG_ID, "");
	}

	/** Nothing tells this stand-in of a registration kept by a server, so it knows of none. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void startService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
