package com.student;

public class AppConstants {

	public static String defaultPair = "137,189";
	public static Boolean defaultFlag = false;

}
