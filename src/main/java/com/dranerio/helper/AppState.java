package com.dranerio.helper;

/**
 * State shared between screens.
 */
public class AppState {
	public static String detailState = "";
	public static String lastState = "";
}
