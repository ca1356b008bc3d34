/*
 * Plain data holder for one filter group: its title, search key and items.
 */
package com.ixlelor.bluecollarloan.ui.search.filter;

import java.util.List;

/**
 * 筛选项-组
 */

public class FilterGroup {
    public String title; // 组名
    public String key; // 对应检索条件

    public List<FilterItem> items; // 组内项
}
