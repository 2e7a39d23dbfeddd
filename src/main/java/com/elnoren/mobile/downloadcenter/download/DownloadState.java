package com.elnoren.mobile.downloadcenter.download;

/**
 * Where a download stands.
 */
public enum DownloadState {
	DOWNLOADING, FINISHED
}
