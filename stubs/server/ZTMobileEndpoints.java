package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The servers of the older main host (ZTMobileActivity's generation):
 * - /jszt/statics/addStatics, the user-behaviour statistics: para (DES with the service's key)
 *   holds "json=" and the statistics; answers TSR_RESULT "0" with the count of behaviour rows
 *   taken, or "1" when para can't be read;
 * - files that the app downloads (addresses that the page or an intent hands in):
 *   /download/tianyi.apk?size=N, N bytes made from the path, served whole or by the HTTP Range
 *   the resumable downloader asks for; /images/photo.png?w=W&h=H, a PNG of that size. An
 *   optional delay=ms holds the answer back that long, as a slow network would; for the file,
 *   pace=ms sends it 16 KB each pace ms, as a phone's network delivers it.
 */
public class ZTMobileEndpoints {
	static final String STATICS_KEY = "YOUR_POST_KEY";
	private static final List<JSONObject> STATICS = new ArrayList<JSONObject>();

	/** The statistics uploaded so far, in the order they came. */
	public static synchronized List<JSONObject> statics() {
		return new ArrayList<JSONObject>(STATICS);
	}

	static void register(AppServer server) {
		server.handle("/jszt/statics/addStatics", request -> {
			JSONObject answer = new JSONObject();
			JSONObject statics;
			try {
				String plain = ParaCipher.para(request, STATICS_KEY);
				statics = new JSONObject(plain.substring(plain.indexOf('=') + 1));
			} catch (Exception e) {
				return AppServer.Response.text(answer.put("TSR_RESULT", "1").put("TSR_MSG", "para 无法解读").toString());
			}
			synchronized (ZTMobileEndpoints.class) {
				STATICS.add(statics);
			}
			int rows = statics.has("pvInfoDetail") ? statics.getJSONArray("pvInfoDetail").length() : 0;
			return AppServer.Response.text(answer.put("TSR_RESULT", "0").put("pvCount", rows).toString());
		});
		server.handle("/download/tianyi.apk", request -> {
			delay(request);
			int size = Integer.parseInt(request.param("size"));
			int from = 0, to = size - 1;
			String range = request.headers.get("range");
			if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", -1);
				from = Integer.parseInt(ends[0]);
				if (!ends[1].isEmpty()) {
					to = Math.min(to, Integer.parseInt(ends[1]));
				}
			}
			AppServer.Response response = new AppServer.Response();
			response.contentType = "application/vnd.android.package-archive";
			response.status = range == null ? 200 : 206;
			response.pace = request.param("pace") == null ? 0 : Integer.parseInt(request.param("pace"));
			response.body = new byte[Math.max(0, to - from + 1)];
			int seed = request.path.hashCode();
			for (int i = 0; i < response.body.length; i++) {
				response.body[i] = (byte) (seed + from + i);
			}
			return response;
		});
		server.handle("/images/photo.png", request -> {
			delay(request);
			BufferedImage image = new BufferedImage(Integer.parseInt(request.param("w")),
					Integer.parseInt(request.param("h")), BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			AppServer.Response response = new AppServer.Response();
			response.contentType = "image/png";
			response.body = png.toByteArray();
			return response;
		});
	}

	private static void delay(AppServer.Request request) throws InterruptedException {
		if (request.param("delay") != null) {
			Thread.sleep(Long.parseLong(request.param("delay")));
		}
	}
}
