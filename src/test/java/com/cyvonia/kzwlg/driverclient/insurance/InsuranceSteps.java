package com.cyvonia.kzwlg.driverclient.insurance;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyOneFragment;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyThreeFragment;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyTwoFragment;
import com.cyvonia.kzwlg.driverclient.waybill.fragment.TransportingWaybillFragment;

/**
 * Steps the insurance tests share (besides AppHarness's): start as the seed's driver 张建国, open
 * list rows, pick from lists, find the form's pages and the waybill rows, read a list's rows.
 */
class InsuranceSteps {

	/** 张建国 (dr0001): verified, vehicle 浙A12345, balance 1280.5. */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/** From the launcher to the main screen as 张建国. */
	static ActivityGroup main() throws Exception {
		return mainScreen(DR1);
	}

	/** Clicks a list row (its position in the list, headers counted) and builds what it starts. */
	static Activity openRow(ListView list, int position) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from row " + position, next);
		return next;
	}

	/** Picks an item of InsuranceNormalListActivity by its text and hands the result back. */
	static void pick(Activity caller, View row, String item) throws Exception {
		Activity list = open(row);
		ListView listView = (ListView) list.findViewById(R.id.listview);
		for (int i = 0; i < listView.getCount(); i++) {
			if (item.equals(listView.getItemAtPosition(i))) {
				listView.performItemClick(null, i, i);
			}
		}
		assertTrue(list.isFinishing());
		deliverResultAndPump(caller, list);
	}

	/** The form's page (0, 1, 2) once built. */
	static View page(FragmentActivity form, final int index) throws Exception {
		final Class<?>[] pages = { FillinPolicyOneFragment.class, FillinPolicyTwoFragment.class,
				FillinPolicyThreeFragment.class };
		final Fragment[] found = new Fragment[1];
		until(() -> {
			for (Fragment f : form.getSupportFragmentManager().getFragments()) {
				if (pages[index].isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		assertNotNull("page " + index + " not built", found[0]);
		return found[0].getView();
	}

	/** The row of the waybill screen's first tab (to load and in transport) going from one city to another. */
	static View waybillRow(FragmentActivity waybills, String from, String to) throws Exception {
		final View[] found = new View[1];
		until(() -> {
			for (Fragment f : waybills.getSupportFragmentManager().getFragments()) {
				if (f instanceof TransportingWaybillFragment && f.getView() != null) {
					ListView list = (ListView) f.getView().findViewById(R.id.listview);
					for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
						View row = list.getAdapter().getView(i, null, list);
						if (from.equals(textOf(row, R.id.tv_from)) && to.equals(textOf(row, R.id.tv_to))) {
							found[0] = row;
						}
					}
				}
			}
			return found[0] != null;
		});
		assertNotNull("no waybill " + from + "-" + to, found[0]);
		return found[0];
	}

	/** The list's rows as the adapter binds them, joined as text (headers and footers left out). */
	static String rows(AdapterView<?> list) {
		StringBuilder all = new StringBuilder();
		ListView lv = (ListView) list;
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			all.append(texts(lv.getAdapter().getView(i, null, lv))).append('\n');
		}
		return all.toString();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
