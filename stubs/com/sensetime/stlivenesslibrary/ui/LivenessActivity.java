package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SenseTime liveness SDK's detection screen (face detection is not rebuilt): it
 * shows each action of the "sequence" of SEQUENCE_JSON in turn, STEP_MS apiece, then answers
 * RESULT_OK with the JPEG of its screen as the byte[] extra "result". Back cancels it.
 */
public class LivenessActivity extends Activity {
	public static final String EXTRA_RESULT_PATH = "com.sensetime.liveness.resultPath";
	public static final String SEQUENCE_JSON = "com.sensetime.liveness.sequenceJson";
	private static final long STEP_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView prompt;
	private JSONArray sequence;
	private int step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prompt = new TextView(this);
		prompt.setGravity(Gravity.CENTER);
		setContentView(prompt);
		try {
			sequence = new JSONObject(getIntent().getStringExtra(SEQUENCE_JSON)).getJSONArray("sequence");
		} catch (Exception e) {
			sequence = new JSONArray();
		}
		handler.post(this::next);
	}

	private void next() {
		if (isFinishing()) {
			return;
		}
		if (step < sequence.length()) {
			JSONObject action = sequence.optJSONObject(step++);
			prompt.setText(action == null ? "" : action.optString("action"));
			handler.postDelayed(this::next, STEP_MS);
			return;
		}
		prompt.setText("OK");
		Bitmap screen = Bitmap.createBitmap(Math.max(prompt.getWidth(), 1), Math.max(prompt.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		prompt.draw(new Canvas(screen));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		screen.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		setResult(RESULT_OK, new Intent().putExtra("result", jpeg.toByteArray()));
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
