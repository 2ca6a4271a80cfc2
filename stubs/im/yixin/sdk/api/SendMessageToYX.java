package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's SendMessageToYX (type 1): a share to a chat (scene 0) or to the timeline (1). */
public final class SendMessageToYX {
	static final int TYPE = 1;

	public static class Req extends BaseReq {
		public YXMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		String incomplete() {
			if (scene != 0 && scene != 1) {
				return "unknown scene " + scene;
			}
			return message == null ? "no message" : message.incomplete();
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
