package com.ixlelor.bluecollarloan.ui.search.result;

/**
 * Data for one search result row. clickable defaults to true.
 */
public class SearchResultItem {
    public String tag;
    public String title;
    public String price;
    public String subTitle;
    public String url;
    public boolean clickable = true;
    public String imageUrl;
    /**
     * True when the product is in stock: the overlay layer is hidden.
     */
    public boolean layerHidden;
}
