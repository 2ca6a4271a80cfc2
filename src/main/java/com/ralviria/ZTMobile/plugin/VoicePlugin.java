/*
 * Turns a JavaScript call into a blocking speech-recognition request. execute posts a message to
 * the Handler and waits on the shared Response; the Handler launches the system recognizer or
 * records that none exists, and onActivityResult stores the recognizer's answer and notifies the
 * waiter. The Response is both the result holder and the lock for the wait and notify.
 */
package com.ralviria.ZTMobile.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.phonegap.api.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * VoicePlugin PhoneGap VoicePlugin
 */

public class VoicePlugin extends Plugin
{

    private static String TAG = "VoicePlugin";

    /**
     * Current request's code and matches, and the monitor used by sleep and weakup.
     */
    private Response resultObj = new Response();

    /**
     * Serves as both the Handler message type and the activity request code.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (msg != null)
            {
                switch (msg.what)
                {
                    // 发送语音识别消息
                    case VOICE_RECOGNITION_REQUEST_CODE:
                        PackageManager pm = cordova.getActivity().getPackageManager();

                        // 通过ACTION_RECOGNIZE_SPEECH Activity获得匹配的Activity
                        List<ResolveInfo> activities = pm.queryIntentActivities(
                                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

                        // 有匹配的Activity就是支持语音输入了
                        if (activities.size() != 0)
                        {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            // The recognizer's answer returns through onActivityResult under the
                            // same request code.
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始语音");
                            cordova.startActivityForResult(VoicePlugin.this, intent, VOICE_RECOGNITION_REQUEST_CODE);
                        }
                        else
                        {
                            // Code -2 means no recognizer is installed; waking here ends the wait
                            // without starting an activity.
                            resultObj.setCode("-2");
                            weakup();
                        }

                        break;
                    default:
                        break;
                }
            }

        }
    };

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
    {
        try
        {
            // Keeps a previous call's code and matches out of this result.
            resultObj.clear();
            if (action.equals("getVoiceString"))
            {
                Log.d(TAG, "get voice string start");
                handler.sendEmptyMessage(VOICE_RECOGNITION_REQUEST_CODE);
                // Blocks until the Handler or onActivityResult sets a code and calls weakup.
                sleep();
            }
        }
        catch (Exception e)
        {
            LOG.e(TAG, e.getMessage());
            new PluginResult(PluginResult.Status.OK, resultObj.getDefaultErrorMsg());
        }
        LOG.i(TAG, resultObj.toString());
        // Status is OK on every path; the code inside the string tells the outcome: 0 with
        // matches, -1 cancelled, -2 no recognizer.
        return new PluginResult(PluginResult.Status.OK, resultObj.toString());
    }

    /**
     * 获取Intent回调函数，在这里处理语音识别后要做的工作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Other request codes go to the base class.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                resultObj.setCode("-1");
                Log.e(TAG, "user canceled");
            }
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<String> matches = intent
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                resultObj.setCode("0");
                resultObj.setResult(matches);
                Log.e(TAG, resultObj.toString());
            }
            // Wakes execute for any result code; codes other than cancel and OK set no code.
            weakup();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 让线程睡眠
     */
    private void sleep()
    {
        try
        {
            synchronized (resultObj)
            {
                // 结果可能在等待之前就已得出(没有语音识别程序时), 此时不再等待
                if (resultObj.getCode() == null)
                {
                    // Waiting releases the lock, letting weakup enter its synchronized block.
                    resultObj.wait();
                }
            }
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 唤醒线程
     */
    private void weakup()
    {
        synchronized (resultObj)
        {
            // notify must hold resultObj's monitor; it wakes at most one waiting thread.
            resultObj.notify();
        }
    }
}
