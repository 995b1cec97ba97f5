package com.google.android.gms.common;

/*
 * Stand-in for the services library's "services not available" exception (checked). The
 * advertising-id stand-in never throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
