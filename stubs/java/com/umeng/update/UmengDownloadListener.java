// Plain stand-in for the Umeng app-update SDK (no registry serves it).
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadEnd(int result);
}
