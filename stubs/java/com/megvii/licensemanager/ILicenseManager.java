// Stand-in for the Megvii licence manager SDK (com.megvii.licensemanager): not served here.
package com.megvii.licensemanager;

/**
 * One SDK's licence. checkCachedLicense() gives the licence's expiry (seconds) or 0 when there is none.
 */
public interface ILicenseManager {
    long checkCachedLicense();
}
