/*
 * Plain mutable record of one location fix: a type code and its text, coordinates in degrees, and
 * the address split from province down to town plus a full line. Every field stays 0 or null until
 * it is set.
 */
package com.talnevel.location;

/**
 * One position with its address, as either provider reports it.
 */
public class LocationInfo {
    /**
     * A provider's code; locTypeDescription holds its text, and nothing here maps one to the
     * other.
     */
    private int locType;
    private String locTypeDescription;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String county;
    private String town;
    private String address;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public void setLocTypeDescription(String locTypeDescription) {
        this.locTypeDescription = locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // String concatenation prints null for unset parts, and province, city, county and town
        // run together with no separator between them.
        return "LocationInfo{" + latitude + "," + longitude + " " + province + city + county + town + " " + address + "}";
    }
}
