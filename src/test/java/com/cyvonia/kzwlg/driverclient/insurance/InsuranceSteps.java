package com.cyvonia.kzwlg.driverclient.insurance;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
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

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the insurance tests share: start as the seed's driver 张建国, open screens, wait for replies,
 * hand results back, find the form's pages, read the server's store.
 */
class InsuranceSteps {

	/** 张建国 (dr0001): verified, vehicle 浙A12345, balance 1280.5. */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/** From the launcher to the main screen as 张建国. */
	static ActivityGroup main() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR1);
		AppHarness.launch();
		Activity main = AppHarness.next(10000, 10000);
		assertNotNull("the splash did not hand over", main);
		AppHarness.settle();
		return (ActivityGroup) main;
	}

	/** Clicks a view and builds the activity it starts. */
	static Activity open(View view) throws Exception {
		view.performClick();
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	static Activity open(Activity activity, int viewId) throws Exception {
		return open(activity.findViewById(viewId));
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
		deliverResult(caller, list);
	}

	/** Runs the looper until the condition holds, replies landing (a few seconds at most). */
	static boolean until(BooleanSupplier done) throws Exception {
		return AppHarness.pump(1000, 8000, done);
	}

	static boolean finished(final Activity activity) throws Exception {
		return until(() -> activity.isFinishing());
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	static void deliverResult(Activity caller, Activity finished) throws Exception {
		Intent started = finished.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppHarness.pump(100, 100, null);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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

	/** The first visible TextView under root with exactly this text, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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

	static JSONObject record(String kind, String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.getJSONObject("respdata");
	}

	static JSONObject patch(String kind, String recid, JSONObject set) throws Exception {
		return AppHarness.admin("/admin/patch", new JSONObject().put("kind", kind).put("recid", recid).put("set", set))
				.getJSONObject("respdata");
	}
}
