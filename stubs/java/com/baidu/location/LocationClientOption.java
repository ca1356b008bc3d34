// Stand-in for the Baidu location SDK's LocationClientOption (SDK not served): holds the options.
package com.baidu.location;

/**
 * Options are only stored here; Baidu's class also gives them back, as through getScanSpan.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;
    boolean needAddress;
    boolean needDeviceDirect;
    int timeOut;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
    public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
}
