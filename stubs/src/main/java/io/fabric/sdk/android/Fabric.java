package io.fabric.sdk.android;

import android.content.Context;

/*
 * Stand-in for the app-kit framework: with() starts nothing and sends nothing.
 */
public final class Fabric {
	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
	}
}
