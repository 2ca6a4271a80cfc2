/*
 * Creates home-screen widgets for ZTWidgetProvider through Robolectric's ShadowAppWidgetManager
 * and reads the title and content text from the view built for the first one. It then deletes one
 * of two widgets and checks that exactly one alarm is still scheduled.
 */
package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ZTWidgetProviderTest {
	@Test
	public void theWidgetShowsItsTitleAndText() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget inflates the layout and runs the provider's update for the new id.
		int id = widgets.createWidget(ZTWidgetProvider.class, R.layout.zt_widget_layout);
		View view = widgets.getViewFor(id);
		assertEquals("天翼网厅知我心", ((TextView) view.findViewById(R.id.widget_tv_title)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.widget_tv_content)).getText().toString().startsWith("只要你运气足够"));

		// Removing one of two widgets keeps the refresh alarm for the other.
		int other = widgets.createWidget(ZTWidgetProvider.class, R.layout.zt_widget_layout);
		// onReceive is called directly with the deleted widget's id, the same way the system
		// delivers a deletion.
		new ZTWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, other));
		// Only the remaining widget's refresh alarm should still be scheduled.
		assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}
}
