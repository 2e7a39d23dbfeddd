/*
 * Holds one download's id, title and state; the zip name is derived from the id, and its folder is
 * the shared zip directory.
 */
package com.elnoren.mobile.downloadcenter.download;

import java.io.File;

/**
 * One downloaded package: its zip is filePath/fileName, fileName being id.zip.
 */
public class DownloadTask {

	private String id;
	private String title;
	private DownloadState downloadState;

	public DownloadTask(String id, String title, DownloadState downloadState) {
		this.id = id;
		this.title = title;
		this.downloadState = downloadState;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public String getFileName() {
		return id + ".zip";
	}

	public String getFilePath() {
		// Gives the same value for every task: the zip folder without its trailing separator,
		// because File drops it.
		return new File(DownloadPaths.zipDir).getPath();
	}

	@Override
	public String toString() {
		// List adapters display each task by this title.
		return title;
	}
}
