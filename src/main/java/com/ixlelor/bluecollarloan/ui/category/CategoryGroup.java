/*
 * One left-list category, with its grid tiles, banners and an index-based id.
 */
package com.ixlelor.bluecollarloan.ui.category;

import java.util.List;

public class CategoryGroup {
    public String title;
    public List<CategoryBanner> subCategories;
    public List<CategoryBanner> banners;
    public String categoryId;
}
