/*
 * Shared static state for counting SMS initialisations. It is a plain HashMap with static fields,
 * so every caller in the process sees and changes the same values.
 */
package com.cmsc.cmmusic.init;

import java.util.HashMap;

/**
 * 常量
 */
class Constants {

	/**
	 * "initCount": SMS initialisations sent in the current 24-hour window (kept by
	 * Utils.smsCount, read by InitCmm1.initSMS).
	 */
	static HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	/**
	 * Time (ms) of the first SMS initialisation counted in the current window; 0 before any.
	 */
	static long countStartTime = 0;

	static {
		// Seeding the count means a read of "initCount" finds 0, not null, before the first SMS is
		// sent.
		countMap.put("initCount", 0);
	}
}
