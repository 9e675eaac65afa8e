/*
 * Drives the chat screens through whole jobs: the contact list, adding and answering friend
 * requests, search, creating a group and removing a member, picking a contact, read-only profiles,
 * quotations in a chat, and registration that ends in a chat login. Each test builds its users and
 * relations with fresh and request, then starts a screen with Bundle extras. It opens follow-on
 * screens by clicking real views and hands finished screens' results back with deliverResult, so
 * the caller reacts as it would on a device. Lists are checked through rows(), whose expected
 * strings put one row per line with the texts of a row joined by "|". Server records are read back
 * through AppHarness list and record.
 */
package com.cyvonia.kzwlg.driverclient.chat;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.chat.ChatSteps.*;
import static com.cyvonia.kzwlg.driverclient.chat.ChatSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.chat.activity.ChatActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.ContactlistActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.AddContactActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.GroupMemberListActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.MsgUserProfileActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.NewGroupActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.PickContactNoCheckboxActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.SearchActivity;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.service.ResetHXPwdService;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.RegistMoreInfoActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMUserService;
import com.easemob.chat.TextMessageBody;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import com.cyvonia.kzwlg.driverclient.DriverTestRunner;

/**
 * The chat screens do their jobs when started with the extras their code reads, against
 * the server stand-in and the chat service stand-in.
 */
@RunWith(DriverTestRunner.class)
public class ChatJobsTest {

	/** The contacts screen after the platform's profiles landed (3 rows: requests, two friends). */
	private static ListView contacts(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Three adapter entries means the requests entry plus two friends. Waiting for the
		// enterprise name makes sure the profiles have landed, not just the usernames. rows(list)
		// is the failure message, so a timeout shows what was listed.
		assertTrue(rows(list), until(() -> list.getAdapter().getCount() == 3 && rows(list).contains("苏州通达")));
		return list;
	}

