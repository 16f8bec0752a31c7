// Plain stand-in for the Umeng app-update SDK (no registry serves it).
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 update, 1 no update, 2 not on Wi-Fi, 3 timed out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
