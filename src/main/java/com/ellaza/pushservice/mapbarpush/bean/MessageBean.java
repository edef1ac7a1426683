/*
 * Serializable holder for one pushed message. It carries the message's id, int type, apiKey,
 * title, icon, content and custom content, the int flags shakeable, bellable and clearable, a time
 * string and an int response type. It has no logic; its fields are only set and read through
 * accessors.
 */
package com.ellaza.pushservice.mapbarpush.bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class MessageBean implements Serializable {
	/**
	 * Fixed at 1 so that serialized forms stay readable by this class while its fields stay
	 * compatible; change it only for an incompatible change.
	 */
	private static final long serialVersionUID = 1L;

	private String messageId;
	private int messageType;
	private String apiKey;
	private String title;
	private String icon;
	private String content;
	private String customContent;
	private int shakeable;
	private int bellable;
	private int clearable;
	/**
	 * Kept as the string given, with no parsing.
	 */
	private String time;
	private int responseType;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public void setCustomContent(String customContent) {
		this.customContent = customContent;
	}

	public int getShakeable() {
		return shakeable;
	}

	public void setShakeable(int shakeable) {
		this.shakeable = shakeable;
	}

	public int getBellable() {
		return bellable;
	}

	public void setBellable(int bellable) {
		this.bellable = bellable;
	}

	public int getClearable() {
		return clearable;
	}

	public void setClearable(int clearable) {
		this.clearable = clearable;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}
}
