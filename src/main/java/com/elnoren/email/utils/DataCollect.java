package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.PasswordAuth;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.dao.ServerStore;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.enums.ProtocolType;
import com.elnoren.email.enums.ServerConnectionType;
import com.elnoren.email.enums.ServerType;
import com.elnoren.email.manager.UserInfoManager;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/*
 * Data collect   get folder dir
 */
public class DataCollect {
	
	private static final String TAG = DataCollect.class.getSimpleName() + ".class";
	
	private static List<String> folderNames;
	
	private DataCollect() {}
	
	/**
	 * 保存邮箱文件夹到数据库中
	 */
	public static void saveFolders(Context context, ServerInfo account) {
		AccountStore accountStore = new AccountStore(context);
		accountStore.saveFolders(account.getLoginName(), folderNames);
	}
	
	public static int queryUid(Context context, ServerInfo account) {
		AccountStore accountStore = new AccountStore(context);
		return accountStore.queryId(account.getLoginName());
	}
	
	/**
	 * 保存新添加邮箱的帐号信息
	 * @param context
	 */
	public static void initAccount(Context context) {
		// 保存帐号文件夹
		AccountStore accountStore = new AccountStore(context);
		loadFolders();
		accountStore.saveFolders(AppConfig.smtpServer.getLoginName(), folderNames);
		
		//获取刚添加的邮箱的在邮箱列表中的id
		int id = accountStore.queryId(AppConfig.smtpServer.getLoginName());
		AppConfig.smtpServer.setUid(id);
		
		// 保存登录服务器配置信息
		saveServerConfig(context, AppConfig.smtpServer);
		
		// 保存帐号绑定信息到数据库
		bindAccount(context, AppConfig.smtpServer, false);
		AppConfig.currentAccount = AppConfig.smtpServer;
		
		// 保存邮箱登录信息到配置中
		PrefStore psc = new PrefStore(context, "spConfigInfo");
		psc.put("sp_uid", id);
		psc.put("sp_userName", AppConfig.smtpServer.getLoginName());
		psc.put("sp_inbox_folder_name", AppConfig.inboxFolder);
		psc.put("sp_draft_folder_name", AppConfig.draftFolder);
		psc.put("sp_delete_folder_name", AppConfig.deletedFolder);
		psc.put("sp_sent_folder_name", AppConfig.sentFolder);
		psc.put("sp_junk_folder_name", AppConfig.junkFolder);
		psc.put("sp_star_folder_name", AppConfig.starFolder);
		psc.put("sp_no_read_folder_name", "sp_no_read_folder_name");
		psc.put(AppConfig.inboxFolder, accountStore.queryId(AppConfig.inboxType));
		psc.put(AppConfig.draftFolder, accountStore.queryId(AppConfig.draftType));
		psc.put(AppConfig.deletedFolder, accountStore.queryId(AppConfig.deletedType));
		psc.put(AppConfig.sentFolder, accountStore.queryId(AppConfig.sentType));
		psc.put(AppConfig.junkFolder, accountStore.queryId(AppConfig.junkType));
		psc.put(AppConfig.starFolder, accountStore.queryId(AppConfig.starType));
	}
	
	/**
	 * 保存服务器配置信息
	 * @param context
	 * @param server
	 */
	private static void saveServerConfig(Context context, ServerInfo server) {
		ServerStore serverStore = new ServerStore(context);
		serverStore.save(server);
	}
	
	/**
	 * 绑定帐号信息
	 * @param context
	 * @param accountServer
	 * @param isCurrent
	 */
	private static void bindAccount(Context context, ServerInfo accountServer, boolean isCurrent) {
		AccountBind accountBind = new AccountBind();
		accountBind.setUid(accountServer.getUid());
		accountBind.setCurrent(isCurrent ? Account.CURRENT.getDefaultValue() : Account.CURRENT.getCurrentValue());
		accountBind.setLoginName(accountServer.getLoginName());
		accountBind.setStudyUid(UserInfoManager.getInstance().getStudyUid(context));
		AccountBindDao accountBindDao = new AccountBindDao(context);
		accountBindDao.insert(accountBind);
	}
	
