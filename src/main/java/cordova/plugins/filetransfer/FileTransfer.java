package cordova.plugins.filetransfer;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's file transfers. removeAllDownload cancels every transfer that is still running.
 */
public class FileTransfer {
	private static final Set<Closeable> activeDownloads = new HashSet<Closeable>();

	public static void removeAllDownload() {
		synchronized (activeDownloads) {
			for (Closeable download : activeDownloads) {
				try {
					download.close();
				} catch (IOException e) {
				}
			}
			activeDownloads.clear();
		}
	}
}
