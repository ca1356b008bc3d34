/*
 * Holds the form data for adding a card; bankNames and bankCodes are parallel lists in which one
 * index gives one bank's name and code.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import java.util.ArrayList;

/**
 * 银行卡信息
 */
public class BankCardInfo {

    public String userName; // 用户姓名
    public String maskedCreditId; // 掩码的证件号
    public String maskedMobile; // 掩码的手机号
    public ArrayList<String> bankNames; // 银行名称集合
    public ArrayList<String> bankCodes; // 银行代码集合
}
