package com.elnoren.mobile.downloadcenter.download;

import com.elnoren.util.AppCredentials;

import java.io.File;

/**
 * Where packages are kept: the downloaded zips in subscript/temp, each unzipped package in subscript/&lt;id&gt;.
 */
public class DownloadPaths {

	public static final String unzipDir = AppCredentials.basePath + File.separator + "subscript" + File.separator;
	public static final String zipDir = unzipDir + "temp" + File.separator;

	private DownloadPaths() {
	}
}
