/*
 * Downloads a URL on a worker thread into a file under external storage, or under the file
 * plugin's root when no card is mounted. run builds a GET with the shared security settings and
 * pushes byte counts into the page while streaming. On 2xx it resolves filePath against the root,
 * rejects any path that escapes it, creates the parent folders and writes the body. The callback
 * receives {headers, status, file} on success or {headers, status, error} otherwise; transport
 * failures map to fixed messages through respondWithError.
 */
package cordova.plugins.http;

import android.net.Uri;
import android.os.Environment;

import cordova.plugins.PluginUtils;
import cordova.plugins.file.FileUtils;
import cordova.plugins.file.Filesystem;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 下载文件请求
 */
public class CordovaHttpDownload extends CordovaHttp implements Runnable {

	/**
	 * Appended to the root path string with no separator added between them.
	 */
	private String filePath;
	private String rootPath = null;

	/**
	 * @param filePath 文件保存路径
	 */
	public CordovaHttpDownload(String urlString, Map<String, Object> params, Map<String, String> headers,
			CallbackContext callbackContext, String filePath, CordovaPlugin plugin, String callbackId) {
		super(urlString, params, headers, callbackContext, plugin, callbackId);
		this.filePath = filePath;
	}

	public void run() {
		try {
			HttpRequest request = HttpRequest.get(this.getUrlString(), this.getParams(), true);
			setupSecurity(request);
			request.acceptCharset(CHARSET);
			request.headers(this.getHeaders());
			// 添加回调,通知下载进度
			request.progress(new HttpRequest.UploadProgress() {
				public void onUpload(long downloaded, long total) {
					JSONObject json = new JSONObject();
					try {
						json.put("downloaded", downloaded);
						json.put("total", total);
					} catch (JSONException e) {

					}
					String jsStr = String.format("navigator.http.excuteCallback('%s','%s',%s)",
							CordovaHttpDownload.this.getCallbackId(), "downloading", json.toString());
					// 页面输出进度
					PluginUtils.exeuteScript(CordovaHttpDownload.this.getPlugin(), jsStr);
				}
			});

			// Status and headers are read before the body is received into the file.
			int code = request.code();

			JSONObject response = new JSONObject();
			this.addResponseHeaders(request, response);
			response.put("status", code);

			if (code >= 200 && code < 300) {
				String rootPath = getSDCardPath();
				String realPath = rootPath + this.filePath;
				File file = new File(realPath);
				// Canonical paths resolve "..", so a filePath such as "../x" under root "/mnt/sd/"
				// resolves to "/mnt/x" and is rejected before anything is created.
				if (!isWithin(new File(rootPath), file)) {
					response.put("error", "Invalid file path");
					this.getCallbackContext().error(response);
					return;
				}
				// The parent folders must exist before createNewFile can succeed.
				createDir(realPath);// 创建目录
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				request.receive(file);

				JSONObject fileEntry = FileUtils.getFilePlugin().getEntryForFile(file);
				response.put("file", fileEntry);

				this.getCallbackContext().success(response);
			} else {
				response.put("error", "There was an error downloading the file");
				this.getCallbackContext().error(response);
			}
		} catch (JSONException e) {
			respondWithError("There was an error generating the response");
		} catch (HttpRequest.HttpRequestException e) {
			// An unresolvable host is reported with status 0; SSL and other request failures use
			// the default 500.
			if (e.getCause() instanceof UnknownHostException) {
				respondWithError(0, "The host could not be resolved");
			} else if (e.getCause() instanceof SSLHandshakeException) {
				respondWithError("SSL handshake failed");
			} else {
				respondWithError("There was an error with the request");
			}
		}
	}

	/**
	 * Computed once from the second filesystem registered with the file plugin and cached in the
	 * field.
	 */
	public String getRootPath() throws JSONException {
		if (this.rootPath == null) {
			// nativeURL is a file:// URL; its path is the folder.
			rootPath = Uri.parse(((Filesystem) FileUtils.getFilePlugin().getFilesystems().get(1)).getRootEntry()
					.getString("nativeURL")).getPath();
		}
		return rootPath;
	}

	@SuppressWarnings("deprecation")
	private String getSDCardPath() throws JSONException {
		// When the card is mounted, the result is its absolute path plus "/"; otherwise the path
		// is the plugin root, which may lack a trailing separator.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String s = "";
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
			s = sdDir.getAbsolutePath() + "/";
		} else {
			s = getRootPath();
		}
		return s;
	}

	private boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling from matching. With base "/data/a", the
			// target "/data/ab/f" does not start with "/data/a/" and is rejected.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// 创建目录
	private void createDir(String realPath) {
		// Creates everything up to the last slash. For example, "/sd/a/b.txt" creates "/sd/a/". A
		// path whose only slash is at index 0 creates nothing.
		int index = realPath.lastIndexOf("/");
		if (index > 0) {
			String dir = realPath.substring(0, index + 1);
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
}
