package com.elnoren.email.utils;

import java.util.Properties;

/**
 * The javax.mail settings for a mail host.
 */
public class MailProperties {

	private static final String TIMEOUT = "30000";

	private MailProperties() {}

	public static Properties create(String host) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.imap.host", host);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		props.put("mail.imap.connectiontimeout", TIMEOUT);
		props.put("mail.imap.timeout", TIMEOUT);
		// reading a message leaves its flags alone
		props.put("mail.imap.peek", "true");
		return props;
	}
}
