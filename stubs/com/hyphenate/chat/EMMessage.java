package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/** Stand-in for the Easemob chat SDK's EMMessage: a text message from a user to a user or room. */
public class EMMessage implements Parcelable {

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private EMMessageBody body;

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage();
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = username;
		message.body = new EMTextMessageBody(content);
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public EMMessageBody getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeString(chatType.name());
		// Only a text body is written, as this stub makes no other kind; the real EMMessage also
		// carries image, voice, file and location bodies.
		out.writeString(((EMTextMessageBody) body).getMessage());
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage();
			message.msgId = in.readString();
			message.from = in.readString();
			message.to = in.readString();
			message.chatType = ChatType.valueOf(in.readString());
			message.body = new EMTextMessageBody(in.readString());
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
