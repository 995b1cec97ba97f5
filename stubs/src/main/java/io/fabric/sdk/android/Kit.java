package io.fabric.sdk.android;

/*
 * Stand-in for the app-kit framework's kit: the type Fabric.with takes. It does nothing.
 */
public abstract class Kit {
}
