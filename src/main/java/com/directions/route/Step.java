/*
 * Holds one leg of a route: distance and duration text, start and end points, HTML instructions, a
 * polyline, a travel mode and optional transit details. It classifies the leg from the travel mode
 * and the transit line type to pick an icon. The predicates compare exact upper-case strings, so
 * any other spelling falls into the default branches.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import cz.sw.upis.upisand.R;

import java.io.Serializable;
import java.util.List;

/**
 * This class stores all directions information
 */
public class Step implements Serializable {

    private String distance;
    private String duration;
    private LatLng locationStart;
    private LatLng locationEnd;
    private String htmlInstructions;
    private List<LatLng> polyline;

    private TransitDetail transitDetail;

    /**
     * Raw mode string; isWalkingMode and isDrivingMode compare it with WALKING and DRIVING.
     */
    private String travelMode;

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public LatLng getLocationStart() {
        return locationStart;
    }

    public void setLocationStart(LatLng locationStart) {
        this.locationStart = locationStart;
    }

    public LatLng getLocationEnd() {
        return locationEnd;
    }

    public void setLocationEnd(LatLng locationEnd) {
        this.locationEnd = locationEnd;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    public List<LatLng> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLng> polyline) {
        this.polyline = polyline;
    }

    public TransitDetail getTransitDetail() {
        return transitDetail;
    }

    public void setTransitDetail(TransitDetail transitDetail) {
        this.transitDetail = transitDetail;
    }

    public boolean isWalkingMode() {
        return "WALKING".equals(travelMode);
    }

    public boolean isDrivingMode() {
        return "DRIVING".equals(travelMode);
    }

    public boolean isIntercityBus() {
        if(transitDetail == null) {
            return false;
        }

        String lineType = transitDetail.getLineType();
        return "INTERCITY_BUS".equals(lineType);
    }

    /**
     * Also counts intercity buses, so isIntercityBus being true implies isBus is true.
     */
    public boolean isBus() {
        if(transitDetail == null) {
            return false;
        }

        String lineType = transitDetail.getLineType();
        return "INTERCITY_BUS".equals(lineType) || "BUS".equals(lineType);
    }

    public boolean isTram() {
        if(transitDetail == null) {
            return false;
        }

        String lineType = transitDetail.getLineType();
        return "TRAM".equals(lineType);
    }

    /**
     * Train is the leftover transit case: any transit detail whose line type is neither a bus nor
     * a tram, including a null line type, counts as a train.
     */
    public boolean isTrain() {
        return transitDetail != null && !isBus() && !isTram();
    }

    /**
     * Checks run in order: no transit detail, walking or driving all give mhd_walk even when
     * transit data exists; then bus, then tram; anything else gets mhd_metro. For example a step
     * with travel mode TRANSIT and line type SUBWAY passes every earlier check and returns
     * R.drawable.mhd_metro.
     */
    public int getStepImage() {

        if(transitDetail == null || isWalkingMode() || isDrivingMode()) {
            return R.drawable.mhd_walk;
        }

        if(isBus()) {
            return R.drawable.mhd_bus;
        }

        if(isTram()) {
            return R.drawable.mhd_tram;
        }

        return R.drawable.mhd_metro;
    }
}
