package cordova.plugins.live.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.cordova.R;

/**
 * The text input of the live screen, at the bottom of the window: a line to type a chat message
 * in and a send button. Sending hands the text to the listener and closes the dialog; an empty
 * line sends nothing.
 */
public class InputTextDialog extends Dialog {

	public interface OnTextSendListener {
		void onTextSend(String msg);
	}

	private OnTextSendListener mOnTextSendListener;
	private final EditText messageText;

	public InputTextDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.input_text_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		messageText = (EditText) findViewById(R.id.input_message);
		messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				send();
				return true;
			}
		});
		findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
		mOnTextSendListener = onTextSendListener;
	}

	private void send() {
		String msg = messageText.getText().toString().trim();
		if (msg.length() == 0) {
			return;
		}
		if (mOnTextSendListener != null) {
			mOnTextSendListener.onTextSend(msg);
		}
		messageText.setText("");
		dismiss();
	}
}
