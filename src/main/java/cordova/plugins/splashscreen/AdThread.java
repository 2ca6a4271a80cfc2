/*
 * Runs on a background thread to decide whether a splash advertisement can be shown, and reports
 * the outcome by filling in the Message given to the constructor and sending it through the given
 * Handler. It sets what to AD_NO, or to AD_OK with the AdEntity in obj. run builds request
 * settings from the local SQLite database or from built-in defaults, posts them over HTTP and
 * parses the JSON reply. validate then looks for a stored, in-date copy of the same ad; only when
 * none is found does downloadAd fetch the file into app storage and record it in appad_tbl.
 * Failures along the way become the no-ad message.
 */
package cordova.plugins.splashscreen;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import cordova.main.KeyboardActivity;
import cordova.plugins.http.HttpUtil;
import cordova.plugins.io.sqlc.SQLiteConnectorDatabase;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 请求广告内容
 */
public class AdThread extends Thread{

    private static final String TAG = "AdThread";

    /**
     * Size of the copy buffer in downloadAd: up to 16384 bytes move per read.
     */
    private static final int MAX_BUFFER_SIZE = 16 * 1024;
    
    /**
     * Supplies the database path and files directory, and is cast to KeyboardActivity to reach the
     * web view, so it must be one for downloads to work.
     */
    private CordovaActivity activity;
    
    private long startTime = 0L;
    
    /**
     * The single Message handed back to the caller; its what and obj are overwritten just before
     * it is sent.
     */
    private Message message;
    
    private Handler handler;
    
    /**
     * Only stores its arguments; nothing happens until the thread is started.
     */
    public AdThread(CordovaActivity activity, Message message, Handler handler){
        this.message = message;
        this.handler = handler;
        this.activity = activity;
    }
    
