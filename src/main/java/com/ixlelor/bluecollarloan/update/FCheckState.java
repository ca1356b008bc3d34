/*
 * Result states that an update check reports to its UpdateCheckCallback.
 */
package com.ixlelor.bluecollarloan.update;

public enum FCheckState {
    ALREADY_UP_TO_DATE,
    NEWER_VERSION_FOUND,
    ERROR_CHECK_VERSION,
    IGNORE,
    NONE
}
