/*
 * Holds the login page, API controller and file upload addresses as public mutable static strings.
 */
package com.ixlelor.bluecollarloan.base;

public class UrlConfig {

	public static String loginUrl     = "http://m.app-host.example/login";//登录
	public static String controllerUrl = "https://app.lender.example/route/controller.json";//接口
	public static String uploadUrl    = "https://static.upload.example/upload";//文件上传
}
