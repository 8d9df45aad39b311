/*
 * Decides when the next update check is due by storing the last check's time, outcome status and
 * application version code in SharedPreferences, then adding a per-status interval to that time.
 * Callers record each finished check with updateLastCheckTime or updateLastCheckTimeMillis.
 * shouldCheckNow reads that record back through getLastCheckedStats and getNextCheckTimeMillis. A
 * record written under another version code, or holding a status outside 1..3, counts as absent,
 * so the check is due at once. Intervals live only in memory, in seconds, so setInterval changes
 * last only for this instance.
 */
package com.velvanor.android.updatechecker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.velvanor.android.updatechecker.UpdateChecker;

public class CheckIntervalUtil {
	/**
	 * STATUS_NONE is rejected by checkStatus; it marks a missing or unusable record and is
	 * replaced by STATUS_UP_TO_DATE when the next check time is computed.
	 */
	private static final int STATUS_NONE = 0;
	public static final int STATUS_UP_TO_DATE = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_LATER = 3;

	private static final int STATUS_MIN = STATUS_UP_TO_DATE;
	private static final int STATUS_MAX = STATUS_LATER;

	/**
	 * Seconds per status. The defaults are one day after up-to-date and failed checks, and seven
	 * days (604800 s) after an update was offered.
	 */
	private SparseArray<Long> intervals = new SparseArray<Long>();

	private int currentApplicationVersion;
	
	private SharedPreferences preferences;
    private static final String KEY_VERSION = "version";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TIME = "time";
	private String preferencesKeyPrefixLastCheckedStats;
	
	private static void checkStatus(int status) {
		if ( status < STATUS_MIN || status > STATUS_MAX ) {
			throw new IllegalArgumentException();
		}
	}
	
	@SuppressWarnings("unused")
	private CheckIntervalUtil() {}
	
	public CheckIntervalUtil(int currentApplicationVersion, SharedPreferences preferences, String preferencesKeyPrefix) {
		this.currentApplicationVersion = currentApplicationVersion;
		this.preferences = preferences;
		// All three stored values share this prefix; with the Context constructor's empty prefix
		// the keys become lastCheckedStats.time, lastCheckedStats.status and
		// lastCheckedStats.version.
		this.preferencesKeyPrefixLastCheckedStats = preferencesKeyPrefix+"lastCheckedStats.";
		intervals.put(STATUS_UP_TO_DATE, 86400L);
		intervals.put(STATUS_FAILED, 86400L);
		intervals.put(STATUS_LATER, 86400L * 7);
	}
	
	public CheckIntervalUtil(Context context) {
		this(UpdateChecker.getApplicationVersionCode(context),
                context.getSharedPreferences("UpdateChecker",
                        Context.MODE_PRIVATE),
                "");
	}

	private String fullKey(String key) {
		return preferencesKeyPrefixLastCheckedStats + key;
	}
	
	public long getInterval(int status) {
		checkStatus(status);
		return intervals.get(status);
	}

	/**
	 * No checkStatus here, because its only caller passes 1..3. Example: STATUS_LATER gives 604800
	 * * 1000 = 604800000 ms.
	 */
	private long getIntervalMillis(int status) {
		return intervals.get(status) * 1000;
	}
	
	public void setInterval(int status, long intervalSeconds) {
		checkStatus(status);
		intervals.put(status, intervalSeconds);
	}
	
	public void updateLastCheckTime(int status) {
		updateLastCheckTimeMillis(System.currentTimeMillis(), status);
	}

	public void updateLastCheckTimeMillis(long checkTimeMillis, int status) {
		checkStatus(status);
		// commit() writes synchronously, so a shouldCheckNow right after sees this record; the
		// stored version code makes a later app version ignore it.
		preferences.edit()
			.putLong(fullKey(KEY_TIME), checkTimeMillis)
			.putInt(fullKey(KEY_STATUS), status)
			.putInt(fullKey(KEY_VERSION), getCurrentApplicationVersion())
			.commit();
	}
	
	public boolean shouldCheckNow() {
		return System.currentTimeMillis() >= getNextCheckTimeMillis();
	}
	
	private long getNextCheckTimeMillis() {
		long systemCurrentTimeMillis = System.currentTimeMillis();
		// Long.MIN_VALUE plus one day stays far below any real clock value, so with no usable
		// record the next check time lies in the past and the check is due.
		long timeMillis = Long.MIN_VALUE;
		int status = STATUS_NONE;
		LastCheckStats stats = getLastCheckedStats();
		if ( stats != null ) {
			timeMillis = stats.time;
			status = stats.status;
		}
		if ( systemCurrentTimeMillis < timeMillis ) {
			// The recorded time is later than the current time, so we assume the user has changed the system time.
			preferences.edit()
				.putInt(fullKey(KEY_STATUS), STATUS_NONE)
				.putLong(fullKey(KEY_TIME), systemCurrentTimeMillis)
				.commit();
			// The stored status 0 is outside 1..3, so later reads in getLastCheckedStats treat the
			// record as absent; only this call gets now plus one day.
			timeMillis = systemCurrentTimeMillis;
			status = STATUS_NONE;
		}
		if ( status == STATUS_NONE ) {
			status = STATUS_UP_TO_DATE;
		}
		// Example: a last check at t with STATUS_FAILED gives t + 86400000 ms.
		return timeMillis + getIntervalMillis(status);
	}

	private int getCurrentApplicationVersion() {
		return currentApplicationVersion;
	}

	private LastCheckStats getLastCheckedStats() {
		int versionCode = preferences.getInt(fullKey(KEY_VERSION), -1);
		int status = preferences.getInt(fullKey(KEY_STATUS), STATUS_NONE);
		long timeMillis = preferences.getLong(fullKey(KEY_TIME), 0);
		LastCheckStats stats = null;
		// A missing version reads as -1 and a missing status as 0, so with no saved record this
		// test fails and null is returned.
		if (versionCode == getCurrentApplicationVersion() &&
		    status >= STATUS_MIN && status <= STATUS_MAX) {
		    stats = new LastCheckStats();
		    stats.time = timeMillis;
		    stats.status = status;
		}
		return stats;
	}

	/**
	 * Removing the three keys makes the next shouldCheckNow return true.
	 */
	public void reset() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(fullKey(KEY_VERSION));
		edit.remove(fullKey(KEY_STATUS));
		edit.remove(fullKey(KEY_TIME));
		edit.commit();
	}
	
	private static class LastCheckStats {
		long time;
		int status;
	}
}
