/*
 * Starts a liveness-detection activity from a JSON plan. Utils.getPlanFromJson parses the JSON
 * into a map, and the map's fields are copied into a bundle together with the raw JSON. The intent
 * also carries a result directory and a sound flag. The activity is started, with request code 0,
 * only when the plan entry is "liveface", so results return to the supplied activity's
 * onActivityResult.
 */
package cordova.plugins.ctid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import java.io.File;
import java.util.HashMap;

public class LivenessFactory {
    /**
     * 资源使用目录
     */
    private String SDCARD_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"liveness"+File.separator;
    /**
     * 用于启动活体检测的 Activity context
     */
    public Context context;
    
    /**
     * The context must be an Activity, because toLivenessDetect casts it in order to start the
     * activity for a result.
     */
    public LivenessFactory(Context tContext){
    	context = tContext;
    }
    
    /**
     * 简单活体主动活体传入json格式
     * @param jsonString
     * @param action
     * @throws Exception
     */
    public void toLivenessDetect(String jsonString,int action) throws Exception{
		HashMap<String,String> jsonHashMap = Utils.getPlanFromJson(jsonString);
    	Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sequence_json",jsonString);
        bundle.putString("sequence_json",jsonString);
        bundle.putString("uuid",jsonHashMap.get("uuid"));
        bundle.putString("userid",jsonHashMap.get("userid"));
        bundle.putString("plan",jsonHashMap.get("plan"));
        // The plan's action entry is passed under the library's motion-sequence key, while the int
        // parameter travels separately under the key action.
        bundle.putString("com.sensetime.liveness.motionSequence",jsonHashMap.get("action"));
        bundle.putString("threshold",jsonHashMap.get("threshold"));
        bundle.putString("lost",jsonHashMap.get("lost"));
        bundle.putString("num",jsonHashMap.get("num"));
        bundle.putString("outType",jsonHashMap.get("outType"));
        bundle.putInt("action",action);
        intent.putExtras(bundle);
        
        intent.setClass(context,LivenessActivity.class);
        intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH,SDCARD_STORAGE_PATH);
        intent.putExtra(LivenessActivity.SEQUENCE_JSON,bundle.getString("sequence_json"));
        intent.putExtra("soundNotice",true);
        intent.putExtras(bundle);
       
        // The map must contain a plan entry; for any plan other than "liveface" nothing is started
        // and the method simply returns.
        if(jsonHashMap.get("plan").equals("liveface")){
        	intent.setClass(context,LivenessActivity.class);
        	intent.putExtras(bundle);
        	((Activity) context).startActivityForResult(intent, 0);
        }
    }
}
