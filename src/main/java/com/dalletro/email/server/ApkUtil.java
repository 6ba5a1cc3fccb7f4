package com.dalletro.email.server;

import android.app.NotificationManager;

/**
 * Shares EmailServer's NotificationManager with the screens.
 */
public class ApkUtil {
	private static NotificationManager messageNotificatioManager;

	public static NotificationManager getMessageNotificatioManager() {
		return messageNotificatioManager;
	}

	public static void setMessageNotificatioManager(NotificationManager messageNotificatioManager) {
		ApkUtil.messageNotificatioManager = messageNotificatioManager;
	}
}
