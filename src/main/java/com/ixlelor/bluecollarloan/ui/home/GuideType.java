/*
 * Lists the two kinds of guide content: images and videos.
 */
package com.ixlelor.bluecollarloan.ui.home;

public enum GuideType {
    IMG, VIDEO
}
