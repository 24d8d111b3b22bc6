/*
 * Persistent record mapped through javax.persistence annotations onto the MSGTYPE columns. It
 * carries one message type's latest title, content, sender number, send time, read status and
 * unread count. Every field except autoID is read and written through plain getters and setters
 * with no checks.
 */
package com.rennovex.car.entity.msg;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 消息类型：每个类型一行，保存该类型最新一条消息和未读数
 */
@Entity(name = "MSGTYPE")
public class MsgType {

	@Id
	@GeneratedValue
	@Column(name = "AUTOID")
	private Long autoID;

	@Column(name = "TITLE")
	private String title;

	@Column(name = "CONTENT")
	private String content;

	//消息类型
	@Column(name = "MSGTYPE")
	private String msgType;

	@Column(name = "SENDNUMBER")
	private String sendNumber;

	//发送时间（毫秒）
	@Column(name = "SENDDATE")
	private Long sendDate;

	//状态 1、未读 0、已读
	@Column(name = "MSGSTATUS")
	private int msgStatus;

	//未读条数
	@Column(name = "UNREADCOUNT")
	private int unReadCount;

	public Long getAutoID() {
		return autoID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getSendNumber() {
		return sendNumber;
	}

	public void setSendNumber(String sendNumber) {
		this.sendNumber = sendNumber;
	}

	public Long getSendDate() {
		return sendDate;
	}

	public void setSendDate(Long sendDate) {
		this.sendDate = sendDate;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
