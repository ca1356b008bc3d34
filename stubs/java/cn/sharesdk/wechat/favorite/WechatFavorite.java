// Stand-in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite): only its name.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
