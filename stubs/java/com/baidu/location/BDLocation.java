// Stand-in for the Baidu location SDK's BDLocation (SDK not served): a plain location value.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;

    public BDLocation() {
    }

    /**
     * Values come only through this constructor; unlike Baidu's BDLocation, the stub has no
     * setters such as setLatitude.
     */
    public BDLocation(double latitude, double longitude, String province, String city,
                      String district, String street, String streetNumber) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
}
