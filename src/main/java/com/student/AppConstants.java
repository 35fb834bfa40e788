/*
 * Static app-wide settings: a comma-separated school id list and an ads flag.
 */
package com.student;

public class AppConstants {

	public static String schoolIds = "137,189";
	public static Boolean showAds = false;

}