	/**
	 * build server info
	 * @param loginName
	 * @param pwd
	 */
	public static ServerInfo buildServerInfo(String loginName, String pwd) {
		String serverName = loginName.substring(loginName.lastIndexOf("@") + 1);
		ServerInfo accountServer = new ServerInfo();
		accountServer.setPassword(pwd);
		accountServer.setLoginName(loginName);
		int connectionType = (serverName.contains(MailboxType.QQ.toString()) 
				|| serverName.contains(MailboxType.GMAIL.toString())) ? ServerConnectionType.ENCRYPTION.getConnectionType() 
						: ServerConnectionType.NONENCRYPTION.getConnectionType();
		accountServer.setConnectionType(connectionType);
		if(serverName.contains(MailboxType.OUTLOOK.toString())) {
			accountServer.setServerName(MailboxType.OUTLOOK.getValue() + serverName);
		} else if(serverName.contains(MailboxType.ELNOREN.toString())) {
			accountServer.setServerName(String.valueOf(MailboxType.ELNOREN.getValue()));
		} else {
			accountServer.setServerName(MailboxType.NORMAL.getValue() + serverName);
		}
		accountServer.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == accountServer.getConnectionType() ? ServerType.SMTP.getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
		accountServer.setProtocol(ProtocolType.SMTP.getProtocol());
		accountServer.setValidate(true);
		return accountServer;
	}
	
	/**
	 * 设置登录信息
	 * @param loginName
	 * @param pwd
	 */
	public static void setLoginInfo(String loginName, String pwd) {
		String serverName = loginName.substring(loginName.lastIndexOf("@") + 1);
		AppConfig.smtpServer.setLoginName(loginName);
		AppConfig.smtpServer.setPassword(pwd);
		int connectionType = (serverName.contains(MailboxType.QQ.toString()) 
				|| serverName.contains(MailboxType.GMAIL.toString())) ? ServerConnectionType.ENCRYPTION.getConnectionType() 
						: ServerConnectionType.NONENCRYPTION.getConnectionType();
		AppConfig.smtpServer.setConnectionType(connectionType);
		if(serverName.contains(MailboxType.OUTLOOK.toString())) {
			AppConfig.smtpServer.setServerName(MailboxType.OUTLOOK.getValue() + serverName);
		} else if(serverName.contains(MailboxType.ELNOREN.toString())) {
			AppConfig.smtpServer.setServerName(String.valueOf(MailboxType.ELNOREN.getValue()));
		} else {
			AppConfig.smtpServer.setServerName(MailboxType.NORMAL.getValue() + serverName);
		}
		AppConfig.smtpServer.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == AppConfig.smtpServer.getConnectionType() ? ServerType.SMTP.getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
		AppConfig.smtpServer.setProtocol(ProtocolType.SMTP.getProtocol());
		AppConfig.smtpServer.setValidate(true);
	}
	
	/**
	 * 设置登录信息 
	 * @param accountServer
	 */
	public static void applyServerInfo(ServerInfo accountServer) {
		AppConfig.smtpServer.setLoginName(accountServer.getLoginName());
		AppConfig.smtpServer.setPassword(accountServer.getPassword());
		AppConfig.smtpServer.setConnectionType(accountServer.getConnectionType());
		AppConfig.smtpServer.setServerName(accountServer.getServerName());
		AppConfig.smtpServer.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == accountServer.getConnectionType() ? ServerType.SMTP.getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
		AppConfig.smtpServer.setProtocol(ProtocolType.SMTP.getProtocol());
		AppConfig.smtpServer.setValidate(true);
	}
	
