/*
 * Tests the partners screen's three tabs and the removal of a collected enterprise from its detail
 * page. The screen is built with an ActivityController so the test can pause and resume it around
 * the detail's result, which drives the list refresh. A second test checks the failure path when
 * the server reports the device as not bound.
 */
package com.cyvonia.kzwlg.driverclient.partners;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;

/**
 * Partners: PartnersActivity's three tabs list the enterprises the driver carried
 * for, those that added him and those he collected; one collected is removed from its details.
 */
@RunWith(DriverTestRunner.class)
public class PartnersTest {

	@Test
	public void tabsListTheEnterprisesAndAnUncollectedOneLeaves() throws Exception {
		as(DR1);
		// setup() runs the whole create, start and resume sequence; the controller is kept for the
		// pause and resume later.
		ActivityController<PartnersActivity> screen = Robolectric.buildActivity(PartnersActivity.class,
				intent(PartnersActivity.class)).setup();
		final Activity partners = screen.get();
		// The first tab is checked when the screen opens, so its list loads without a click.
		assertTrue(((RadioButton) partners.findViewById(R.id.tab_rb_a)).isChecked());
		assertTrue(until(() -> text(partners, "杭州顺达物流有限公司") != null));
		assertNotNull(text(partners, "杭州市西湖区文三路100号"));

		partners.findViewById(R.id.tab_rb_b).performClick();
		assertTrue(until(() -> text(partners, "杭州远航货运代理有限公司") != null));
		partners.findViewById(R.id.tab_rb_c).performClick();
		// The tabs act as a radio group: checking the third unchecks the second.
		assertFalse(((RadioButton) partners.findViewById(R.id.tab_rb_b)).isChecked());
		assertTrue(until(() -> text(partners, "南京通达货运有限公司") != null));

		clickRow(text(partners, "南京通达货运有限公司"));
		// Returns the detail activity that the row tap started.
		final EnterpriseInfoDetailActivity en = (EnterpriseInfoDetailActivity) AppHarness.next(500, 5000);
		assertTrue(until(() -> "南京通达货运有限公司".equals(textOf(en, R.id.tv_enterprise_name))));
		AppHarness.settle();
		en.findViewById(R.id.img_collect).performClick();
		assertTrue(until(() -> "已取消收藏".equals(toast())));
		// After un-collecting, the driver has no collections left in the server data.
		assertEquals(0, list("collections", "driver", "dr0001").length());
		en.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(en.isFinishing());
		// back on the partners screen: the result first, then it resumes
		screen.pause();
		deliverResultAndPump(partners, en);
		screen.resume();
		assertTrue(until(() -> text(partners, "无相关信息") != null));
		assertNull(text(partners, "南京通达货运有限公司"));
	}

	@Test
	public void aDeviceNotBoundGetsTheReasonAndTheFailurePage() throws Exception {
		// The test expects the server's not-bound reason as a toast and the page's failure text.
		as("");
		final Activity partners = start(intent(PartnersActivity.class));
		assertTrue(until(() -> toast().startsWith("设备未绑定")));
		assertNotNull(text(partners, "对不起，没有查到相关信息"));
	}
}
