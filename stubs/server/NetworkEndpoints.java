package server;

/**
 * The app's phone-number page (jszt/phoneNumber, NetworkTypeManager's PhoneNumberServer): it
 * answers the number of the calling line that the carrier's ctwap gateway puts in the request
 * (x-up-calling-line-id), and an empty page to a request that did not come through the gateway.
 */
public final class NetworkEndpoints {
	private NetworkEndpoints() {
	}

	static void register(AppServer server) {
		server.handle("/jszt/phoneNumber", request -> {
			String line = request.headers.get("x-up-calling-line-id");
			return AppServer.Response.text(line == null ? "" : line);
		});
	}
}
