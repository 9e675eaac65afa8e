/*
 * Drives the car source, route, violation query, plate, car length and web page screens against
 * the test server, and checks each refusal they show before or after asking it. Most tests start a
 * screen through OldMoreSteps.screen, which resets the server to its seed and binds this device to
 * a driver, then click its buttons and read the latest toast or the server's collections. Picker
 * answers are fed back by hand: choose builds the district picker's result, city walks the
 * violation query's own city picker, and ask submits a car's details and returns the result
 * screen. Binding the device to an identity the server has no record of makes the next server call
 * fail, which is how the refusal paths are reached.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.OldMoreSteps.*;
import static com.cyvonia.kzwlg.driverclient.more.OldMoreSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.homepage.ShowWebPageActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.more.carsource.CarSourceListActivity;
import com.cyvonia.kzwlg.driverclient.more.carsource.ReportCarSourceActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.IllegalQueryActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.QueryResultActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.SelectXzqhCityAdapter;
import com.cyvonia.kzwlg.driverclient.more.myroute.AddRouteActivity;
import com.cyvonia.kzwlg.driverclient.more.myroute.MyRouteListActivity;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules and error paths the car source, route, violation query and small
 * screens rest on.
 */
@RunWith(DriverTestRunner.class)
public class OldMoreRulesTest {