    /**
     * A reply counts as an ad only when TSR_CODE trims to "0" and downloadUrl is non-blank;
     * getString throws when either key is absent, which the catch below turns into no ad.
     */
    @Override
    public void run(){
        // 首先检查数据库文件是否存在，不存在则直接返回无广告
        File dbfile = activity.getDatabasePath("ataawapp.db");        
        // With no database file, no request settings or stored ads can exist, so no network call
        // is made.
        if(!dbfile.exists()){
            Log.e(TAG, "dbfile is null ,app is first opened");
            noAdHandle();
        }else{
            // 构造请求参数
            JSONObject jsonParam = getRequestParam();
    
            // 发送请求-请求失败，提示无广告
            try {
                // The target URL and the parameter string both come from getRequestParam; a null
                // reply is treated as no ad.
                String result = HttpUtil.postRequest(jsonParam.optString("url"), 
                            "2000", jsonParam.optString("param"), true, false);
    
                // 请求回来的数据有问题，提示无广告
                if (result == null) {
                    // no ad
                    noAdHandle();
                } else {
    
                    // 解析数据
                    JSONObject requestJSON = new JSONObject(result);
    
                    // 返回码：0-成功
                    String tsr_result = requestJSON.getString("TSR_CODE");                
                    
                    // 根据解析结果判断是否需要下载处理
                    if (tsr_result == null || !"0".equals(tsr_result.trim())) {// 提示无广告
                        noAdHandle();
                    } else { // 需要下载                
    
                        // 判断是否有下载地址
                        String downloadUrl = requestJSON.getString("downloadUrl");
                        if(downloadUrl == null || "".equals(downloadUrl.trim())){// 提示无广告
                            noAdHandle();
                        }else{                            
                            // The entity is filled from the same reply object that passed the
                            // checks above.
                            AdEntity ad = new AdEntity();
                            // 初始化广告参数
                            ad.toEntity(requestJSON);
                            
                            // 根据唯一标识和当前时间去数据库查询
                            validate(ad);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the request, the JSON parsing or validate ends here as no ad.
                LOG.e(TAG, "run:" + e.getMessage());
                noAdHandle();
            }
        }   
    }
    

    /*
     * 获取请求参数
     */
    private JSONObject getRequestParam(){
        
        // Uses the first row of appadreq_tbl. executeSql returns one entry per statement, with a
        // type field and, on success, result.rows; when that entry is not "success" or has no
        // rows, defaults are built below.
        JSONArray results = executeSql("select * from appadreq_tbl", new JSONArray());
        JSONObject res = null;
        if(results != null){
            JSONObject result = results.optJSONObject(0);
            if("success".equals(result.optString("type"))){
                result = result.optJSONObject("result");
                if(result != null){
                    JSONArray rows = result.optJSONArray("rows");
                    if(rows != null){
                        res = rows.optJSONObject(0);
                    }
                }
            }
        }
        // 默认请求地址和参数
        if(res == null){
            res = new JSONObject();
            // 补充pushUserId参数
            String pushId = "jszt_" +(10000+new Random().nextInt(10)*10000);
            try {
                // The id uses its own independent draw, so it need not match the pushId suffix.
                res.put("id", "adId" +(10000+new Random().nextInt(10)*10000));
                res.put("url", "http://203.0.113.34/ZtFlowOrder/jszt/flow/bootAnimation/showBootAnimation");
                // The parameter string embeds the same pushId stored under its own key below; run
                // reads only url and param from this object.
                res.put("param", "areaCode=025;number=18900000000;loginType=2;actionType=2;actionCode=jsztActionCode_flowbootAnimationshowBootAnimation;pushUserId="+ pushId + ";coachUser=;userLogAccNbrType=;userLogAccNbr=;userTokenAccNbrType=2;ztVersion=3.1.3;ztInterSource=android;pubToken=undefined;");
                // 固定参数
                res.put("loginType", "2");
                res.put("areaCode", "025");
                res.put("number", "18900000000");
                res.put("pushId", pushId);            
                res.put("actionType", "2");
            } catch (JSONException e) {
            }    
        }
        // Returns either the database row as stored or the default object.
        return res;
    }
    
    /*
     * 无广告显示
     */
    private void noAdHandle(){
        // obj is left unchanged on this path; only what tells the caller there is no ad.
        message.what = AdConstants.AD_NO;
        
        handler.sendMessage(message);
    }
    
    /*
     * 有广告显示
     */
    private void okAdHandle(AdEntity ad) throws InterruptedException{
        LOG.i(TAG, "okAdHandle ");
        
        // The caller receives the entity, including its path, in obj.
        message.what = AdConstants.AD_OK;
        message.obj = ad;   
        
        handler.sendMessage(message);
    }
    
    /*
     * 下载图片，成功则提示有广告，失败则无广告
     */
    private void downloadAdHandle(AdEntity ad){
        
        // AD_OK is sent only after downloadAd returns normally; any exception from it becomes no
        // ad.
        try{
            downloadAd(ad);
            
            okAdHandle(ad);
        }catch(Exception e){
            LOG.e(TAG, "downloadAdHandle:" + e.getMessage());
            noAdHandle();
        }
    }
    
    /**
     * 下载广告
     * 
     * @param ad
     * @throws Exception
     */
    private void downloadAd(AdEntity ad) throws Exception {        
        // Copies the ad file from its URL into app storage, then records it as the only row in
        // appad_tbl. The partly written file is deleted if the copy fails.
        LOG.i(TAG, "need to download");

        // check and create table if not exists      
        executeSql("CREATE TABLE IF NOT EXISTS appad_tbl(id,name,url,path,startTime,endTime,cancelBtn,linkBtn,link,showTime)", new JSONArray());

        CordovaWebView webView = ((KeyboardActivity) activity).getAppView();

        CordovaResourceApi resourceApi = webView.getResourceApi();
        // remapUri lets Cordova plugins redirect the source before it is read.
        Uri sourceUri = resourceApi.remapUri(Uri.parse(ad.getUrl()));

        // 路径参数不检查，直接生成下载路径
        String path = activity.getApplicationContext().getFilesDir().getAbsolutePath();
        String fileName = getFileName(ad.getUrl());
        // The target is the files directory plus AD_PATH plus the URL's last segment; for example
        // a URL ending in img/a.png gives a.png.
        String target = path + AdConstants.AD_PATH + fileName;

        File adDir = new File(path, "ad");
        File targetFile = new File(adDir, fileName);
        // The canonical path must lie strictly inside files/ad. A fileName of ".." resolves to
        // files itself and is rejected, and so is an empty fileName, from a URL ending in "/",
        // because files/ad lacks the trailing separator.
        if (!targetFile.getCanonicalPath().startsWith(adDir.getCanonicalPath() + File.separator)) {
            throw new Exception("文件名不正确");
        }

        // Accept a path or a URI for the target.
        Uri tmpTarget = Uri.parse(target);
        // A plain path has no scheme, so it is turned into a file URI before remapping.
        if (tmpTarget.getScheme() == null) {
            tmpTarget = Uri.fromFile(new File(target));
        }

        // Get target to write the file to
        Uri targetUri = resourceApi.remapUri(tmpTarget);
        
        // HTTPS and HTTP go through a connection; any other known type, such as file, content or
        // asset, is read locally, and an unknown type is rejected before either path runs.
        int uriType = CordovaResourceApi.getUriType(sourceUri);
        final boolean useHttps = uriType == CordovaResourceApi.URI_TYPE_HTTPS;
        final boolean isLocalTransfer = !useHttps && uriType != CordovaResourceApi.URI_TYPE_HTTP;
        if (uriType == CordovaResourceApi.URI_TYPE_UNKNOWN) {
            throw new Exception("地址找不到");
        }

        // The context is registered under the ad id in the shared map and removed in the outer
        // finally, whatever the outcome.
        RequestContext context = new RequestContext(ad.getUrl(), target);
        synchronized (activeRequests) {
            activeRequests.put(ad.getId(), context);
        }

        if (context.aborted) {
            return;
        }

        HttpURLConnection connection = null;
        TrackingInputStream inputStream = null;
        boolean cached = false;
        OutputStream outputStream = null;
        File file = null;
        int status = -1;
        try {
            // The target is kept as a File so the finally block can delete it after a failed copy.
            file = resourceApi.mapUriToFile(targetUri);

            if (isLocalTransfer) {
                CordovaResourceApi.OpenForReadResult readResult = resourceApi.openForRead(sourceUri);
                inputStream = new SimpleTrackingInputStream(readResult.inputStream);
            } else {                
                connection = resourceApi.createHttpConnection(sourceUri);
                
                connection.setRequestMethod("GET");

                // Sends the web view's cookies for this URL, if any, so the download shares the
                // app's session.
                String cookie = getCookies(sourceUri.toString()); 
                if (cookie != null) {
                    connection.setRequestProperty("cookie", cookie);
                }

                // Request gzip encoding
                connection.setRequestProperty("Accept-Encoding", "gzip");

                // connect
                connection.connect();
                // A 304 reply is treated as a failure; cached is set so the finally block leaves
                // any existing file in place, and the caller reports no ad.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                    cached = true;

                    connection.disconnect();
                    throw new Exception("no modified err"); 
                } else if (connection.getContentEncoding() == null || 
                        connection.getContentEncoding().equalsIgnoreCase("gzip")) {
                    if (connection.getContentLength() != -1) {
                    }
                }  
                inputStream = getInputStream(connection);
            }

            if (!cached) {
                try {
                    // The connection is published under the context's lock, together with a second
                    // aborted check, and cleared in the inner finally.
                    synchronized (context) {
                        if (context.aborted) {
                            return;
                        }
                        context.connection = connection;
                    }
                    // Copy the downloaded data to the target file.
                    byte[] buffer = new byte[MAX_BUFFER_SIZE];
                    int bytesRead = 0;

                    outputStream = resourceApi.openOutputStream(targetUri);

                    // Read bytes while there are bytes to read
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {

                    synchronized (context) {
                        context.connection = null;
                    }

                    // Both streams are closed even when the copy throws; close errors are ignored.
                    safeClose(inputStream);
                    safeClose(outputStream);
                }
            }
            
            // Marks the file as complete so the finally block keeps it. From here on the file
            // stays even if the database insert fails.
            status = 0;

            // to database
            try {
                String sql = "insert into appad_tbl(id,name,url,path,startTime,endTime,cancelBtn,linkBtn,link,showTime) values(?,?,?,?,?,?,?,?,?,?)";
                JSONArray para = new JSONArray();
                
                // The stored path is that of the remapped target URI, and the caller sees the same
                // path on the entity.
                ad.setPath(targetUri.getPath());
                para.put(ad.getId());
                para.put(ad.getName());
                para.put(ad.getUrl());
                para.put(ad.getPath());
                para.put(ad.getStartTime());
                para.put(ad.getEndTime());
                para.put(ad.getCancelBtn());
                para.put(ad.getLinkBtn());
                para.put(ad.getLink());
                para.put(ad.getShowTime());
                
                // A successful insert is followed by deleting every other id, so the table keeps
                // only the latest ad. On failure, or a null result, rows with this id are removed
                // and an exception is thrown.
                JSONArray results = executeSql(sql, para);
                
                if(results != null){
                    JSONObject result = results.getJSONObject(0);
                    if(!"success".equals(result.optString("type"))){
                        sql = "delete from appad_tbl where id = ?";
                        para = new JSONArray();
                        para.put(ad.getId());
                        executeSql(sql, para);
                        
                        throw new Exception("插入数据错误");
                    }else{
                        sql = "delete from appad_tbl where id != ?";
                        para = new JSONArray();
                        para.put(ad.getId());
                        executeSql(sql, para);
                    }
                }else{
                    sql = "delete from appad_tbl where id = ?";
                    para = new JSONArray();
                    para.put(ad.getId());
                    executeSql(sql, para);
                    
                    throw new Exception("插入数据错误");
                }
            } catch (Exception e) {
                // Rethrown as a plain Exception carrying only the message, so the original type
                // and stack trace are not passed on.
                throw new Exception(e.getMessage());
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            synchronized (activeRequests) {
                activeRequests.remove(ad.getId());
            }

            // Only an uncached, unfinished copy is deleted.
            if (!cached && status != 0 && file != null) {
                file.delete();
            }
        }
    }
    
    /*
     * 执行数据库操作
     */
    private JSONArray  executeSql(String sql, JSONArray para) {
        
        // Opens the database for this one statement, runs it as a single-entry batch with its bind
        // values, and always closes it. The parent directory is created first so opening a missing
        // database can succeed. Returns null when opening or executing throws.
        File dbfile = activity.getDatabasePath("ataawapp.db");
        
        if(!dbfile.exists()){
            LOG.i(TAG, "dbfile  is null");
            File dirFile = dbfile.getParentFile();
            dirFile.mkdirs();
        }

        SQLiteConnectorDatabase db = new SQLiteConnectorDatabase();
        JSONArray array = null;
        try {
            db.open(dbfile);
            JSONArray[] paras = new JSONArray[]{para};
            array = db.executeSqlBatch(new String[]{sql}, paras );
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // 不管成功与否，都关闭
            if(db!=null) db.closeDatabaseNow();
        }           
        return array;
    }

    /**
     * 验证是否需要下载
     */
    private void validate(AdEntity ad) throws Exception{
        
        // A blank URL or a missing start or end time throws; run catches this and reports no ad.
        if(ad.getUrl() == null || "".equals(ad.getUrl().trim())){
            throw new Exception("接口返回数据异常,无唯一标识");
        }
        if(ad.getStartTime() == null || ad.getEndTime() == null){
            throw new Exception("接口返回数据异常,开始时间或结束时间不正确");
        }
        
        // 验证本地库是否有该数据
        try{
            // Matches a stored row for this id whose range contains the current time in
            // milliseconds; for example now = 1500 with startTime 1000 and endTime 2000 matches.
            String sql = "select * from appad_tbl where id = ? and ? between startTime and endTime";
            JSONArray para = new JSONArray();
            para.put(ad.getId());
            long time = new Date().getTime();
            para.put(time);
            JSONArray results = executeSql(sql, para);
            if(results != null){
                // Errors while reading the result are only logged, which leads on to a fresh
                // download.
                JSONArray rows = results.getJSONObject(0).optJSONObject("result").optJSONArray("rows");
                if(rows != null && rows.length() > 0){
                    JSONObject row = rows.optJSONObject(0);
                    if(row != null){
                        ad.setPath(row.optString("path"));
                    }
                }
            }
        }catch(Exception e){           
            LOG.e(TAG, "validate:" + e.getMessage());
            e.printStackTrace();
        }
        // A non-null path, taken here from a matching row, reuses the stored file without
        // downloading.
        if(ad.getPath() != null){
            ad.setDownloaded(true);
           
            okAdHandle(ad);
        }else{
            downloadAdHandle(ad);
        }   
    }

    /**
     * Returns the text after the last "/", the whole string when it has none, and "" for null; for
     * example img/a.png gives a.png.
     */
    private String getFileName(String filepath){
        
        if(filepath != null){
            int index = filepath.lastIndexOf("/");
            if(index != -1){
                filepath = filepath.substring(index + 1);
            }
        }else{
            filepath = "";
        }        
        return filepath;
    }
    
    /**
     * Null streams are skipped, and IOException from close is dropped so cleanup never throws.
     */
    private static void safeClose(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Input stream that can report how many raw bytes it has consumed.
     */
    private static abstract class TrackingInputStream extends FilterInputStream {
        public TrackingInputStream(InputStream in) {
            super(in);
        }

        public abstract long getTotalRawBytesRead();
    }

    /**
     * Exposes GZIPInputStream's protected Inflater so the compressed byte count can be read.
     */
    private static class ExposedGZIPInputStream extends GZIPInputStream {
        public ExposedGZIPInputStream(InputStream in) throws IOException {
            super(in);
        }

        public Inflater getInflater() {
            return inf;
        }
    }

    private static class TrackingGZIPInputStream extends TrackingInputStream {
        private ExposedGZIPInputStream gzin;

        public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
            super(gzin);
            this.gzin = gzin;
        }

        /**
         * Counts compressed bytes fed to the inflater, not the decompressed bytes returned.
         */
        public long getTotalRawBytesRead() {
            return gzin.getInflater().getBytesRead();
        }
    }

    private static class SimpleTrackingInputStream extends TrackingInputStream {
        private long bytesRead = 0;

        public SimpleTrackingInputStream(InputStream stream) {
            super(stream);
        }

        /**
         * Adds each read count to the total, skipping the -1 end-of-stream marker, and passes the
         * count through.
         */
        private int updateBytesRead(int newBytesRead) {
            if (newBytesRead != -1) {
                bytesRead += newBytesRead;
            }
            return newBytesRead;
        }

        @Override
        public int read() throws IOException {
            return updateBytesRead(super.read());
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return updateBytesRead(super.read(buffer, byteOffset, byteCount));
        }

        @Override
        public long getTotalRawBytesRead() {
            return bytesRead;
        }
    }
    
    /**
     * Decompresses when Content-Encoding is gzip in any letter case; otherwise the body is read as
     * is.
     */
    private static TrackingInputStream getInputStream(URLConnection conn) throws IOException {
        String encoding = conn.getContentEncoding();
        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            return new TrackingGZIPInputStream(new ExposedGZIPInputStream(conn.getInputStream()));
        }
        return new SimpleTrackingInputStream(conn.getInputStream());
    } 
    
    /**
     * Holds the live connection and an aborted flag; reads and writes synchronize on the instance.
     */
    private static final class RequestContext {
        HttpURLConnection connection;
        boolean aborted;
        RequestContext(String source, String target) {
        }
    }
    
    /**
     * Static, so it is shared by all AdThread instances. It is keyed by ad id, and callers
     * synchronize on the map.
     */
    private static HashMap<String, RequestContext> activeRequests = new HashMap<String, RequestContext>();
    
    /**
     * Looks up getCookieManager on the web view's class by reflection, then getCookie(String) on
     * its return type. If any reflective step fails, it falls back to Android's CookieManager. A
     * null result means no cookie header is sent.
     */
    private String getCookies(String target) {
        boolean gotCookie = false;
        String cookie = null;
        CordovaWebView webView = ((KeyboardActivity) activity).getAppView();
        Class webViewClass = webView.getClass();
        try {
            Method gcmMethod = webViewClass.getMethod("getCookieManager");
            Class iCookieManager = gcmMethod.getReturnType();
            cookie = (String)iCookieManager.getMethod("getCookie", String.class).invoke(iCookieManager.cast(gcmMethod.invoke(webView)), target);
            gotCookie = true;
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (ClassCastException e) {
        }

        // Fall back to the system CookieManager if the WebView
        // did not provide a cookie
        if (!gotCookie) {
            if (CookieManager.getInstance() != null) {
                cookie = CookieManager.getInstance().getCookie(target);
            }
        }
        return cookie;
    }

}
