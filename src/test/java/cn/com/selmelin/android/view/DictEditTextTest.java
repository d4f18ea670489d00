/*
 * Drives DictEditText with a three-entry adapter: opening its dialog by a touch, picking one or
 * several entries, setting code or text, and cascading changes to a child view. A last test fills
 * a DateEditText from its date and time pickers. The adapter loads off the main thread, so tests
 * poll with await, which alternately sleeps and runs the main looper until the view reflects the
 * load. dict adds the multiple and maxselect attributes only when multiple is non-null. open sends
 * an ACTION_UP to show the dialog, then waits until its list holds all three entries.
 */
package cn.com.selmelin.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.widget.dict.DataAdapter;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.DictDialog;
import cn.com.selmelin.android.widget.dict.SimpleDictData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DictEditTextTest {
	private Activity activity;

	/** Three entries; counts its loads. */
	public static class Adapter extends DataAdapter {
		/**
		 * Counts calls to setDataList, so a test can see that the child reloaded after its parent
		 * changed.
		 */
		int loads;

		public Adapter(Context context) {
			super(context);
		}

		@Override
		public boolean setDataList(List<DictData> list, Map<String, Object> ext) {
			loads++;
			// Codes 1 to 3 sit at list positions 0 to 2, which is what the index-based assertions
			// depend on.
			list.add(new SimpleDictData("1", "甲", "jia"));
			list.add(new SimpleDictData("2", "乙", "yi"));
			list.add(new SimpleDictData("3", "丙", "bing"));
			return true;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (the adapter loads on its own thread). */
	public static void await(Callable<Boolean> c) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds in all; the final check fails the test if
		// the condition never held.
		for (int i = 0; i < 500 && !c.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, c.call());
	}

	/** Waits as {@link #await} does until the view shows the text. */
	public static void awaitText(final TextView view, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		});
	}

	private DictEditText dict(String multiple, String max) {
		DictEditText et = new DictEditText(activity, multiple == null ? null
				: Robolectric.buildAttributeSet().addAttribute(R.attr.multiple, multiple).addAttribute(R.attr.maxselect, max).build());
		et.setDataAdapter(new Adapter(activity));
		return et;
	}

	private ListView open(DictEditText et) throws Exception {
		// A bare ACTION_UP at 0,0 opens the dialog; no ACTION_DOWN is sent first.
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		final DictDialog d = (DictDialog) ShadowDialog.getLatestDialog();
		final ListView lv = (ListView) d.findViewById(R.id.widget_dict_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3;
			}
		});
		return lv;
	}

	private static void click(ListView lv, int i) {
		// Builds a fresh row view for the position and clicks it, passing the position as the id
		// too.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void singlePickSetsCodeAndText() throws Exception {
		DictEditText et = dict(null, null);
		ListView lv = open(et);
		assertEquals("丙", ((TextView) lv.getAdapter().getView(2, null, lv)).getText().toString());
		click(lv, 1);
		assertEquals("2", et.getCode());
		assertEquals("乙", et.getText().toString());
		// A single pick closes the dialog at once.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void multiplePickStopsAtMaxselect() throws Exception {
		DictEditText et = dict("true", "2");
		ListView lv = open(et);
		click(lv, 0);
		click(lv, 2);
		// The third click would exceed maxselect 2, and the result below shows it is not taken.
		click(lv, 1);
		// btn1 confirms the multiple choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		// Codes and texts are joined with commas in list order, so "1,3" goes with "甲,丙".
		assertEquals("1,3", et.getCode());
		assertEquals("甲,丙", et.getText().toString());
	}

	@Test
	public void settersTranslateThroughTheAdapter() throws Exception {
		final DictEditText et = dict(null, null);
		et.setCode("3");
		awaitText(et, "丙");
		// tranceDetail maps texts to codes, the reverse direction of setCode.
		et.tranceDetail("甲,乙");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return et.getCode().equals("1,2");
			}
		});
		// Index 1 is the second entry, which has code 2.
		et.setCodeByIndex(1);
		awaitText(et, "乙");
		assertEquals("2", et.getCode());
	}

	@Test
	public void cascadeChildClearedAndReloadedWhenParentChanges() throws Exception {
		DictEditText parent = dict(null, null);
		final DictEditText child = dict(null, null);
		parent.setChildDictView(child);
		child.setCode("1");
		awaitText(child, "甲");
		// A new parent text clears the child's code and text at once, before any reload.
		parent.setText("乙");
		assertEquals("", child.getCode());
		assertEquals("", child.getText().toString());
		child.setCode("2");
		awaitText(child, "乙");
		// Two loads in total: one for the first setCode and one after the clear.
		assertEquals(2, ((Adapter) child.getDataAdapter()).loads);
	}

	@Test
	public void cascadeChildKeptWhenParentGetsTheSameText() throws Exception {
		DictEditText parent = dict(null, null);
		final DictEditText child = dict(null, null);
		parent.setChildDictView(child);
		parent.setText("乙");
		child.setCode("2");
		awaitText(child, "乙");
		// Setting the same text again must leave the child unchanged.
		parent.setText("乙");
		assertEquals("2", child.getCode());
		assertEquals("乙", child.getText().toString());
	}

	@Test
	public void dateEditTextWritesPickedDateInItsPattern() {
		DateEditText et = new DateEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.pattern, "fmt_111100").addAttribute(R.attr.dateType, "datetime").build());
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 0 is January.
		dd.updateDate(2030, 0, 5);
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time dialog appears only after the looper runs the date dialog's callback.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
		td.updateTime(9, 30);
		td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected text joins the picked date and time in the view's pattern.
		assertEquals("2030-01-05 09:30", et.getText().toString());
	}
}
