// Stand-in for Google Maps' MapsInitializer (a renderer that can't be had here): there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
	public static void initialize(Context context) {
	}
}
