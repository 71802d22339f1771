/*
 * Keeps mutable static values that screens write and read to pass data between them. These include
 * section flags, lists of state, city and dealer names beside lists of ids, and fields from rating
 * and surrender replies. Nothing here resets them, so values last until they are overwritten or
 * the process ends.
 */
package com.dranerio.helper;

import java.util.ArrayList;

/**
 * State shared between screens.
 */
public class AppState {
	public static String detailState = "";
	public static String lastState = "";
	public static String dbcState = "";
	public static String mBAddCityFlag = "";
	public static String mResDistFlag = "";
	public static ArrayList<String> states = new ArrayList<String>();
	public static ArrayList<String> stateId = new ArrayList<String>();
	public static ArrayList<String> cities = new ArrayList<String>();
	public static ArrayList<String> cityId = new ArrayList<String>();
	public static ArrayList<String> dealers = new ArrayList<String>();
	public static ArrayList<String> dealerId = new ArrayList<String>();
	public static String ratingStatus = "", ratingMessage = "", overallRating = "",
			averageRating = "", ratingScore1 = "", ratingScore2 = "", ratingScore3 = "",
			ratingScore4 = "", ratingScore5 = "";
	public static String surrenderStatus = "", surrenderMessage = "",
			surrenderConsumerNumber = "", surrenderDealerName = "", surrenderAnswerQ1 = "",
			surrenderAnswerQ2 = "", surrenderAnswerQ3 = "";
}
