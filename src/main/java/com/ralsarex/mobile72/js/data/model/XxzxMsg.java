/*
 * Holds one message record parsed by Gson, covering the sender, receiver targeting, title and
 * body, delivery settings, and send counts and errors. Every field is public and also has a getter
 * and setter that read or write it unchanged, so both access styles see the same state. The fields
 * id, platform and timed have no annotation, so they match JSON keys by their Java names.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XxzxMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id;
	@SerializedName("createdBy")
	public long createdBy;
	@SerializedName("messageType")
	public int messageType;
	/**
	 * messageSource is declared here, but its getter and setter sit at the end of the class.
	 */
	@SerializedName("messageSource")
	public int messageSource;
	@SerializedName("receiverType")
	public int receiverType;
	@SerializedName("receiverValue")
	public String receiverValue;
	/**
	 * msgType and messageType are separate fields bound to different keys, so setting one never
	 * changes the other.
	 */
	@SerializedName("msgType")
	public int msgType;
	@SerializedName("msgTitle")
	public String msgTitle;
	@SerializedName("msgContent")
	public String msgContent;
	@SerializedName("sendDescription")
	public String sendDescription;
	public String platform;
	/**
	 * timeToLive is an int that stays 0 when the key is absent.
	 */
	@SerializedName("timeToLive")
	public int timeToLive;
	/**
	 * errorCode and errorMsg default to 0 and null when the JSON omits them. A code of 0 therefore
	 * looks the same whether the server sent it or left it out.
	 */
	@SerializedName("errorCode")
	public int errorCode;
	@SerializedName("errorMsg")
	public String errorMsg;
	/**
	 * totalUser and sendCount are independent ints, and nothing here keeps sendCount within
	 * totalUser.
	 */
	@SerializedName("totalUser")
	public int totalUser;
	@SerializedName("sendCount")
	public int sendCount;
	@SerializedName("sendFlag")
	public int sendFlag;
	/**
	 * sendTime is kept as raw text and is not parsed into a date here.
	 */
	@SerializedName("sendTime")
	public String sendTime;
	public String timed;
	
	/**
	 * Getters return fields exactly as stored, with no defaulting and no copying.
	 */
	public long getId() {
		return id;
	}
	public long getCreatedBy() {
		return createdBy;
	}
	public int getMessageType() {
		return messageType;
	}
	public int getReceiverType() {
		return receiverType;
	}
	public String getReceiverValue() {
		return receiverValue;
	}
	public int getMsgType() {
		return msgType;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public String getSendDescription() {
		return sendDescription;
	}
	public String getPlatform() {
		return platform;
	}
	public int getTimeToLive() {
		return timeToLive;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public int getTotalUser() {
		return totalUser;
	}
	public int getSendCount() {
		return sendCount;
	}
	public int getSendFlag() {
		return sendFlag;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getTimed() {
		return timed;
	}
	public int getMessageSource() {
		return messageSource;
	}
	/**
	 * Setters assign without validation, so they accept any value, including null strings.
	 */
	public void setId(long id) {
		this.id = id;
	}
	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}
	public void setReceiverValue(String receiverValue) {
		this.receiverValue = receiverValue;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public void setSendDescription(String sendDescription) {
		this.sendDescription = sendDescription;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setTotalUser(int totalUser) {
		this.totalUser = totalUser;
	}
	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}
	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setTimed(String timed) {
		this.timed = timed;
	}
	public void setMessageSource(int messageSource) {
		this.messageSource = messageSource;
	}
	
}
