/*
 * Holds one chat message as a row of the chatMessage table through ahibernate's @Table and @Column
 * annotations; each private field maps to a column of the same name. Every field has a getter and
 * setter pair that copies the value with no validation, and the class inherits whatever Base
 * declares. The flags isInBound and isRead and the outBoundStatus code are stored as plain ints
 * rather than booleans, so their allowed values are set by whatever code writes them, not by this
 * class. receiveTime and sendTime are longs with no unit fixed here, and audioTime is an int.
 * receiverDeviceId is an int while userId, receiverId and groupId are longs, so callers must not
 * mix those widths when copying identifiers between fields.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "chatMessage")
public class V2ChatMessage extends Base implements Serializable {

	@Column(name = "userId")
	private long userId;
	@Column(name = "body")
	private String body;
	@Column(name = "isInBound")
	private int isInBound;
	@Column(name = "isRead")
	private int isRead;
	@Column(name = "outBoundStatus")
	private int outBoundStatus;
	@Column(name = "receiveTime")
	private long receiveTime;
	@Column(name = "receiverId")
	private long receiverId;
	@Column(name = "sendTime")
	private long sendTime;
	@Column(name = "audioTime")
	private int audioTime;
	@Column(name = "messageType")
	private int messageType;
	@Column(name = "receiverDeviceId")
	private int receiverDeviceId;
	@Column(name = "groupId")
	private long groupId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getIsInBound() {
		return isInBound;
	}

	public void setIsInBound(int isInBound) {
		this.isInBound = isInBound;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getOutBoundStatus() {
		return outBoundStatus;
	}

	public void setOutBoundStatus(int outBoundStatus) {
		this.outBoundStatus = outBoundStatus;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(int audioTime) {
		this.audioTime = audioTime;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getReceiverDeviceId() {
		return receiverDeviceId;
	}

	public void setReceiverDeviceId(int receiverDeviceId) {
		this.receiverDeviceId = receiverDeviceId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

}