	@Test
	public void carSourceNeedsBothPlacesAndShowsTheServersRefusal() throws Exception {
		// Each submit checks the departure before the destination, so the destination toast only
		// appears once a departure is chosen.
		Activity report = screen(DR1, intent(ReportCarSourceActivity.class));
		report.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择出发地", toast());
		choose(report, R.id.startlayout, "330100", "杭州市");
		report.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择目的地", toast());
		// Code 000000 with 全国 is accepted as a destination and shown by its name as given.
		choose(report, R.id.endlayout, "000000", "全国");
		assertEquals("全国", textOf(report, R.id.tv_end));

		// a device the server doesn't know (logged in elsewhere): the server's reason shows, nothing opens
		AppHarness.bindDevice("0123456789abcdef0123456789abcdef");
		report.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastIs("设备未绑定或已在其他设备登录，请重新验证手机号"));
		// The refused submit opens no screen.
		assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
		// Only the seed's one car source exists afterwards, so the refused submit stored nothing.
		assertEquals(1, StartSteps.count("carsources", "driver", "dr0001"));
	}

	@Test
	public void carSourceRecordsLoadTwentyAtATime() throws Exception {
		AppHarness.useServer();
		// Adds twenty-four records for dr0001, with publishtime one millisecond apart so each has
		// its own place in the order. With the seed's one there are 25.
		for (int i = 0; i < 24; i++) {
			add("carsources", new JSONObject().put("driver", "dr0001").put("startcitycode", "330100")
					.put("endcitycode", "310000").put("departtime", 1458100000000L)
					.put("publishtime", 1459000000000L + i));
		}
		AppHarness.bindDevice(DR1);
		Activity list = AppHarness.start(intent(CarSourceListActivity.class));
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// The first page leaves 22 adapter items, and the footer is the last of them, at position
		// 21.
		assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 22));
		// the footer loads the next page after the rows held
		View footer = rows.getAdapter().getView(21, null, rows);
		assertTrue(footer.performClick());
		// After the footer click all 25 records are in, and the count rises to 27.
		assertTrue(until(() -> rows.getAdapter().getCount() == 27));
		// Position 25 is not one of the added rows, whose start code 330100 names the city alone.
		assertEquals("杭州市西湖区", textOf(rows.getAdapter().getView(25, null, rows), R.id.tv_from));
		// The final item takes no clicks, so no further page is offered once the records run out.
		assertFalse(rows.getAdapter().getView(26, null, rows).hasOnClickListeners());
	}

	@Test
	public void routeNeedsTwoSeparatePlacesAndIsWatchedOnce() throws Exception {
		Activity add = screen(DR1, intent(AddRouteActivity.class));
		// The checks run in this order: both places chosen, then not equal, then neither inside
		// the other, then the server.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请选择完整的路线", toast());
		choose(add, R.id.rl_place1, "330100", "杭州市");
		choose(add, R.id.rl_place2, "330100", "杭州市");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("出发地和目的地不能相同", toast());
		// 330106 lies within 330100, which the containment check refuses.
		choose(add, R.id.rl_place2, "330106", "西湖区");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("出发地和目的地不能是包含关系", toast());
		// the seed's 杭州市 ↔ 上海市 is watched already: the server refuses it, the screen stays
		choose(add, R.id.rl_place2, "310000", "上海市");
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(toastIs("该路线已订阅"));
		assertFalse(add.isFinishing());
		// The route count stays at the seed's one through every refusal.
		assertEquals(1, StartSteps.count("routes", "driver", "dr0001"));
	}

	@Test
	public void routeSwitchGoesBackWhenTheServerRefusesAndNoRoutesSaySo() throws Exception {
		Activity routes = screen(DR1, intent(MyRouteListActivity.class));
		final ListView rows = (ListView) routes.findViewById(R.id.rl_myroute);
		assertTrue(until(() -> rows.getAdapter() != null));
		// Rebinding after the list has loaded makes only the switch's own server call fail.
		AppHarness.bindDevice("0123456789abcdef0123456789abcdef");
		SlipButton tts = (SlipButton) routes.findViewById(R.id.slipButton);
		tts.performClick();
		assertTrue(toastIs("设备未绑定或已在其他设备登录，请重新验证手机号"));
		// The switch shows on again after the refusal, so its status matches what the server still
		// holds.
		assertTrue(tts.getStatus());

		// The second driver has no routes, so the empty notice replaces the list.
		Activity none = screen(StartSteps.DRIVER2, intent(MyRouteListActivity.class));
		assertTrue(until(() -> none.findViewById(R.id.tv_no_route).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, none.findViewById(R.id.rl_myroute).getVisibility());
	}

	@Test
	public void violationQueryChecksItsInputBeforeAsking() throws Exception {
		// The checks run in order: city, then frame number, then engine number. Each one toasts
		// before any request is made.
		Activity query = queryScreen();
		query.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先选择城市后再进行查询", toast());
		city(query, "浙江", "杭州");
		((EditText) query.findViewById(R.id.edt_VIN)).setText("12345");
		((EditText) query.findViewById(R.id.edt_engineNum)).setText("CA6DL2E5016789");
		// A five-character frame number is refused even with a good engine number.
		query.findViewById(R.id.btn_submit).performClick();
		assertEquals("车架号输入不正确，请检查后重试", toast());
		((EditText) query.findViewById(R.id.edt_VIN)).setText("LFWADRJF6F1123456");
		((EditText) query.findViewById(R.id.edt_engineNum)).setText("");
		query.findViewById(R.id.btn_submit).performClick();
		assertEquals("发动机号输入不正确，请检查后重试", toast());
		// None of the refusals opened the result screen.
		assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
	}

	@Test
	public void violationResultsForWrongDetailsAndForACleanCity() throws Exception {
		Activity query = queryScreen();
		city(query, "浙江", "杭州");
		// This engine number differs from the last one used only in its last digit and is taken as
		// wrong details. The message fills the total line and nothing is stored.
		Activity result = ask(query, "LFWADRJF6F1123456", "CA6DL2E5016780");
		assertEquals("输入的车辆信息有误，请查证后重新输入", textOf(result, R.id.tv_total));
		assertTrue(result.findViewById(R.id.tv_total).isShown());
		assertEquals(0, StartSteps.count("peccancyvalues", "driver", "dr0001"));

		// 宁波 asks for the engine number only and has nothing on this car: recorded all the same
		city(query, "浙江", "宁波");
		result = ask(query, "LFWADRJF6F1123456", "CA6DL2E5016789");
		assertEquals("恭喜，当前城市交管局暂无您的违章记录", textOf(result, R.id.tv_total));
		// A clean answer hides the car info block.
		assertEquals(View.GONE, result.findViewById(R.id.rl_carinfo).getVisibility());
		// The clean query is stored only once and after the screen shows, so the test waits for
		// it.
		assertTrue(until(() -> StartSteps.count("peccancyvalues", "driver", "dr0001") == 1));
	}

	@Test
	public void violationReplyThatIsNoJsonSaysSo() throws Exception {
		// The reply is handed in directly as the data extra, so the screen parses text that is not
		// JSON.
		Activity result = screen(DR1, intent(QueryResultActivity.class).putExtra("data", "<html>")
				.putExtra("frameno", "LFWADRJF6F1123456").putExtra("engineno", "CA6DL2E5016789"));
		assertEquals("数据异常，请重新查询", textOf(result, R.id.tv_total));
		assertEquals(View.GONE, result.findViewById(R.id.rl_carinfo).getVisibility());
	}

	@Test
	public void cityPickerGoesBackFromCitiesToProvinces() throws Exception {
		Activity query = queryScreen();
		Activity cities = open(query, R.id.queryCityLayout);
		ListView list = (ListView) cities.findViewById(R.id.listview);
		// Tapping a province swaps the same list over to that province's cities.
		StartSteps.clickRow(list, "上海");
		assertTrue(list.getAdapter() instanceof SelectXzqhCityAdapter);
		// The first back returns to the province list, which holds two entries in this data, and
		// keeps the screen open. The second back closes it.
		cities.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(cities.isFinishing());
		assertEquals(2, list.getAdapter().getCount());
		cities.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cities.isFinishing());
	}

	@Test
	public void plateFormChecksProvinceAndPlateAndKeepsWhatItWasGiven() throws Exception {
		// No driver is bound; the form needs only its extras.
		Activity plate = screen(null, intent(FillInCarNumActivity.class));
		((EditText) plate.findViewById(R.id.edt_carNum)).setText("A12345");
		plate.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择车辆注册地", toast());

		// Started again with a plate and a province, the form shows the province it was handed.
		plate = AppHarness.start(intent(FillInCarNumActivity.class)
				.putExtra(FillInCarNumActivity.INTENT_CARNUM_NO_SNAME, "B8866")
				.putExtra(FillInCarNumActivity.INTENT_SNAME, "苏").putExtra(FillInCarNumActivity.INTENT_SCODE, "320000"));
		assertEquals("苏", textOf(plate, R.id.tv_sname));
		plate.findViewById(R.id.btn_submit).performClick();
		// B8866 is refused and the form stays open. B88661, one character longer, is accepted, and
		// the result carries the province code back.
		assertEquals("请输入正确的车牌号码", toast());
		assertFalse(plate.isFinishing());
		((EditText) plate.findViewById(R.id.edt_carNum)).setText("B88661");
		plate.findViewById(R.id.btn_submit).performClick();
		assertEquals("320000", shadowOf(plate).getResultIntent().getStringExtra(FillInCarNumActivity.INTENT_SCODE));
	}

	@Test
	public void carLengthPickersRefuseWhatIsNoLength() throws Exception {
		// The car size form starts empty. An empty length and a zero length get different toasts.
		Activity size = screen(null, intent(SetCarSizeActivity.class));
		assertEquals("", textOf(size, R.id.edt_long));
		size.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入车辆长度", toast());
		((EditText) size.findViewById(R.id.edt_long)).setText("0");
		size.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的车辆长度", toast());
		assertFalse(size.isFinishing());

		Activity length = AppHarness.start(intent(SelectCarLengthActivity.class));
		EditText typed = (EditText) length.findViewById(R.id.edt_carlength);
		typed.setText("2");
		length.findViewById(R.id.btn_submit).performClick();
		// 2 is refused as a car length.
		assertEquals("请输入正确车长", toast());
		// two decimals at most, the typed text returned as it stands
		typed.setText("7.509");
		// The field itself cuts the third decimal as it is typed.
		assertEquals("7.50", typed.getText().toString());
		length.findViewById(R.id.btn_submit).performClick();
		// The result holds the text as typed, not a reformatted number.
		assertEquals("7.50", shadowOf(length).getResultIntent().getStringExtra("sizelength"));
	}

	@Test
	public void carLengthPickersSayWhatIsNoNumber() throws Exception {
		Activity size = screen(null, intent(SetCarSizeActivity.class));
		((EditText) size.findViewById(R.id.edt_long)).setText(".");
		size.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的车辆长度", toast());
		assertFalse(size.isFinishing());

		Activity length = AppHarness.start(intent(SelectCarLengthActivity.class));
		((EditText) length.findViewById(R.id.edt_carlength)).setText("abc");
		length.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确车长", toast());
		assertFalse(length.isFinishing());
	}

	@Test
	public void webPageWithoutAddressSaysSo() throws Exception {
		// Without a url extra the screen toasts and loads nothing, and it stays open rather than
		// closing.
		Activity page = screen(null, intent(ShowWebPageActivity.class));
		assertEquals("网页地址错误，无法加载页面", toast());
		assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertFalse(page.isFinishing());
	}

	/** Hands the district picker's answer back, as XzqhActivity gives it. */
	private static void choose(Activity screen, int row, String code, String name) {
		// Clicking the row starts the picker. Its intent is taken from the started queue so that
		// the result can be matched to it.
		screen.findViewById(row).performClick();
		Intent picker = shadowOf(AppHarness.app()).getNextStartedActivity();
		CityData city = new CityData();
		city.setCode(code);
		city.setName(name);
		// The CityData travels under city_data, the key the screens read.
		result(screen, picker, Activity.RESULT_OK, new Intent().putExtra("city_data", city));
	}

	/** 张建国's violation query, its cities and his details loaded. */
	private static Activity queryScreen() throws Exception {
		final Activity query = screen(DR1, intent(IllegalQueryActivity.class));
		// Waits for both the car number and the app's query city list, since the city picker reads
		// that list from the app.
		assertTrue(until(() -> "浙A12345".equals(textOf(query, R.id.tv_carNum))
				&& AppHarness.app().getIllegalXzqhList() != null));
		return query;
	}

	private static void city(Activity query, String province, String city) throws Exception {
		// Taps the province and then the city in the same list, then passes the picker's result
		// back to the query screen.
		Activity cities = open(query, R.id.queryCityLayout);
		ListView list = (ListView) cities.findViewById(R.id.listview);
		StartSteps.clickRow(list, province);
		StartSteps.clickRow(list, city);
		back(query, cities);
	}

	private static Activity ask(Activity query, String vin, String engine) throws Exception {
		((EditText) query.findViewById(R.id.edt_VIN)).setText(vin);
		((EditText) query.findViewById(R.id.edt_engineNum)).setText(engine);
		query.findViewById(R.id.btn_submit).performClick();
		// Waits for the started screen and fails unless it is the result screen.
		Activity result = AppHarness.next(500, 8000);
		assertTrue(result instanceof QueryResultActivity);
		return result;
	}
}
