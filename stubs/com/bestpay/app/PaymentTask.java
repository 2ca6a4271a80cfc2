package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Bestpay SDK's PaymentTask (the payment service is not rebuilt): pay starts
 * PaymentActivity for a result on the given activity, and that screen answers unpaid.
 */
public class PaymentTask {
	public static final int REQUEST_CODE = 1000;
	private final Activity activity;

	public PaymentTask(Activity activity) {
		this.activity = activity;
	}

	public void pay(String orderInfo) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("orderInfo", orderInfo);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
