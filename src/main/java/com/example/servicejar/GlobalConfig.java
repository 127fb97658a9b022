package com.example.servicejar;

/**
 * State shared by the floating window's parts.
 */
public class GlobalConfig {
	public static boolean isFloatingMenuShow = false;
	public static int CURRENT_NETWORK_STATE_TYPE = -1;
}
