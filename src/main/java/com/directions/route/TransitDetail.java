/*
 * Carries the transit details of one route step: arrival and departure time, stop name and
 * location, headsign, line type, icon URL and name, and stop count. It is a plain mutable holder
 * whose setters store and whose getters return the same references, and Step reads only the line
 * type from it.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * This class stores all directions information
 */
public class TransitDetail implements Serializable {

    /**
     * Times are Joda DateTime values, which are immutable, so sharing the returned reference
     * cannot change this object.
     */
    private org.joda.time.DateTime arrivalTime;
    private String arrivalStop;
    private LatLng arrivalLocation;

    private org.joda.time.DateTime departureTime;
    private String departureStop;
    private LatLng departureLocation;

    private String headsign;
    /**
     * Step matches this exactly against BUS, INTERCITY_BUS and TRAM; null or any other value makes
     * the step a train.
     */
    private String lineType;
    private String lineTypeIconUrl;
    private String lineName;

    /**
     * Primitive, so it reads 0 until setNumOfStops is called.
     */
    private int numOfStops;

    public org.joda.time.DateTime getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(org.joda.time.DateTime arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalStop() {
        return arrivalStop;
    }

    public void setArrivalStop(String arrivalStop) {
        this.arrivalStop = arrivalStop;
    }

    public LatLng getArrivalLocation() {
        return arrivalLocation;
    }

    public void setArrivalLocation(LatLng arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public org.joda.time.DateTime getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(org.joda.time.DateTime departureTime) {
        this.departureTime = departureTime;
    }

    public String getDepartureStop() {
        return departureStop;
    }

    public void setDepartureStop(String departureStop) {
        this.departureStop = departureStop;
    }

    public LatLng getDepartureLocation() {
        return departureLocation;
    }

    public void setDepartureLocation(LatLng departureLocation) {
        this.departureLocation = departureLocation;
    }

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getLineTypeIconUrl() {
        return lineTypeIconUrl;
    }

    public void setLineTypeIconUrl(String lineTypeIconUrl) {
        this.lineTypeIconUrl = lineTypeIconUrl;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getNumOfStops() {
        return numOfStops;
    }

    public void setNumOfStops(int numOfStops) {
        this.numOfStops = numOfStops;
    }
}
