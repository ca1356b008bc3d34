/*
 * Maps each payment kind to the action string sent to the server, and holds the shared result
 * codes and static fields that record the payment in progress.
 */
package com.ixlelor.bluecollarloan.pay;

public enum PayType {
    FIRST_PAY("firstPay"),//首付
     DELAY_PAY("delay"),//延迟支付
     AHEAD_PAY("advance"),//提前支付
     NORMAL_PAY("pay"),//普通支付
     MONTH_PAY("payByMonth"),//分月还款
    WEB_PAY("web")//网页支付
    ;

    //支付结果状态码
    public static final int PAY_SUCCEED = 0;
    public static final int PAYING = 1;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_ERROR = -1;

    //支付action
    private String mPayAction;

    public static String sIntentAction;
    public static PayType sCurrentPayType;

    PayType(String s) {
        mPayAction = s;
    }

    /**
     * Besides returning the action string, this records the intent action and this type in static
     * fields that other code reads later, so it must be called when the payment starts.
     */
    public String getPayAction(String intentAction) {
        sIntentAction = intentAction;
        sCurrentPayType = this;
        return mPayAction;
    }
}
