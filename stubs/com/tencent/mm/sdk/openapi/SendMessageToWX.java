package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's SendMessageToWX: a share to a chat or to the timeline. */
public final class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		String incomplete() {
			if (scene != WXSceneSession && scene != WXSceneTimeline) {
				return "unknown scene " + scene;
			}
			return message == null ? "no message" : message.incomplete();
		}
	}

	public static class Resp extends BaseResp {
	}
}
