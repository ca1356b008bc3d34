/*
 * Turns the category endpoint's JSON into a CategoryInfo tree of groups, each with optional
 * banners and subcategories. With a nonzero result code, parseData returns false and builds
 * nothing. With 0 it returns true even when no category data is present. The loop reuses
 * currentGroup, currentBanner and currentCategory as scratch slots, so after parsing they hold the
 * last objects created.
 */
package com.ixlelor.bluecollarloan.ui.category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * Description: 请求类别接口返回数据解析
 */

public class CategoryResponse extends JsonResolver<JSONObject> {
    public CategoryInfo categoryInfo;

    public CategoryBanner currentBanner;
    public CategoryGroup currentGroup;

    public CategoryBanner currentCategory;
    /**
     * These stay non-null, since optString never returns null for a missing key.
     */
    public String searchWord = "";
    public String title = "";

    @Override
    public boolean parseData(JSONObject data) throws JSONException {
        // getInt and getString throw JSONException when result or res_info is missing, so such a
        // payload fails the whole parse instead of yielding a code.
        resultCode = data.getInt("result");
        resultInfo = data.getString("res_info");
        if (resultCode == 0) {
            categoryInfo = new CategoryInfo();
            categoryInfo.searchWord = data.optString("search_word");
            searchWord = data.optString("search_word");
            title = data.optString("title");
            JSONArray categoryArray = data.optJSONArray("category_data");
            // A missing or empty category_data leaves categoryGroups null, and the fragment checks
            // for that before filling its lists.
            if (null != categoryArray && categoryArray.length() > 0) {

                categoryInfo.categoryGroups = new ArrayList<CategoryGroup>();

                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject categoryItem = categoryArray
                            .optJSONObject(i);
                    if (null != categoryItem) {
                        this.currentGroup = new CategoryGroup();
                        this.currentGroup.title = categoryItem.optString("title");
                        // The id is the index in the raw array, counted before null entries are
                        // skipped. If element 1 is not an object, the group at list position 1
                        // gets id "2".
                        this.currentGroup.categoryId = i + "";

                        JSONArray bannerArray = categoryItem
                                .optJSONArray("banner_list");
                        // banners is created only for a non-empty banner_list, so a group can
                        // carry a null banners list.
                        if (null != bannerArray && bannerArray.length() > 0) {

                            currentGroup.banners = new ArrayList<CategoryBanner>();

                            for (int j = 0; j < bannerArray.length(); j++) {
                                // A banner object is created for every entry, but it is added only
                                // when the entry is a JSON object.
                                currentBanner = new CategoryBanner();
                                JSONObject bannerItem = bannerArray
                                        .optJSONObject(j);
                                if (null != bannerItem) {
                                    currentBanner.adUrl = bannerItem
                                            .optString("ad_url");
                                    currentBanner.picUrl = bannerItem
                                            .optString("pic_url");
                                    currentBanner.title = bannerItem
                                            .optString("title");
                                    currentGroup.banners.add(currentBanner);
                                }
                            }
                        }

                        JSONArray childrenArray = categoryItem
                                .optJSONArray("category_list");

                        // Unlike banners, subCategories is created whenever category_list is
                        // present, even when it is empty. It stays null only when the key is
                        // absent.
                        if (null != childrenArray) {
                            currentGroup.subCategories = new ArrayList<CategoryBanner>();

                            for (int j = 0; j < childrenArray.length(); j++) {
                                currentCategory = new CategoryBanner();
                                JSONObject childrenItem = childrenArray
                                        .optJSONObject(j);
                                if (null != childrenItem) {
                                    currentCategory.adUrl = childrenItem.optString("ad_url");
                                    currentCategory.picUrl = childrenItem.optString("pic_url");
                                    currentCategory.title = childrenItem.optString("title");
                                    currentGroup.subCategories.add(currentCategory);
                                }
                            }
                        }
                        categoryInfo.categoryGroups.add(currentGroup);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
