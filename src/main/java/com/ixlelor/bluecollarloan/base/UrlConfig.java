package com.ixlelor.bluecollarloan.base;

public class UrlConfig {

	/**
	 * Public, static and not final, so it can be reassigned at runtime.
	 */
	public static String loginUrl     = "http://m.app-host.example/login";//登录
}
