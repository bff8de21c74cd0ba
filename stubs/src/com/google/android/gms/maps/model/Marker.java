// Stand-in for Google Maps' Marker (a renderer that can't be had here): what GoogleMap.addMarker hands back.
package com.google.android.gms.maps.model;

public class Marker {
}
