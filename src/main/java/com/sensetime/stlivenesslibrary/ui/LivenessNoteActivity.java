/*
 * Shows a note screen before liveness detection: on creation it makes sure the liveness folder on
 * external storage exists and deletes the files in it, and the start button launches
 * LivenessActivity. On API 23 and up the button first checks WRITE_EXTERNAL_STORAGE; if it is
 * missing the button requests it, and onRequestPermissionsResult starts detection only when it is
 * granted, otherwise a toast reports the refusal. Detection is started for a result, and
 * onActivityResult reacts only to RESULT_OK.
 */
package com.sensetime.stlivenesslibrary.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sensetime.stlivenesslibrary.R;

import java.io.File;

/**
 * 活体检测提醒页
 */

public class LivenessNoteActivity extends Activity {

    /**
     * Request code shared by the storage permission request and the startActivityForResult call;
     * onRequestPermissionsResult matches on it.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    // 存放活体检测图片的文件夹
    private String SDCARD_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "liveness" + File.separator; // /sdcard/liveness/

    private Button startBtn;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkface_activity_liveness_note);
        // Extras of the launching intent. startLivenessDetect reads sequence_json from them and
        // forwards all of them, so the launcher has to supply extras.
        bundle = getIntent().getExtras();
        startBtn = (Button) findViewById(R.id.start_button);
        File livenessFolder = new File(SDCARD_STORAGE_PATH);
        if (!livenessFolder.exists()) {
            livenessFolder.mkdirs();
        }
        // Removes files left from an earlier run before a new detection is started.
        deleteFiles(SDCARD_STORAGE_PATH);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMarshmallow()) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        startLivenessDetect();
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so detection starts at
                    // once.
                    startLivenessDetect();
                }
            }
        });
    }

    /**
     * 启动活体检测
     */
    private void startLivenessDetect() {
        Intent intent = new Intent();
        intent.setClass(this, LivenessActivity.class);
        // 设置结果存放路径
        intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, SDCARD_STORAGE_PATH);
        // 设置检测序列
        intent.putExtra(LivenessActivity.SEQUENCE_JSON, bundle.getString("sequence_json"));
        // 设置是否播放声音
        intent.putExtra("soundNotice", true);
        // These extras are copied after the explicit ones, so a key in the incoming bundle with
        // the same name as the result path or soundNotice replaces the value set above.
        intent.putExtras(bundle);
        startActivityForResult(intent, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; any non-OK result, such as a cancelled detection, is
        // ignored.
        switch (resultCode) {
            // 活体检测成功
            case RESULT_OK:
                Toast.makeText(this, "活体检测成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 删除文件夹下的所有文件
     *
     * @param root_path 文件夹路径
     */
    public static void deleteFiles(String root_path) {
        File fileRoot = new File(root_path);
        // Only direct children that are regular files are deleted. Subfolders and their contents
        // stay, and a missing path or a plain file leaves everything as it is.
        if (fileRoot != null && fileRoot.exists() && fileRoot.isDirectory()) {
            if (fileRoot.listFiles() != null) {
                File[] files = fileRoot.listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 响应权限的调用
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户点击了同意
                startLivenessDetect();
            } else {
                Toast.makeText(LivenessNoteActivity.this, "WRITE_EXTERNAL_STORAGE 权限被拒绝, 不能启动活体检测.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
