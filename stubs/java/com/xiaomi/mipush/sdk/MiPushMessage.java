// Stand-in for the Xiaomi push SDK: a pushed message as delivered to PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String messageId;
	private String content;
	private int notifyId;

	/**
	 * Xiaomi's class also carries title, description and extras, which this stub lacks.
	 */
	public MiPushMessage(String messageId, String content, int notifyId) {
		this.messageId = messageId;
		this.content = content;
		this.notifyId = notifyId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getContent() {
		return content;
	}

	public int getNotifyId() {
		return notifyId;
	}

	@Override
	public String toString() {
		return "MiPushMessage{messageId=" + messageId + ", notifyId=" + notifyId + ", content=" + content + "}";
	}
}
