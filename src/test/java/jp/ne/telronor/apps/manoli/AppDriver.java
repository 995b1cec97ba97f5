package jp.ne.telronor.apps.manoli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/**
 * Test helper: runs the app under Robolectric against the stub API server, as a user would. The JVM's
 * http.proxyHost / http.proxyPort point the app's URLs at the server.
 */
final class AppDriver {
	static ApiServer server;

	static ApiServer server() {
		if (server == null) {
			server = ApiServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Runs the main looper until no task is due and no thread is running the app's code. Threads of the
	 * app's that only sleep (timers, typing, countdowns) are waited for one second at most.
	 */
	static void settle() {
		long end = System.currentTimeMillis() + 20000;
		long sleepingSince = 0;
		int idleReadings = 0;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			int state = appThreads();
			long now = System.currentTimeMillis();
			sleepingSince = state == 1 ? (sleepingSince == 0 ? now : sleepingSince) : 0;
			// A thread just started shows no frame of the app's yet: two idle readings apart are asked.
			idleReadings = state == 0 ? idleReadings + 1 : 0;
			if (idleReadings == 2 || (state == 1 && now - sleepingSince > 1000)) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** 0: no thread runs the app's code; 1: those that do all sleep; 2: one is at work. */
	private static int appThreads() {
		int state = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = entry.getValue();
			if (entry.getKey() == Thread.currentThread()) {
				continue;
			}
			boolean ours = entry.getKey().getClass().getName().startsWith("jp.ne.telronor.apps.manoli.");
			for (StackTraceElement frame : stack) {
				ours |= frame.getClassName().startsWith("jp.ne.telronor.apps.manoli.");
			}
			if (!ours) {
				continue;
			}
			if (stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep")) {
				state = 1;
			} else {
				return 2;
			}
		}
		return state;
	}

	/** Opens the activity that the app started last, or returns null when it started none. */
	static Activity next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return activity;
	}

	/** Follows the activities the app starts by itself and returns the last one. */
	static Activity follow(Activity activity) throws ClassNotFoundException {
		settle();
		for (Activity n = next(); n != null; n = next()) {
			activity = n;
		}
		return activity;
	}

	/** Settles until the app has done what a step waits for, 20 seconds at most. */
	static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			settle();
		}
	}

	/** Hands the private handler of owner a server reply, as its request client would, and settles. */
	static void reply(Object owner, String handler, String response) throws ReflectiveOperationException {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(handler);
		f.setAccessible(true);
		Message msg = ((Handler) f.get(owner)).obtainMessage();
		Bundle data = new Bundle();
		data.putString("RESPONSE", response);
		msg.setData(data);
		msg.sendToTarget();
		settle();
	}

	/** Taps OK on the dialog in front. */
	static void tapOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Stores the profile of "you" (person 0) as the profile screen saves it. */
	static void saveYou(String surname, String givenname, String birthday, String sex) {
		Person person = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(RuntimeEnvironment.getApplication(), person);
		person.setSurname(surname);
		person.setGivenname(givenname);
		person.setBirthday(birthday);
		person.setSex(sex);
		PersonUtils.save(RuntimeEnvironment.getApplication(), person);
	}

	/**
	 * A user past the tutorial opens the app: MainView, the menu update it asks for (OK, then OK once
	 * done), MainView in front again, then the menu list it leads to.
	 */
	static MenuListView home() throws ClassNotFoundException {
		server();
		PreferenceUtils.saveInt(RuntimeEnvironment.getApplication(), "tutorial_counter", Integer.MAX_VALUE);
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		follow(main.get());
		Dialog confirm = ShadowDialog.getLatestDialog();
		tapOk();
		await(() -> ShadowDialog.getLatestDialog() != confirm);
		tapOk();
		main.pause().resume();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return (MenuListView) follow(main.get());
	}

	/** The texts a user sees on the activity, in layout order. */
	static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
