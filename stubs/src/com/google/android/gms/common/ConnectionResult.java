// Stand-in for Google Play services' ConnectionResult, which can't be had here: only the type a failed connection hands on.
package com.google.android.gms.common;

public class ConnectionResult {
}
