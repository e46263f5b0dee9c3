package com.ralnolix.cn.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by every screen. serverUrl is the booking server's base address; requests go to
 * serverUrl + request code.
 */
public class StaticValues {
	public static String serverUrl = "http://127.0.0.1:8090/";
	public static boolean isShowHeadLoadView = true;
	public static String lat = "";
	public static String lng = "";
	public static String cityName = "";
	public static boolean isPhone = false;
	public static String loginName = "";
	public static List<String> hotStr = new ArrayList<String>();
	public static List<String> areaStr = new ArrayList<String>();
	public static List<String> wordsStr = new ArrayList<String>();
	public static List<String> historyStr = new ArrayList<String>();
}
