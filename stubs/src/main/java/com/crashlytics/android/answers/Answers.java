package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/*
 * Stand-in for the app-event kit of the app-kit framework: a kit that does nothing.
 */
public class Answers extends Kit {
}
