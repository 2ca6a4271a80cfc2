package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Yixin SDK's BaseYXEntryActivity: the screen Yixin answers the app through. */
public abstract class BaseYXEntryActivity extends Activity implements IYXAPIEventHandler {
	protected abstract IYXAPI getIYXAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIYXAPI().handleIntent(getIntent(), this);
	}
}
