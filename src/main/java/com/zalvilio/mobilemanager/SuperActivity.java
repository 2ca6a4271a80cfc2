package com.zalvilio.mobilemanager;

import android.app.Activity;

/** The base activity of the mobile manager's screens. */
public class SuperActivity extends Activity {
}
