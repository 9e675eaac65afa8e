package com.cyvonia.kzwlg.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.keyboard.KeyboardForCarNum;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The build's resources and the server setting the start writes. */
@RunWith(DriverTestRunner.class)
public class BuildSetupTest {

	/** A plate typed on the keyboard xml of the plate screens: a province key, then letters and digits. */
	@Test
	public void plateTypedOnKeyboardXml() throws Exception {
		SJYZApp app = (SJYZApp) RuntimeEnvironment.getApplication();
		View view = LayoutInflater.from(app).inflate(R.layout.activity_auth_takecrpic, null);
		EditText ed = new EditText(app);
		KeyboardForCarNum keyboard = new KeyboardForCarNum(view, app, ed);
		KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
		assertFalse(keyboard.isNum);

		press(keyboardView, "京");
		assertTrue(keyboard.isNum);
		for (String key : new String[] { "A", "1", "2", "3", "4", "5", "6" }) {
			press(keyboardView, key);
		}
		press(keyboardView, null); // 删除键
		assertEquals("京A12345", ed.getText().toString());
	}

	/** AboutActivity's server setting: the stored address, switched to http or https by the SSL flag. */
	@Test
	public void serverAddressFollowsSslSwitch() {
		SJYZApp app = (SJYZApp) RuntimeEnvironment.getApplication();
		SharedPrefsUtils prefs = app.getSharedPrefs();
		app.setServerIP("https://127.0.0.1:8123");
		HttpJson.IsRequestBySSLClient = false;
		assertEquals("http://127.0.0.1:8123/servlets/dr/goods/search",
				new RequestURL(app).req(RequestURL.Goods.Search));
		HttpJson.IsRequestBySSLClient = true;
		assertEquals("https://127.0.0.1:8123", app.getServerIP());

		// a device error keeps only the SSL flag and the address
		prefs.saveValues("isRequestBySSL", "false");
		prefs.saveValues("device", "abc");
		prefs.modifyServerIP("http://127.0.0.1:9000");
		assertEquals("false", prefs.getValuesByKey("isRequestBySSL"));
		assertFalse(prefs.containsKey("device"));
		assertEquals("https://127.0.0.1:9000", app.getServerIP());
	}

	/** Presses the key with this label (null: the delete key) as the keyboard view reports it. */
	private static void press(KeyboardView view, String label) throws Exception {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			boolean match = label == null ? key.codes[0] == -5 : key.label != null && label.contentEquals(key.label);
			if (match) {
				Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
				m.setAccessible(true);
				((KeyboardView.OnKeyboardActionListener) m.invoke(view)).onKey(key.codes[0], key.codes);
				return;
			}
		}
		throw new AssertionError("no key " + label);
	}
}
