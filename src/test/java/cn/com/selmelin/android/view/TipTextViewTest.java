/*
 * Builds a TipTextView from an empty attribute set and checks that its constructor applies the tip
 * background, a left compound icon and a top padding of 2.
 */
package cn.com.selmelin.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class TipTextViewTest {

	@Test
	public void layoutTipGetsTipBackgroundAndIcon() {
		TipTextView tip = new TipTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		assertEquals(R.drawable.orange_cor_bg, shadowOf(tip.getBackground()).getCreatedFromResId());
		// Index 0 of getCompoundDrawables is the left drawable.
		assertEquals(R.drawable.icon_tip, shadowOf(tip.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(2, tip.getPaddingTop());
	}
}
