package im.yixin.sdk.channel;

import android.os.Bundle;

/** Stand-in for the Yixin SDK's YXMessageProtocol: what Yixin's broadcast carries. */
public class YXMessageProtocol {
	public final Bundle data;

	public YXMessageProtocol(Bundle data) {
		this.data = data;
	}
}
