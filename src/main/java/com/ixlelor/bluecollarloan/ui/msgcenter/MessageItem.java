/*
 * Plain holder for one message row; every field is public and set directly, with no checks or
 * defaults.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

/**
 * One message of the message center list, filled by MessageListResponse.
 */
public class MessageItem {
    public int index;
    public String msgId;
    public String msgType;
    public String title;
    public String imgUrl;
    public String detail;
    public String url;
    /**
     * Creation time in milliseconds.
     */
    public long createTime;
}
