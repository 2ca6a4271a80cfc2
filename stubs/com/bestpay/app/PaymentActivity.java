package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Bestpay SDK's payment screen: no payment can be made here, so it answers at
 * once as an unpaid order does, RESULT_CANCELED with the extra "result".
 */
public class PaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("result", "未支付");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
