package com.google.android.gms.common;

/*
 * Stand-in for the services library's "services need repair" exception (checked). The
 * advertising-id stand-in never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
