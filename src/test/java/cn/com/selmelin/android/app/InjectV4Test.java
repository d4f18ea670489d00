/*
 * Tests the view injection and fragment lifecycle of InjectV4Activity and InjectV4Fragment under
 * Robolectric. The activity and its fragment build their views in code with ids 1 to 4. The
 * @InjectView fields must end up holding those views, including one declared in a superclass. A
 * second test saves and recreates the activity to see when, and how often, onViewStateRestored
 * runs.
 */
package cn.com.selmelin.android.app;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class InjectV4Test {

	public static class HostActivity extends InjectV4Activity {
		@InjectView(1) TextView title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			TextView tv = new TextView(this);
			tv.setId(1);
			root.addView(tv);
			FrameLayout container = new FrameLayout(this);
			container.setId(2);
			root.addView(container);
			setContentView(root);
			// On recreation the fragment manager restores the fragment from saved state, so adding
			// it again would put a second one in container 2.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(2, new StepFragment()).commit();
			}
		}
	}

	/** Like WskhBaseFragment: holds the footer button. */
	public static class BaseStep extends InjectV4Fragment {
		@InjectView(3) Button nextBtn;
		boolean activityCreated;
		int restoredCalls;
		/**
		 * Records whether onActivityCreated had already run when view state was restored.
		 */
		boolean restoredAfterActivityCreated;
		Bundle restoredState;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			activityCreated = true;
		}

		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
			restoredCalls++;
			restoredAfterActivityCreated = activityCreated;
			restoredState = savedInstanceState;
		}
	}

	public static class StepFragment extends BaseStep {
		@InjectView(4) EditText input;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout root = new LinearLayout(getActivity());
			EditText et = new EditText(getActivity());
			et.setId(4);
			root.addView(et);
			Button btn = new Button(getActivity());
			btn.setId(3);
			root.addView(btn);
			return root;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Extra value so the recreated fragment can show it got this bundle.
			outState.putInt("step", 7);
		}
	}

	/**
	 * The fragment in container 2, whether added on first create or restored.
	 */
	private static StepFragment step(HostActivity activity) {
		return (StepFragment) activity.getSupportFragmentManager().findFragmentById(2);
	}

	@Test
	public void injectsActivityAndFragmentFieldsIncludingInherited() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		assertSame(activity.findViewById(1), activity.title);
		StepFragment f = step(activity);
		assertSame(f.getView().findViewById(4), f.input);
		assertSame(f.getView().findViewById(3), f.nextBtn);
	}

	@Test
	public void viewStateRestoredOnceAfterActivityCreatedWithSavedState() {
		ActivityController<HostActivity> first = Robolectric.buildActivity(HostActivity.class).setup();
		// A fresh start restores view state once, with a null bundle.
		assertEquals(1, step(first.get()).restoredCalls);
		assertNull(step(first.get()).restoredState);
		Bundle saved = new Bundle();
		// The activity's state is collected into saved between pause and stop.
		first.pause().saveInstanceState(saved).stop();

		ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup(saved);
		// f is the recreated fragment, so its counters start from zero.
		StepFragment f = step(second.get());
		assertTrue(f.restoredAfterActivityCreated);
		assertEquals(7, f.restoredState.getInt("step"));
		second.pause().stop().restart().start().resume();
		// Stopping and restarting without recreation must not restore view state again.
		assertEquals(1, f.restoredCalls);
	}
}
