package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.listener.MessageListener;

/**
 * 消息辅助类
 */
public class MessagesUtils {

	private static final String TAG = MessagesUtils.class.getSimpleName() + ".class";
	
	// 单例
	private static MessagesUtils INSTANCE;
	
	private static MailDao mailStats;

	// 通知监听器
	private MessageListener listener;
	
	private MessagesUtils() {
		
	}
	
	public static MessagesUtils getInstance(Context context) {
		if(INSTANCE == null) {
			INSTANCE = new MessagesUtils();
		}
		
		if(mailStats == null) {
			mailStats = new MailDao(context.getApplicationContext());
		}
		
		return INSTANCE;
	}
	
	public int getUnreadCount() {
		try {
			if(AppConfig.currentAccount != null) {
				if(mailStats != null) {
					return mailStats.getUnreadCount();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtil.getStackTraceString(e));
		}
		
		return 0;
	}
	
	/**
	 * 更新体现数据
	 */
	public void refresh() {
		if(listener != null) {
			if(mailStats != null) {
				listener.onRefresh();
			}
		}
	}
	
	/**
	 * 将所有消息标进为已读
	 */
	public boolean markAllRead() {
		try {
			if(AppConfig.currentAccount != null) {
				if(mailStats != null) {
					mailStats.markAllRead();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtil.getStackTraceString(e));
			return false;
		}
		return true;
	}
	
	/**
	 * 获取总记录数
	 */
	public long getTotalSize() {
		try {
			if(AppConfig.currentAccount != null) {
				if(mailStats != null) {
					try {
						return mailStats.getTotalCount();
					} catch (Exception e) {
						Log.e(TAG, ExceptionUtil.getStackTraceString(e));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtil.getStackTraceString(e));
		}
		
		return 0;
	}
	
	/**
	 * 通知
	 */
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 当前是否可用
	 */
	public boolean isAvailable() {
		return true;
	}
}
