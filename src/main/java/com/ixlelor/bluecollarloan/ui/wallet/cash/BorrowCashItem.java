/*
 * Plain holder for the borrow-cash screen's data; its public fields are set and read directly and
 * hold no logic.
 */
package com.ixlelor.bluecollarloan.ui.wallet.cash;

import java.util.Map;

/**
 * 借现金页面数据
 */
public class BorrowCashItem {
    public String tips, activeUrl, bankIconUrl, bankName, bankEndNum;
    public boolean loggedIn;
    public int pocketStatus, maxAmount, minAmount, defaultAmount, cardIndex;
    /** sku_id -> 用途名称, 保持服务器顺序 */
    public Map<String, String> skuNames;
    /** sku_id -> fee_id */
    public Map<String, String> feeIds;
}
