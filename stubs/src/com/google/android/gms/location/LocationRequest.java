// Stand-in for Google Play services' LocationRequest, which can't be had here: the interval and the priority
// (high accuracy asks the GPS provider, else the network one) that LocationServices passes to the platform.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	long interval;
	int priority;

	public void setInterval(long millis) {
		interval = millis;
	}

	public void setFastestInterval(long millis) {
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
