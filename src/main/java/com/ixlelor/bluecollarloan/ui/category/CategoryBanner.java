/*
 * Holds one tappable tile parsed from the category response: its link, image and caption.
 */
package com.ixlelor.bluecollarloan.ui.category;

public class CategoryBanner {
    public String adUrl;
    public String picUrl;
    public String title;
}
