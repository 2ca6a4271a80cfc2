package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin SDK's YXMessage: what a share carries. Yixin takes it when its data is
 * complete, a thumbnail is within 64 KB and a music, video or page has a title.
 */
public class YXMessage {
	static final int THUMB_LIMIT = 64 * 1024;

	public interface YXMessageData {
		/** Why the data can't be sent, or null when it is complete. */
		String incomplete();
	}

	public YXMessageData messageData;
	public String title;
	public String description;
	public byte[] thumbData;

	public YXMessage() {
	}

	public YXMessage(YXMessageData messageData) {
		this.messageData = messageData;
	}

	static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	String incomplete() {
		if (messageData == null) {
			return "no message data";
		}
		if (thumbData != null && thumbData.length > THUMB_LIMIT) {
			return "thumbnail of " + thumbData.length + " bytes, over " + THUMB_LIMIT;
		}
		boolean titled = messageData instanceof YXMusicMessageData || messageData instanceof YXVideoMessageData
				|| messageData instanceof YXWebPageMessageData;
		return titled && empty(title) ? "no title" : messageData.incomplete();
	}
}
