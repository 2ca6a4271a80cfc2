package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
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
		int id = widgets.createWidget(ZTWidgetProvider.class, R.layout.zt_widget_layout);
		View view = widgets.getViewFor(id);
		assertEquals("天翼网厅知我心", ((TextView) view.findViewById(R.id.widget_tv_title)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.widget_tv_content)).getText().toString().startsWith("只要你运气足够"));
	}
}
