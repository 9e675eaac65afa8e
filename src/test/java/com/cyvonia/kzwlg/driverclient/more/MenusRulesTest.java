/*
 * Checks the refusals and fallbacks of the driver's account, about, notice and oil card screens.
 * Each test opens a screen, gives it bad or missing input, and asserts both the toast shown and
 * that the server's store or the screen's state stayed as it was. The first, second and fourth
 * tests reach their screens through the main screen's tabs. The others call useServer and
 * bindDevice and then start their screens directly from intents.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.MenusJobsTest.rows;
import static com.cyvonia.kzwlg.driverclient.more.MenusSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.push.PushEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules and error paths the menu jobs rest on: the checks of the account screens and of the
 * server behind them, the fallbacks when data is missing.
 */
@RunWith(DriverTestRunner.class)
public class MenusRulesTest {

	@Test
	public void nameIsLockedOnceVerifiedAndCannotBeBlank() throws Exception {
		Activity info = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_myInfo);
		info.findViewById(R.id.nameLayout).performClick();
		// A null started intent means the click on the name row opened no editor, which is how the
		// lock on DR1's verified name shows up.
		assertNull("the verified driver's name opened", startedIntent());

		Activity info2 = open(tab(mainScreen(DR2), R.id.img_me), R.id.rl_myInfo);
		Activity name = open(info2, R.id.nameLayout);
		((EditText) name.findViewById(R.id.edt_name)).setText("   ");
		name.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写姓名", toast());
		// Settling before the store is read keeps the unchanged-name check from passing only
		// because a request had not run yet.
		AppHarness.settle();
		assertEquals("李明", record("drivers", "dr0002").getString("name"));
	}

	@Test
	public void phoneChangeRefusesSameTakenOrWrongCode() throws Exception {
		Activity info = open(tab(mainScreen(DR2), R.id.img_me), R.id.rl_myInfo);
		Activity phone = open(info, R.id.telephoneLayout);
		EditText number = (EditText) phone.findViewById(R.id.edt_phoneNum);
		EditText code = (EditText) phone.findViewById(R.id.edt_verifycode);
		View submit = phone.findViewById(R.id.btn_submit);

		// The same number already stored for dr0002, as the last assertion shows, is refused on
		// submit while the code field is still empty.
		number.setText("13800000002");
		submit.performClick();
		assertEquals("新手机号和原手机号相同,请重新输入", toast());

		// A number already registered is refused when a code is requested, and the toast arrives
		// asynchronously, hence until rather than a direct read.
		number.setText("13800000001");
		phone.findViewById(R.id.btn_get_verifycode).performClick();
		assertTrue(until(() -> "该手机号已被注册".equals(toast())));

		// A new number with a wrong code gets past the local checks but fails the code check, so
		// the stored number stays the same and the screen stays open.
		number.setText("13800000077");
		code.setText("000000");
		submit.performClick();
		assertTrue(until(() -> "验证码错误，请重新输入".equals(toast())));
		assertEquals("13800000002", record("drivers", "dr0002").getString("telephone"));
		assertTrue(!phone.isFinishing());
	}

	@Test
	public void myAccountFetchesTheDriverWhenNoneIsCached() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR2);
		((SJYZApp) RuntimeEnvironment.getApplication()).setDriverInfo(null);
		Activity info = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), ModifyInfoActivity.class));
		assertTrue(until(() -> "李明".equals(textOf(info, R.id.tv_name))));
		assertEquals("13800000002", textOf(info, R.id.tv_telephone));
		assertEquals("13800000002", ((SJYZApp) info.getApplication()).getDriverInfo().getTelephone());
	}

	@Test
	public void aboutSaysUpToDateAndKeepsTheServerSettingHidden() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		about.findViewById(R.id.updateLayout).performClick();
		assertTrue(until(() -> "当前已是最新版1.0".equals(toast())));

		// Two taps on the hidden view and one on the title still leave the server setting closed,
		// and the assertion accepts either no dialog at all or one that is not showing.
		about.findViewById(R.id.changeServerIpView).performClick();
		about.findViewById(R.id.changeServerIpView).performClick();
		about.findViewById(R.id.title_textview).performClick();
		assertTrue(dialog() == null || !dialog().isShowing());
	}

	@Test
	public void noticePushForAMissingNoticeShowsTheError() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR1);
		PushEntity push = new PushEntity();
		// Type 100 with isPush set makes the screen load the notice by its id, and nt9999 names a
		// notice that does not exist.
		push.setType(100);
		push.setNoticeId("nt9999");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class);
		intent.putExtra("data", push);
		intent.putExtra("isPush", true);
		Activity detail = AppHarness.start(intent);
		assertTrue(until(() -> "公告不存在或已删除".equals(toast())));
		// On that failure the error layout takes the place of the scroll view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_error).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.scrollView).getVisibility());
	}

	@Test
	public void oilCardsEmptySearchMissAndAnotherDriversCard() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR2);
		// Bound to DR2, who has no cards, the list shows its no-data layout.
		Activity none = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), OilCardListActivity.class));
		assertTrue(until(() -> none.findViewById(R.id.nodataLayout).getVisibility() == View.VISIBLE));

		// Card oc0001 opened while DR2 is bound is not one of DR2's cards, so the detail screen
		// reports it as missing.
		OilCard card = new OilCard();
		card.setRecid("oc0001");
		card.setCode("9030000012345678");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilCardDetailActivity.class);
		intent.putExtra("data", card);
		AppHarness.start(intent);
		assertTrue(until(() -> "油卡不存在".equals(toast())));

		AppHarness.bindDevice(DR1);
		Activity cards = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), OilCardListActivity.class));
		ListView list = (ListView) cards.findViewById(R.id.listview);
		// DR1 has three cards, and rows is shared from MenusJobsTest.
		assertTrue(until(() -> rows(list) == 3));
		Activity search = open(cards, R.id.searchLayout);
		((EditText) search.findViewById(R.id.edt_search)).setText("9030");
		((EditText) search.findViewById(R.id.edt_search)).setText("4444");
		assertEquals(View.VISIBLE, search.findViewById(R.id.nodataLayout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());
	}
}
