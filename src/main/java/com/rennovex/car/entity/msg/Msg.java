package com.rennovex.car.entity.msg;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * 推送消息。推送的附加字段（JSON）按字段名解析为 Msg，保存时关联到其消息类型（TYPEID）。
 */
@Entity(name = "MSG")
public class Msg {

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

	@Column(name = "SENDERNAME")
	private String senderName;

	@Column(name = "SENDNUMBER")
	private String sendNumber;

	//发送时间（毫秒）
	@Column(name = "SENDDATE")
	private Long sendDate;

	@ManyToOne
	@JoinColumn(name = "TYPEID")
	private MsgType type;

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

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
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

	public void setType(MsgType type) {
		this.type = type;
	}
}
