/*
 * Saves an image sent from the web layer into the device's public photo folder and reports back
 * where it went. execute decodes the Base64 text and reads the encoding flag on the calling
 * thread, then hands the work to the Cordova thread pool. There the code builds a timestamped file
 * path, writes the bytes through the content resolver, asks the media scanner to index the file
 * and answers with its URI. encodingType is instance state set by execute and read later from the
 * pool thread by getPicutresPath.
 */
package cordova.plugins.photoalbum;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SaveToPhotoAlbum extends CordovaPlugin {

    private static final String LOG_TAG = "SaveToPhotoAlbum";
    public CallbackContext callbackContext;
    private int encodingType;

    private static final int JPEG = 0;
    private static final int PNG  = 1;
    
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext cbCntxt)
            throws JSONException {
        boolean result = false;
        this.callbackContext = cbCntxt;
        if ("saveToPhotoAlbum".equals(action)) {
            // The action is handled even when the arguments turn out to be invalid
            result = true;
            try {
                // Decoding happens before any thread work, so bad Base64 raises
                // IllegalArgumentException here and is reported at once; a missing or non-string
                // argument throws JSONException out of execute instead.
                final byte[] bytes = Base64.decode(args.getString(0), Base64.DEFAULT);
                // Only 0 (JPEG) gives a .jpg name; any other value, such as 1 or 7, gives .png.
                encodingType      = args.getInt(1);
                // execute returns true before the file exists; the callback is answered later from
                // the pool thread.
                cordova.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The path is computed inside run, so the timestamp reflects when the
                        // write starts rather than when execute was called.
                        Uri uri = Uri.fromFile(new File(getPicutresPath()));
                        // The gallery is refreshed and success sent only when every byte was
                        // written and flushed.
                        if (writeToFile(bytes, uri)) {
                            refreshGallery(uri);
                            cbCntxt.success(uri.toString());
                        } else {
                            cbCntxt.error("IO Exception");
                        }
                    }

                });
            } catch (IllegalArgumentException e) {
                LOG.e(LOG_TAG, "e:" + e.getMessage());
                cbCntxt.error("Illegal Argument Exception");
                PluginResult r = new PluginResult(PluginResult.Status.ERROR);
                cbCntxt.sendPluginResult(r);
            }
        }
        return result;
    }
          
    /**
     * Failures are logged and not rethrown; the answer is false then, so run() reports an error
     * instead of scanning and answering success.
     */
    private boolean writeToFile(byte[] bytes,Uri uri) {
        OutputStream os = null;
        try {
                os = cordova.getActivity().getContentResolver().openOutputStream(uri);
                os.write(bytes);
                os.flush();
                return true;
        } catch (FileNotFoundException e) {
                LOG.e(LOG_TAG, "file notfoud exception");
        } catch (IOException e) {
                LOG.e(LOG_TAG, "IOException exception");
        } finally {
                  if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LOG.d(LOG_TAG, "Exception while closing output stream.");
                    }
                }
        }
        return false;
    }
    
    private String getPicutresPath(){
        // Seconds resolution, giving eight date digits, an underscore and six time digits, so a
        // JPEG save is named "IMG_" plus that stamp plus ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ((encodingType == JPEG) ? ".jpg" : ".png");
        File storagePublicDir =   Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The subfolder under DCIM is created on first use.
        File customDir = new File(storagePublicDir, "tianyi");
        if(!customDir.exists()){
           customDir.mkdir();
        }
        return customDir.getAbsolutePath() + "/" + imageFileName;
    }    

     private void refreshGallery(Uri uri){
        // Broadcasting a scan request with the file URI lets gallery apps list the new image
        // without waiting for a full media rescan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        cordova.getActivity().sendBroadcast(mediaScanIntent); 
     }
}
