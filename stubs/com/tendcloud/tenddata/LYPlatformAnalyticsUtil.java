package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for the analytics SDK that MainTabActivity starts. The SDK can't be had here, and
 * analytics services are not rebuilt: this only lets the game's own code run, and records nothing.
 */
public class LYPlatformAnalyticsUtil {
	public static void initLy(Context context) {
	}
}
