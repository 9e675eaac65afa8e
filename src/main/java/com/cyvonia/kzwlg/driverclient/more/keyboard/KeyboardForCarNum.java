/*
 * Drives an on-screen KeyboardView that fills an EditText with a vehicle plate: a province layout
 * for the first character and a second layout for the rest. Both constructors load the two
 * layouts, pick one by whether the field is empty, attach the key listener and fill the static
 * provinceName map that onKey reads to recognise province keys. onKey edits the text at the
 * cursor, hides on -3, deletes on -5 and, on a province key, replaces the text with that character
 * and switches layout. showKeyboard and hideKeyboard toggle visibility and tell an optional
 * listener.
 */
package com.cyvonia.kzwlg.driverclient.more.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;

import java.util.HashMap;

public class KeyboardForCarNum {
	private KeyboardView keyboardView;
	private Keyboard keyboardProvince;
	private Keyboard keyboardNum;
	private EditText ed;
	/**
	 * True while keyboardNum is set and false while keyboardProvince is set. It is changed only by
	 * showKeyQwerty and showProvinceKeyboard.
	 */
	public boolean isNum = false;// 是否数字键盘
	private OnKeyboardStateChangedListener stateChangedListener = null;
	/**
	 * Static, so it is shared by all instances. Each constructor puts the same 34 entries again,
	 * and repeated keys overwrite, so the size stays 34.
	 */
	public static HashMap<String, String> provinceName = new HashMap<String, String>();

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		public void swipeUp() {
		}

		public void swipeRight() {
		}

		public void swipeLeft() {
		}

		public void swipeDown() {
		}

		public void onText(CharSequence text) {
		}

		public void onRelease(int primaryCode) {
		}

		public void onPress(int primaryCode) {
		}

		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText(); // 得到输入框内容
			int start = ed.getSelectionStart(); // 得到输入光标的位置
			// -3 and -5 are the values of Keyboard.KEYCODE_CANCEL and Keyboard.KEYCODE_DELETE.
			if (primaryCode == -3) { // 隐藏键盘
				hideKeyboard();
			} else if (primaryCode == -5) { // 回退键
				if (editable != null && editable.length() > 0) {
					// With the cursor at 0 nothing is deleted, even when the field has text.
					if (start > 0) {
						editable.delete(start - 1, start); // 删除回退前一位
					}
				}
			} else if (provinceName
					.containsKey(String.valueOf(primaryCode))) {// 省份键盘首键
				String _provinceName = (String) provinceName.get(String
						.valueOf(primaryCode));// 取得字符
				// For these three the field is emptied and the province layout stays up.
				if (_provinceName.equals("港") || _provinceName.equals("澳") || _provinceName.equals("台")) {
					ed.setText("");
				} else {
					// Replaces the whole text instead of inserting at the cursor. For example,
					// "粤B12345" followed by 京 becomes "京".
					ed.setText(_provinceName);// 输入省份
					// Puts the cursor after the character so the next keys append behind it.
					ed.setSelection(_provinceName.length());
					showKeyQwerty();
				}
			} else { // 输入键
				// The code becomes one char: code 65 inserts "A". A selected range is not removed,
				// because the text goes in at its start.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * keyboard_view must exist in the activity's layout. The call to setKeyboard on the next line
	 * is overridden right away by the empty-text check.
	 */
	public KeyboardForCarNum(Activity activity, Context context, EditText ed) {
		this.ed = ed;
		keyboardProvince = new Keyboard(context, R.xml.province_symbols);
		keyboardNum = new Keyboard(context, R.xml.qwerty);
		keyboardView = (KeyboardView) activity
				.findViewById(R.id.keyboard_view);

		keyboardView.setKeyboard(keyboardProvince);
		if (((EditText) ed).getText().length() == 0)
			showProvinceKeyboard();
		else {
			showKeyQwerty();
		}

		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);

		saveProviceName();
	}

	/**
	 * Same steps as the Activity constructor, but keyboard_view is looked up inside the given
	 * view.
	 */
	public KeyboardForCarNum(View view, Context context, EditText ed) {
		this.ed = ed;
		keyboardProvince = new Keyboard(context, R.xml.province_symbols);
		keyboardNum = new Keyboard(context, R.xml.qwerty);
		keyboardView = (KeyboardView) view
				.findViewById(R.id.keyboard_view);

		keyboardView.setKeyboard(keyboardProvince);
		if (((EditText) ed).getText().length() == 0)
			showProvinceKeyboard();
		else {
			showKeyQwerty();
		}

		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);

		saveProviceName();
	}
	public void saveProviceName() {
		provinceName.put(KeyboardConst.KEYBOARD_KEY_JING, "京");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_HU, "沪");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_ZHE, "浙");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_SU, "苏");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_YUE, "粤");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_LU, "鲁");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_JIN, "晋");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_JI, "冀");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_YU, "豫");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_CHUAN, "川");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_YUU, "渝");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_LIAO, "辽");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_JII, "吉");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_HEI, "黑");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_WAN, "皖");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_E, "鄂");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_XIANG, "湘");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_GAN, "赣");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_MIN, "闽");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_SHAN, "陕");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_GANA, "甘");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_NING, "宁");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_MENG, "蒙");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_JINI, "津");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_GUI, "贵");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_YUN, "云");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_GUII, "桂");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_QIONG, "琼");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_QING, "青");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_XIN, "新");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_ZANG, "藏");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_GANG, "港");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_AO, "澳");
		provinceName.put(KeyboardConst.KEYBOARD_KEY_TAI, "台");
	}

	/**
	 * Returns the static map itself, so any change made by a caller shows in every instance.
	 */
	public HashMap<String, String> getProvinceName() {
		return provinceName;
	}

	/**
	 * Uses none of its parameters. It only moves the cursor to the end of the current text.
	 */
	public void setText(CharSequence text, TextView.BufferType type, boolean notifyBefore, int oldlen) {
		Editable etable = ed.getText();
		if (etable instanceof Spannable) {
			Spannable spanText = (Spannable) etable;
			Selection.setSelection(spanText, etable.length());
		}

	}

	public void showKeyQwerty() {
		isNum = true;
		keyboardView.setKeyboard(keyboardNum);
	}

	public void showProvinceKeyboard() {
		isNum = false;
		keyboardView.setKeyboard(keyboardProvince);
	}

	public void showKeyboard() {
		if (stateChangedListener != null)
			stateChangedListener.onKeyboardShow();
		if (ed != null) {
			// Trimmed, so text made only of spaces counts as empty and brings up the province
			// layout.
			int len = ed.getText().toString().trim().length();
			if (len > 0)
				showKeyQwerty();
			else
				showProvinceKeyboard();
		}

		int visibility = keyboardView.getVisibility();
		// Both GONE and INVISIBLE are made VISIBLE.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener is told even when the view is already hidden.
	 */
	public void hideKeyboard() {
		if (stateChangedListener != null)
			stateChangedListener.onKeyboardHide();
		int visibility = keyboardView.getVisibility();
		// Hides with INVISIBLE, so the view keeps its layout space. A view that is GONE stays
		// GONE.
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only VISIBLE counts, so both GONE and INVISIBLE report false.
	 */
	public boolean isKeyboardShowing() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	public void setKeyboardStateChangedListener(
			OnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.stateChangedListener = onKeyboardStateChangedListener;
	}

	/**
	 * Called from showKeyboard and hideKeyboard before the visibility changes.
	 */
	public interface OnKeyboardStateChangedListener {
		void onKeyboardShow();

		void onKeyboardHide();
	}
}
