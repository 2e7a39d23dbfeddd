/*
 * Builds a javax.mail session from a ServerInfo, adding the port and, for the encryption
 * connection type, SSL to the shared mail properties. When validation is asked for, it does a test
 * login with a throwaway Transport or Store and closes it at once.
 */
package com.elnoren.email.utils;

import com.elnoren.email.bean.PasswordAuth;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.enums.ProtocolType;
import com.elnoren.email.enums.ServerConnectionType;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Service;
import javax.mail.Session;

/**
 * Makes the javax.mail session of a server. A server that asks to be validated is logged in to
 * first: a refused login gives null, other failures throw.
 */
public class SessionFactory {

	public Session createSession(ServerInfo server) throws MessagingException {
		String protocol = ProtocolType.nameOf(server.getProtocol());
		Properties props = MailProperties.create(server.getServerName());
		// The key is built from the protocol name; for example, a name of imap gives
		// mail.imap.port.
		props.put("mail." + protocol + ".port", String.valueOf(server.getPort()));
		if (server.getConnectionType() == ServerConnectionType.ENCRYPTION.getConnectionType()) {
			props.put("mail." + protocol + ".ssl.enable", "true");
		}
		Session session = Session.getInstance(props, new PasswordAuth(server.getLoginName(), server.getPassword()));
		if (server.isValidate()) {
			// SMTP is tested through a Transport, any other protocol through a Store; a successful
			// connect is the whole test.
			Service service = ProtocolType.SMTP.getProtocol() == server.getProtocol()
					? session.getTransport(protocol) : session.getStore(protocol);
			try {
				service.connect(server.getServerName(), server.getPort(), server.getLoginName(), server.getPassword());
			} catch (AuthenticationFailedException e) {
				// connect failed, so there is nothing to close here.
				return null;
			}
			service.close();
		}
		return session;
	}
}
