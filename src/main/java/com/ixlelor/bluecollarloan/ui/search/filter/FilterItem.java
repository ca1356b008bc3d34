package com.ixlelor.bluecollarloan.ui.search.filter;

/**
 * 筛选项: Label + Value
 */

public class FilterItem {
    /**
     * Sent under the group's key when chosen; label is only displayed.
     */
    public String value; // 选择后，做为索索关键字的值
    public String label; // 显示的文字
}
