package server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * The free-flow app store's server: the download statistics (recordForAppStati, para
 * "appid=...;actiontype=..." encrypted with HttpUtil's default key; actiontype 1 start, 0 success,
 * 2 failure) and the APK files, downloadApp?appPackageName=...&versionCode=...[&size=bytes]: an
 * APK (a zip) naming that package and version, padded to about size bytes (256 KB unless given),
 * sent from the byte that a "Range: bytes=N-" header asks for, at a phone network's pace.
 */
public final class AppStoreEndpoints {
	static final String APK_PATH = "/ffas-service/freeFlowApp/downloadApp";
	private static final int PACE_MS = 20;
	/** When the APKs were built: a file is the same at each request, so a download can resume. */
	private static final long BUILT = 1262304000000L;
	private static final List<Map<String, String>> RECORDS = new ArrayList<Map<String, String>>();

	private AppStoreEndpoints() {
	}

	static void register(AppServer server) {
		server.handle("/ffas-service/freeFlowApp/recordForAppStati", request -> {
			JSONObject answer = new JSONObject();
			Map<String, String> record;
			try {
				record = MessageEndpoints.fields(ParaCipher.para(request, MessageEndpoints.KEY));
			} catch (Exception e) {
				return AppServer.Response.text(answer.put("result", "1").put("msg", "para 解密失败").toString());
			}
			int count = 0;
			synchronized (AppStoreEndpoints.class) {
				RECORDS.add(record);
				for (Map<String, String> r : RECORDS) {
					if (r.equals(record)) {
						count++;
					}
				}
			}
			return AppServer.Response.text(answer.put("result", "0").put("appid", record.get("appid"))
					.put("actiontype", record.get("actiontype")).put("count", count).toString());
		});
		server.handle(APK_PATH, request -> {
			String packageName = request.param("appPackageName");
			String versionCode = request.param("versionCode");
			if (packageName == null || packageName.isEmpty() || versionCode == null) {
				return AppServer.Response.status(404, "no such APK");
			}
			String size = request.param("size");
			byte[] apk = apk(packageName, versionCode, size == null ? 256 * 1024 : Integer.parseInt(size));
			String range = request.headers.get("range");
			int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
			AppServer.Response response = new AppServer.Response();
			response.status = from > 0 ? 206 : 200;
			response.contentType = "application/vnd.android.package-archive";
			response.body = Arrays.copyOfRange(apk, Math.min(from, apk.length), apk.length);
			response.pace = PACE_MS;
			return response;
		});
	}

	/** The statistics posted so far, each as its fields, in the order they came. */
	public static synchronized List<Map<String, String>> records() {
		return new ArrayList<Map<String, String>>(RECORDS);
	}

	/** The APK of a package's version: its manifest names both; stored padding brings it to size. */
	public static byte[] apk(String packageName, String versionCode, int size) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry manifest = new ZipEntry("META-INF/MANIFEST.MF");
			manifest.setTime(BUILT);
			zip.putNextEntry(manifest);
			zip.write(("Manifest-Version: 1.0\r\nPackage: " + packageName + "\r\nVersion-Code: " + versionCode
					+ "\r\n\r\n").getBytes("UTF-8"));
			byte[] padding = new byte[Math.max(0, size - 300)];
			for (int i = 0; i < padding.length; i++) {
				padding[i] = (byte) (packageName.charAt(i % packageName.length()) + i / packageName.length());
			}
			ZipEntry entry = new ZipEntry("assets/padding");
			entry.setMethod(ZipEntry.STORED);
			entry.setTime(BUILT);
			entry.setSize(padding.length);
			CRC32 crc = new CRC32();
			crc.update(padding);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(padding);
		}
		return bytes.toByteArray();
	}
}
