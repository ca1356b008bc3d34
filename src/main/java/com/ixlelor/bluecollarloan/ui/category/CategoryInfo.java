/*
 * Parsed category payload: the list of groups plus the search word.
 */
package com.ixlelor.bluecollarloan.ui.category;

import java.util.List;

/**
 * Description: 类别数据
 */

public class CategoryInfo {
    public List<CategoryGroup> categoryGroups;
    public String searchWord;
}
