package com.ixlelor.bluecollarloan.network.base;

/**
 * 服务器时间
 */
public class ServerTime {
    private static long offset = 0; //客户端和服务器之间的时间差毫秒数
    /**
     * 获取服务器时间
     * @return 服务器时间戳 ms
     */
    public static long getServerTime(){
        // The offset is 0 until the first session reply, so before that this returns local time.
        return System.currentTimeMillis()+offset;
    }

    /**
     * 设置服务器的时间
     * @param sOffset 毫秒
     */
    protected static void setOffset(long sOffset){
        offset = sOffset;
    }
}
