package com.elnoren.email.utils;

import com.elnoren.util.AppCredentials;
import com.fanzhou.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves mail attachments under the app's storage root.
 */
public class AttachmentUtils {

	private AttachmentUtils() {}

	/**
	 * Writes the stream to a file of that name (a made-up one when it has none) and gives its path.
	 */
	public static String saveAttachment(String name, InputStream in) throws IOException {
		File dir = new File(AppCredentials.basePath, "email");
		dir.mkdirs();
		File file = new File(dir, StringUtils.isEmpty(name) ? "attachment_" + System.currentTimeMillis() : new File(name).getName());
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}
}
