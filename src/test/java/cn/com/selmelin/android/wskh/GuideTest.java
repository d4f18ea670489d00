/*
 * Walks the guide screen under Robolectric with synthetic swipes, checking the displayed
 * ViewFlipper page, the matching radio indicator dot and the enter button. Each swipe sends down,
 * move and up events straight to the activity, then idles the main looper so that posted page
 * changes have run before the asserts. The test ends by entering from the last page and checks
 * three results: the guide finishes, KhlcActivity is started and the "isGuide" flag is true in the
 * "temp" preferences.
 */
package cn.com.selmelin.android.wskh;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.com.selmelin.android.wskh.module.GuideActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the guide pages, turned by swiping, with the indicator following and enter on the last page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/**
	 * Assigned at the start of the test; dot and swipe both read it, so they must not be called
	 * before that.
	 */
	private GuideActivity guide;

	@Test
	public void swipesThroughTheGuideAndEnters() throws Exception {
		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.viewflipper);
		View enter = guide.findViewById(R.id.btn_ty);
		// From x 400 to x 100 is a right-to-left swipe, which advances one page; two of them take
		// the flipper from page 0 to page 2, the last page.
		swipe(400, 100);
		swipe(400, 100);
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(View.VISIBLE, enter.getVisibility());
		// A third forward swipe on the last page leaves the flipper on child 2, so the guide does
		// not wrap back to the first page.
		swipe(400, 100);
		assertEquals(2, pages.getDisplayedChild());
		assertTrue(dot(2).isChecked());
		AppDriver.show(guide, "guide-last");

		// A left-to-right swipe goes back one page, from 2 to 1, and the indicator dot follows.
		swipe(100, 400);
		assertEquals(1, pages.getDisplayedChild());
		assertTrue(dot(1).isChecked());
		// Returns to the last page, where the enter button is visible, before clicking it.
		swipe(400, 100);
		enter.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(KhlcActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.getSharedPreferences("temp", Context.MODE_PRIVATE).getBoolean("isGuide", false));
	}

	/**
	 * The dot index is the page index, so the group must hold one RadioButton per page in page
	 * order, or the cast fails.
	 */
	private RadioButton dot(int i) {
		return (RadioButton) ((RadioGroup) guide.findViewById(R.id.radio_group)).getChildAt(i);
	}

	/** A finger from x0 to x1 across the middle of the screen in 60 ms. */
	private void swipe(float x0, float x1) {
		// All three events share downTime t and are stamped 0, 30 and 60 ms after it; the move
		// point is the midpoint, so a 400-to-100 swipe passes x 250, always at y 300.
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 300, 0));
		// Runs the work the gesture posted to the main looper, so the page and dot have changed
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