	/**
	 * 设置imap连接信息
	 */
	public static void prepareImapInfo() {
		AppConfig.imapServer.setLoginName(AppConfig.smtpServer.getLoginName());
		AppConfig.imapServer.setPassword(AppConfig.smtpServer.getPassword());
		AppConfig.imapServer.setConnectionType(AppConfig.smtpServer.getConnectionType());
		String serverName = AppConfig.smtpServer.getServerName().replace("smtp", "imap");
		AppConfig.imapServer.setServerName(serverName);
		AppConfig.imapServer.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == AppConfig.imapServer.getConnectionType() ? ServerType.IMAP.getDefaultEncryptPort() : ServerType.IMAP.getDefaultPort());
		AppConfig.imapServer.setProtocol(ProtocolType.IMAP.getProtocol());
		AppConfig.imapServer.setValidate(true);
	}
	
	
	/**
	 * 获取添加邮箱的邮箱文件夹目录
	 * 
	 */
	private static void loadFolders() {
		Store imapStore = null;
		try {
			Session session = Session.getInstance(MailProperties.create(AppConfig.imapServer.getServerName()), new PasswordAuth(AppConfig.imapServer.getLoginName(), AppConfig.imapServer.getPassword()));
			imapStore = session.getStore("imap");
			imapStore.connect(AppConfig.imapServer.getServerName(), AppConfig.imapServer.getLoginName(), AppConfig.imapServer.getPassword());
			IMAPFolder defaultFolder = (IMAPFolder) imapStore.getDefaultFolder();
			Folder[] folders = defaultFolder.list();
			for(Folder folder : folders) {
				if (folder != null) {
					classifyFolder(folder.getName());
				}
			}
			
			folderNames = new ArrayList<String>();
			folderNames.clear();
			//获取订阅的文件夹
			if (defaultFolder.listSubscribed() != null && defaultFolder.listSubscribed().length > 0) {
				for (Folder sonFolder: defaultFolder.listSubscribed()) {
					if (sonFolder != null 
							&& !AppConfig.inboxFolder.equalsIgnoreCase(sonFolder.getName())
							&& !AppConfig.junkFolder.equalsIgnoreCase(sonFolder.getName())
							&& !AppConfig.sentFolder.equalsIgnoreCase(sonFolder.getName())
							&& !AppConfig.deletedFolder.equalsIgnoreCase(sonFolder.getName())
							&& !AppConfig.draftFolder.equalsIgnoreCase(sonFolder.getName())
							&& !AppConfig.parentFolder.equalsIgnoreCase(sonFolder.getName())
							) {
						if ((sonFolder.getType() & Folder.HOLDS_MESSAGES) != 0 && sonFolder.exists()) {
							folderNames.add(sonFolder.getName());
						} else if (AppConfig.imapServer.getLoginName().contains(MailboxType.QQ.toString()) || AppConfig.imapServer.getLoginName().contains(MailboxType.ELNOREN.toString())) {
							// 在目录名前加上父目录名
							folderNames.add(AppConfig.parentFolder + "/" + sonFolder.getName());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtil.getStackTraceString(e));
			// no folders of this account: the account is not saved
			throw new IllegalStateException(e);
		} finally {
			try {
				if (imapStore != null) {
					imapStore.close();
				}
			} catch (MessagingException e) {
				Log.e(TAG, ExceptionUtil.getStackTraceString(e));
			}
		}
	}

	/**
	 * 对文件夹进行归类分析
	 */
	private static void classifyFolder(String folderName) {
		if (folderName.toLowerCase().contains("草稿") || folderName.toLowerCase().contains("draft")) {// 保存草稿
			AppConfig.draftFolder = folderName;
		} else if (folderName.toLowerCase().contains("sent") || folderName.toLowerCase().contains("发送")) {
			AppConfig.sentFolder = folderName;
		} else if (folderName.toLowerCase().contains("delete") || folderName.toLowerCase().contains("删除")) { // 已删除邮件
			AppConfig.deletedFolder = folderName;
		} else if (folderName.toLowerCase().contains("inbox") || folderName.toLowerCase().contains("收件")) { // 收件箱
			AppConfig.inboxFolder = folderName;
		} else if (folderName.toLowerCase().contains("junk") || folderName.toLowerCase().contains("垃圾")) { // 垃圾箱
			AppConfig.junkFolder = folderName;
		}
	}
	
	/**
	 * 清除邮箱登录信息
	 * @param context
	 */
	public static void clearConfig(Context context) {
		AppConfig.currentAccount = null;
		PrefStore psc = new PrefStore(context, "spConfigInfo");
		psc.clear();
	}
}
