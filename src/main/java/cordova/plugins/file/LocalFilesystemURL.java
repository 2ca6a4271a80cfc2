/*
 * Parses cdvfile URIs into a filesystem name, a path within that filesystem and a directory flag,
 * keeping the original Uri for toString.
 */
package cordova.plugins.file;

import android.net.Uri;

/**
 * 用来解析URL
 */
public class LocalFilesystemURL {
  /**
   * 模式
   */
  public static final String FILESYSTEM_PROTOCOL = "cdvfile";
  public final Uri uri;
  public final boolean isDirectory;
  // This will be URL-decoded.
  public final String fsName;
  public final String path;
  private LocalFilesystemURL(Uri uri, String fsName, String fsPath, boolean isDirectory) {
    this.uri = uri;
    this.fsName = fsName;
    this.path = fsPath;
    this.isDirectory = isDirectory;
  }

  /**
   * 通过Uri解析成LocalFilesystemURL
   */
  public static LocalFilesystemURL parse(Uri uri) {
    // Any other scheme, or no scheme at all, yields null.
    if (!FILESYSTEM_PROTOCOL.equals(uri.getScheme())) {
      return null;
    }

    // path starts with '/'
    String path = uri.getPath();
    if (path.length() < 1) {
      return null;
    }
    int firstSlashIdx = path.indexOf('/', 1); 
    if (firstSlashIdx < 0) {
	      return null;  	
    }
    String fsName = path.substring(1, firstSlashIdx);
    path = path.substring(firstSlashIdx);
    // A trailing slash marks a directory; path cannot be empty here because it starts at the slash
    // that was found.
    boolean isDirectory = path.charAt(path.length()-1) == '/';
    return new LocalFilesystemURL(uri, fsName, path, isDirectory);
  }

  /**
   * 通过String类型的Uri地址解析成LocalFilesystemURL
   */
  public static LocalFilesystemURL parse(String uri) {
    return parse(Uri.parse(uri));
  }

  @Override
  public String toString() {
    return uri.toString();
  }
}
