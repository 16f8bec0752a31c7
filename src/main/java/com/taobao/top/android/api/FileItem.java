/*
 * A named byte payload for the multipart body of WebUtils.doPost; the array is kept as given, not
 * copied.
 */
package com.taobao.top.android.api;

/**
 * A file sent as one part of a multipart request.
 */
public class FileItem {

	private String fileName;

	private byte[] content;

	public FileItem(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getContent() {
		return content;
	}
}