	@Test
	public void contactsShowTheFriendsByLetterAndDeleteOne() throws Exception {
		fresh("dr0001", "dr0002", "en0901");
		// Both requests pass true. In this test and the others that expect friends the flag is
		// true; the request-list test passes false.
		request("dr0002", "", true);
		request("en0901", "", true);
		Activity screen = start(ContactlistActivity.class, null);
		ListView list = contacts(screen);
		// Every friend row carries a delete text, stripped here. The letters L and S are the
		// section letters shown before each name.
		assertEquals("申请与通知\nL|李明\nS|苏州通达货运有限公司", rows(list).replace("删除|", ""));

		// Child 0 is the requests entry, so child 1 is the first friend row, the dr0002 row under
		// L.
		list.getChildAt(1).findViewById(R.id.deleteLayout).performClick();
		assertTrue(until(() -> list.getAdapter().getCount() == 2));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("dr0002"));
		// After deletion, the name lookup for dr0002 gives back the username itself.
		assertEquals("dr0002", new UserDao(app()).getRealName("dr0002"));
	}

	@Test
	public void addContactFindsAUserByPhoneAndSendsTheRequest() throws Exception {
		Activity add = addContactScreen();
		// an enterprise's staff member shows as that member, under the enterprise
		((EditText) add.findViewById(R.id.edit_note)).setText("13900000901");
		// A staff member's phone opens a profile that shows the member under the enterprise's
		// name, with the member's role and own name.
		Activity staff = open(add.findViewById(R.id.btn_search));
		assertEquals("苏州通达货运有限公司", textOf(staff, R.id.tv_enterprise_name));
		assertEquals("员工", textOf(staff, R.id.tv_principalStr));
		assertEquals("钱敏", textOf(staff, R.id.tv_corporation));
		assertEquals("13900000901", textOf(staff, R.id.tv_enterprise_phonenum));
		// The staff screen is finished before the next search, so the next screen opened is the
		// driver's profile.
		staff.finish();

		((EditText) add.findViewById(R.id.edit_note)).setText("13800000002");
		Activity profile = open(add.findViewById(R.id.btn_search));
		assertEquals("李明", textOf(profile, R.id.tv_enterprise_name));
		assertEquals("司机", textOf(profile, R.id.tv_userType));

		// The profile's add button opens a screen for typing the request message, and that
		// screen's own add button sends it.
		Activity attach = open(profile.findViewById(R.id.btn_addcontact));
		((EditText) attach.findViewById(R.id.message)).setText("我是张建国");
		attach.findViewById(R.id.btn_addcontact).performClick();
		assertTrue(finished(attach));
		assertTrue(until(() -> toast().equals("请求已发送，等待对方同意")));

		// Logging in as dr0002 switches the chat session to the receiver, whose stored invitations
		// then hold the sender and the typed reason.
		login("dr0002", pwd("dr0002"));	// the request reaches 李明's device
		List<InviteMessage> msgs = new InviteMessgeDao(app()).getMessagesList();
		assertEquals("dr0001", msgs.get(0).getFrom());
		assertEquals("我是张建国", msgs.get(0).getReason());
	}

	@Test
	public void addContactStaysOnBackAndClosesOnceTheRequestIsSent() throws Exception {
		Activity add = addContactScreen();
		((EditText) add.findViewById(R.id.edit_note)).setText("13900000901");
		Activity staff = open(add.findViewById(R.id.btn_search));
		staff.findViewById(R.id.img_titleback).performClick();
		assertTrue(finished(staff));
		// Backing out of the staff profile and delivering its result must leave the add screen
		// open.
		deliverResultAndPump(add, staff);
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.edit_note)).setText("13800000002");
		Activity profile = open(add.findViewById(R.id.btn_search));
		Activity attach = open(profile.findViewById(R.id.btn_addcontact));
		attach.findViewById(R.id.btn_addcontact).performClick();
		assertTrue(finished(attach));
		// Sending finishes the message screen. Its result makes the profile finish, and the
		// profile's result makes the add screen finish, so one send closes all three.
		deliverResult(profile, attach);
		assertTrue(finished(profile));
		deliverResult(add, profile);
		assertTrue(finished(add));
	}

	@Test
	public void friendRequestsAreListedAcceptedAndRefused() throws Exception {
		fresh("dr0001", "dr0002", "en0901");
		request("dr0002", "我是李明", false);
		// The requests pass false, so they stay pending and show on the requests screen instead of
		// as friends.
		request("en0901", "", false);
		Activity screen = start(ContactlistActivity.class, null);
		// Row 0 of the contact list is the requests entry, which opens the request list.
		Activity requests = openRow((ListView) screen.findViewById(R.id.list), 0);
		final ListView list = (ListView) requests.findViewById(R.id.list);
		// A pending row reads name|reason|label. The enterprise request was sent with an empty
		// reason, so only its name is matched.
		assertTrue(until(() -> rows(list).contains("李明|我是李明|请求加你为好友")
				&& rows(list).contains("苏州通达货运有限公司")));

		answer(requests, list, "李明", R.id.btn_addcontact, "已同意");
		answer(requests, list, "苏州通达货运有限公司", R.id.btn_refuses, "已拒绝");
		List<String> friends = EMContactManager.getInstance().getContactUserNames();
		assertTrue(friends.contains("dr0002"));
		assertFalse(friends.contains("en0901"));
	}

	/** The add-contact screen of 张建国 (dr0001), with 李明 (dr0002) on the platform too. */
	private static Activity addContactScreen() throws Exception {
		fresh("dr0001", "dr0002");
		asDr1();
		Bundle extras = new Bundle();
		extras.putString("telephone", "13800000001");
		// The screen is given the signed-in driver's phone number as its telephone extra.
		return start(AddContactActivity.class, extras);
	}

	/** Opens the request of name, agrees or refuses on the profile, and sees the row's new state. */
	private static void answer(Activity requests, ListView list, String name, int button, String state) throws Exception {
		// The order of the two request rows is not fixed: if the first line holds the name, the
		// row is 0, otherwise 1.
		int row = rows(list).split("\n")[0].contains(name) ? 0 : 1;
		Activity profile = openRow(list, row);
		if (button == R.id.btn_addcontact) {
			// The button's text is checked only on the agree path.
			assertEquals("同意", textOf(profile, button));
		}
		profile.findViewById(button).performClick();
		assertTrue(finished(profile));
		deliverResult(requests, profile);
		// Afterward the same row must still hold the name and end with the new state text, for
		// example "李明|…|已同意".
		assertTrue(rows(list), rows(list).split("\n")[row].contains(name + "|") && rows(list).split("\n")[row].endsWith(state));
	}

	@Test
	public void searchFindsContactsAndGroupsByNameOrInitials() throws Exception {
		fresh("dr0001", "dr0002", "en0901");
		request("dr0002", "", true);
		request("en0901", "", true);
		// The group holds only dr0002 as an invited member. The contacts screen is started first
		// so the friends' profiles have landed before the search.
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("杭州车队", "", new String[] { "dr0002" }, true, 200);
		contacts(start(ContactlistActivity.class, null));

		Activity search = start(SearchActivity.class, null);
		EditText edt = (EditText) search.findViewById(R.id.edt_search);
		ListView list = (ListView) search.findViewById(R.id.listview);
		// The query "lm" must match the driver by name initials, and the query "杭州" must match the
		// group by its name.
		edt.setText("lm");
		assertEquals("李明", rows(list).replace("删除|", ""));
		edt.setText("杭州");
		assertEquals("杭州车队", rows(list).replace("删除|", ""));
		// A group result opens a chat whose title is the group name and whose groupId extra is the
		// group's id.
		Activity chat = openRow(list, 0);
		assertTrue(chat instanceof ChatActivity);
		assertEquals("杭州车队", textOf(chat, R.id.tv_title));
		assertEquals(group.getGroupId(), chat.getIntent().getStringExtra("groupId"));
		edt.setText("王");
		// A query with no match shows the no-data layout instead of rows.
		assertEquals(View.VISIBLE, search.findViewById(R.id.nodataLayout).getVisibility());
	}

	@Test
	public void newGroupTakesPickedMembersAndTheOwnerRemovesOne() throws Exception {
		fresh("dr0001", "dr0002", "en0901");
		request("dr0002", "", true);
		request("en0901", "", true);
		contacts(start(ContactlistActivity.class, null));

		Activity newGroup = start(NewGroupActivity.class, null);
		GridView grid = (GridView) newGroup.findViewById(R.id.gridview);
		// The avatar button in the first grid cell opens the contact picker.
		Activity pick = open(grid.getChildAt(0).findViewById(R.id.button_avatar));
		ListView pickList = (ListView) pick.findViewById(R.id.list);
		// Both friend rows are checked. openNothing only performs the item click, since these rows
		// start no screen.
		openNothing(pickList, 0);
		openNothing(pickList, 1);
		pick.findViewById(R.id.btn_confirm).performClick();
		assertTrue(finished(pick));
		deliverResult(newGroup, pick);
		// Two picked members show as "2人".
		assertEquals("2人", textOf(newGroup, R.id.tv_member_num));

		((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("苏州专线");
		newGroup.findViewById(R.id.btn_crt_grp).performClick();
		assertTrue(finished(newGroup));
		EMGroup group = EMGroupManager.getInstance().getAllGroups().get(0);
		assertEquals("苏州专线", group.getName());
		// The owner dr0001 is added to the two picked members, making three members in all.
		assertEquals("[dr0001, dr0002, en0901]", group.getMembers().toString());

		Bundle extras = new Bundle();
		extras.putString("groupId", group.getGroupId());
		Activity members = start(GroupMemberListActivity.class, extras);
		assertEquals("苏州专线(3人)", textOf(members, R.id.tv_title));
		ListView list = (ListView) members.findViewById(R.id.list);
		// Row 0 is not chosen. The enterprise's row is whichever of rows 1 and 2 shows its name,
		// so removing it leaves the owner and dr0002.
		int row = rows(list).split("\n")[1].contains("苏州通达") ? 1 : 2;
		list.getChildAt(row).findViewById(R.id.deleteLayout).performClick();
		// The title's count drops from 3 to 2 once the removal lands.
		assertTrue(until(() -> textOf(members, R.id.tv_title).equals("苏州专线(2人)")));
		assertEquals("[dr0001, dr0002]", group.getMembers().toString());
	}

	/** Clicks a row that starts nothing (a check box row). */
	private static void openNothing(ListView list, int position) {
		// The position is passed as the item id too.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void pickContactReturnsTheChosenUsername() throws Exception {
		fresh("dr0001", "dr0002", "en0901");
		request("dr0002", "", true);
		request("en0901", "", true);
		contacts(start(ContactlistActivity.class, null));

		Activity pick = start(PickContactNoCheckboxActivity.class, null);
		ListView list = (ListView) pick.findViewById(R.id.list);
		assertEquals("L|李明\nS|苏州通达货运有限公司", rows(list).replace("删除|", ""));
		// Clicking row 1, the enterprise, ends the picker at once, and its result carries that
		// row's username.
		openNothing(list, 1);
		assertTrue(pick.isFinishing());
		assertEquals("en0901", Shadows.shadowOf(pick).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void readOnlyProfileLoadsTheUserByRecid() throws Exception {
		fresh("dr0001");
		asDr1();
		Bundle extras = new Bundle();
		extras.putString("recid", "en0901");
		// Only a recid extra is given, and the profile loads the user from it.
		final Activity profile = start(MsgUserProfileActivity.class, extras);
		assertTrue(until(() -> textOf(profile, R.id.tv_enterprise_name).equals("苏州通达货运有限公司")));
		assertEquals("企业", textOf(profile, R.id.tv_userType));
		assertEquals("—有限公司", textOf(profile, R.id.tv_enType));
		assertEquals("周通达", textOf(profile, R.id.tv_corporation));
		assertEquals("苏州市姑苏区人民路9号", textOf(profile, R.id.tv_address));
		// The add, delete and refuse buttons are all gone on the read-only profile.
		for (int button : new int[] { R.id.btn_addcontact, R.id.btn_deletecontact, R.id.btn_refuses }) {
			assertEquals(View.GONE, profile.findViewById(button).getVisibility());
		}
	}

	@Test
	public void readOnlyProfileOfAStaffMemberShowsTheirPhone() throws Exception {
		fresh("dr0001");
		asDr1();
		Bundle extras = new Bundle();
		extras.putString("recid", "st0901");
		final Activity profile = start(MsgUserProfileActivity.class, extras);
		assertTrue(until(() -> textOf(profile, R.id.tv_enterprise_name).equals("苏州通达货运有限公司")));
		// For a staff recid, the enterprise name shows with the member's own phone number.
		assertEquals("13900000901", textOf(profile, R.id.tv_enterprise_phonenum));
	}

	@Test
	public void quotationIsSentInTheChat() throws Exception {
		fresh("dr0001", "dr0002");
		request("dr0002", "", true);
		Bundle extras = new Bundle();
		extras.putString("userId", "dr0002");
		extras.putString("userName", "李明");
		// The chat is opened with userId and userName extras, and the title shows userName.
		Activity chat = start(ChatActivity.class, extras);
		assertEquals("李明", textOf(chat, R.id.tv_title));

		// The quotation screen formats the freight "3500" as "3500.00".
		Activity quote = open(chat.findViewById(R.id.btn_quotation));
		((EditText) quote.findViewById(R.id.cargo_info)).setText("钢材20吨");
		((EditText) quote.findViewById(R.id.freight_info)).setText("3500");
		quote.findViewById(R.id.btn_quotation_send).performClick();
		assertTrue(quote.isFinishing());
		deliverResult(chat, quote);
		final ListView list = (ListView) chat.findViewById(R.id.list);
		// The sent quotation is the only row, shown as the local user's message.
		assertTrue(until(() -> rows(list).equals("我：【报价】钢材20吨，运费3500.00元")));

		login("dr0002", pwd("dr0002"));	// 李明's device
		EMMessage got = EMChatManager.getInstance().getConversation("dr0001").getLastMessage();
		assertEquals("【报价】钢材20吨，运费3500.00元", ((TextMessageBody) got.getBody()).getMessage());
		// The receiver gets the text together with the quotation attribute set to true. The
		// attribute defaults to false when missing.
		assertTrue(got.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_QUOTATION, false));
	}

	@Test
	public void quotationKeepsTheTypedDraft() throws Exception {
		fresh("dr0001", "dr0002");
		request("dr0002", "", true);
		Bundle extras = new Bundle();
		extras.putString("userId", "dr0002");
		extras.putString("userName", "李明");
		Activity chat = start(ChatActivity.class, extras);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天几点装货");

		Activity quote = open(chat.findViewById(R.id.btn_quotation));
		((EditText) quote.findViewById(R.id.cargo_info)).setText("钢材20吨");
		((EditText) quote.findViewById(R.id.freight_info)).setText("3500");
		quote.findViewById(R.id.btn_quotation_send).performClick();
		assertTrue(quote.isFinishing());
		deliverResult(chat, quote);
		final ListView list = (ListView) chat.findViewById(R.id.list);
		assertTrue(until(() -> rows(list).equals("我：【报价】钢材20吨，运费3500.00元")));
		// The text typed into the chat's input before the quotation remains there after the
		// quotation's result arrives.
		assertEquals("明天几点装货", textOf(chat, R.id.et_sendmessage));
	}

	@Test
	public void registerWithVehicleCreatesTheDriverAndLogsIntoChat() throws Exception {
		fresh();
		app().getSharedPrefs().saveValues("telephone", "13800000099");
		LocationInfo here = new LocationInfo();
		here.setProvince("浙江省");
		here.setFullAddr("浙江省杭州市西湖区文三路90号");
		// The saved phone and this location are what the registration sends as the new driver's
		// telephone and position.
		app().setMyLocPosition(here);
		Activity reg = start(RegistMoreInfoActivity.class, null);
		fillIn(reg, "赵强", "浙B12345");
		reg.findViewById(R.id.btn_submit).performClick();
		// The test waits until an activity has been started, with the latest toast as the failure
		// message. That started activity must be the main screen.
		assertTrue(toast(), until(() -> shadowOf(app()).peekNextStartedActivity() != null));
		assertEquals(SJYZActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		JSONObject driver = driverByPhone("13800000099");
		assertEquals("赵强", driver.getString("name"));
		// The resident code comes from the district picked in fillIn, and the vehicle fields come
		// from the typed length and load and the picked car type.
		assertEquals("330106", driver.getString("residentcode"));
		JSONObject vehicle = driver.getJSONObject("vehicle");
		assertEquals("浙B12345", vehicle.getString("plateno"));
		assertEquals("CT01", vehicle.getString("cartypecode"));
		assertEquals(9.6, vehicle.getDouble("carlength"), 0.001);
		assertEquals(18, vehicle.getDouble("load"), 0.001);
		assertEquals("浙江省", driver.getJSONObject("position").getString("province"));
		assertEquals("浙江省杭州市西湖区文三路90号", driver.getJSONObject("position").getString("address"));
		String recid = driver.getString("recid");
		// The new driver's recid becomes the chat user, and the app stores that recid and the
		// record's chat password.
		assertTrue(until(() -> EMChatManager.getInstance().getCurrentUser().equals(recid)));
		assertEquals(driver.getString("hxpwd"), app().getHXPwd());
		assertEquals(recid, app().getUserName());
		// The chat user created for the new recid is deleted here.
		EMUserService.deleteUser(recid);
	}

	@Test
	public void registerResetsAStaleChatPasswordAndLogsInAgain() throws Exception {
		fresh("dr0003");
		// Logging in with a different password and then logging out leaves the chat account with a
		// password that differs from the one the registration will use.
		login("dr0003", "stale");	// the chat account kept an old password
		InstHXSDKHelper.getInstance().logout(false, null);
		app().getSharedPrefs().saveValues("telephone", "13800000003");
		Activity reg = start(RegistMoreInfoActivity.class, null);
		fillIn(reg, "孙伟", "苏E54321");
		reg.findViewById(R.id.btn_submit).performClick();
		// This registration starts a service rather than a screen, and passes the driver's recid
		// to it.
		assertTrue(toast(), until(() -> shadowOf(app()).peekNextStartedService() != null));
		Intent reset = shadowOf(app()).getNextStartedService();
		assertEquals(ResetHXPwdService.class.getName(), reset.getComponent().getClassName());
		assertEquals("dr0003", reset.getStringExtra("recid"));

		// Robolectric only records started services, so the service is built and given its start
		// command here by hand.
		ResetHXPwdService service = Robolectric.buildService(ResetHXPwdService.class, reset).create().startCommand(0, 1).get();
		assertTrue(until(() -> EMChatManager.getInstance().getCurrentUser().equals("dr0003")));
		assertTrue("the service ends itself", until(() -> shadowOf(service).isStoppedBySelf()));
		String hxpwd = record("drivers", "dr0003").getString("hxpwd");
		// The stored chat password must differ from the seed value and equal the one the app now
		// keeps.
		assertFalse(hxpwd.equals("hx9e4a6c03"));
		assertEquals(hxpwd, app().getHXPwd());
	}

	/** Types name, plate, length and load, picks the car type and the home district on their screens. */
	static void fillIn(Activity reg, String name, String plate) throws Exception {
		((EditText) reg.findViewById(R.id.edt_name)).setText(name);
		((EditText) reg.findViewById(R.id.edt_carNum)).setText(plate);
		((EditText) reg.findViewById(R.id.edt_carlength)).setText("9.6");
		((EditText) reg.findViewById(R.id.edt_load)).setText("18");
		// The car type row opens a list screen; clicking the row's background picks the type and
		// finishes that screen.
		Activity types = open(reg.findViewById(R.id.carTypeLayout));
		final ListView typeList = (ListView) types.findViewById(R.id.listView);
		assertTrue(until(() -> rows(typeList).contains("厢式货车")));
		row(typeList, "厢式货车").findViewById(R.id.rlt_bg).performClick();
		assertTrue(finished(types));
		deliverResult(reg, types);

		Activity xzqh = open(reg.findViewById(R.id.liveDistrictLayout));
		// The list is looked up again for each level because the picker refills it with province,
		// then city, then district rows. The pump lets each level's rows land.
		for (String district : new String[] { "浙江省", "杭州市", "西湖区" }) {
			final ListView list = (ListView) xzqh.findViewById(R.id.listView);
			assertTrue(district + ": " + rows(list), until(() -> row(list, district) != null));
			click(list, district);
			AppHarness.pump(200, 300, null);
		}
		// After the third pick the district screen finishes by itself.
		assertTrue(finished(xzqh));
		deliverResult(reg, xzqh);
	}

	static View row(ListView list, String text) {
		rows(list);
		// Only children laid out in the list are searched, and null is returned when no child
		// shows the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the shown text in a list: the view under it that listens, else its row. */
	static void click(ListView list, String text) {
		View row = row(list, text);
		View view = find(row, text);
		// The walk starts from the view that shows the text and goes up to the first view with a
		// click listener, stopping at the row.
		while (view != row && !view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			// When nothing under the row listens, the click goes to the list's item listener at
			// the row's position.
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
	}

	private static View find(View view, String text) {
		// The search is depth-first, so the first TextView in child order whose whole text equals
		// the given text wins.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JSONObject driverByPhone(String telephone) throws Exception {
		// This takes the first record with that phone; an empty result makes getJSONObject(0)
		// throw.
		return list("drivers", "telephone", telephone).getJSONObject(0);
	}
}
