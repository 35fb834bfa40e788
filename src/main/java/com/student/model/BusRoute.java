/*
 * Holds the stop name, route name, bus number and driver name for one bus route as strings.
 */
package com.student.model;

public class BusRoute {

    private String stopName = "";
    private String routeName = "";
    /**
     * The bus number is text rather than a number, so any letters or leading zeros it holds are
     * kept as given.
     */
    private String busNumber = "";
    private String driverName = "";

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
