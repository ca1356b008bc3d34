// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (SDK not served): only the address type.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
