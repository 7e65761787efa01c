/*
 * Writes a one-line debug log of the current process's memory use, taken from a fresh
 * Debug.MemoryInfo snapshot on each call.
 */
package uk.co.cytarix.android.utils;

import android.os.Debug;
import android.util.Log;

public class MiderelDebug {
	private static final String TAG = MiderelDebug.class.getSimpleName();
	private static final String MEM_FORMAT =
			"Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB";
	
	//private constructor as all methods and reference are static
	private MiderelDebug() {
		
	}
	
	public static void memoryLog() {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// The totals come in kilobytes, so dividing by 1024.0 gives megabytes; for example 51200
		// KB logs as 50.00 MB.
		Log.d(TAG, String.format(MEM_FORMAT,
	            memoryInfo.getTotalPss() / 1024.0,
	            memoryInfo.getTotalPrivateDirty() / 1024.0,
	            memoryInfo.getTotalSharedDirty() / 1024.0));
	}
	
}
