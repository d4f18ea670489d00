/*
 * Full-screen guide: a ViewFlipper of pages, a RadioGroup marking the current page, and a button
 * that appears on the last page. Touches reach onTouchEvent, which feeds a GestureDetector. Its
 * onFling moves one page per horizontal swipe and keeps mIndexHelpPic, the flipper and the radio
 * buttons in step. The button records in the "temp" preferences that the guide was seen for this
 * app version, then opens KhlcActivity and closes the guide.
 */
package cn.com.selmelin.android.wskh.module;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

public class GuideActivity extends Activity implements GestureDetector.OnGestureListener {
	
	private GestureDetector detector; // 事件解释程序
	private ViewFlipper flipper;
	RadioGroup rgView;
	Button btn;
	/**
	 * Ranges from 0 to the flipper's child count minus 1; the radio group needs at least as many
	 * children, because the same index selects them.
	 */
	private int mIndexHelpPic = 0; // 指示灯索引
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置界面
		setContentView(R.layout.welcome_glide);
		// 图片容器
		flipper = (ViewFlipper) findViewById(R.id.viewflipper);
		detector = new GestureDetector(this, this);
		
		rgView=(RadioGroup)findViewById(R.id.radio_group);
		btn = (Button) findViewById(R.id.btn_ty);
		((RadioButton)rgView.getChildAt(mIndexHelpPic)).setChecked(true);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToMainDesk();
				
			}
		});
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 左右滑动切换引导页
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe counts only past 120 pixels sideways. e1 is the press and e2 the lift, so
		// pressing at x=400 and lifting at x=250 gives 150 and moves to the next page, while
		// lifting at x=300 gives 100 and does nothing.
		if ((e1.getX() - e2.getX()) > 120) {
			mIndexHelpPic++;
			// Swiping left on the last page raises the index past the end, so it is stepped back
			// and nothing moves.
			if (mIndexHelpPic == flipper.getChildCount()) {
				mIndexHelpPic--;
				return true;
			} else {
				// The button shows only once the new index is the final page. With three pages,
				// reaching index 2 shows it.
				if (mIndexHelpPic == flipper.getChildCount() - 1) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.INVISIBLE);
				}
				// 两个图片切换的过渡效果
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						cn.com.selmelin.android.R.anim.slide_left));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				((RadioButton)rgView.getChildAt(mIndexHelpPic)).setChecked(true);
				flipper.showNext();
			}
		} else if ((e1.getX() - e2.getX()) < -120) {
			// Decrement first, then clamp: swiping right on page 0 leaves the index at 0 and
			// changes nothing.
			if (--mIndexHelpPic < 0) {
				mIndexHelpPic = 0;
				return true;
			} else {
				// Any page before the last hides the enter button.
				btn.setVisibility(View.INVISIBLE);
				((RadioButton)rgView.getChildAt(mIndexHelpPic)).setChecked(true);
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						cn.com.selmelin.android.R.anim.slide_right));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				flipper.showPrevious();
			}
		}
		return true;
	}
	
	private void backToMainDesk(){
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			SharedPreferences sp = getSharedPreferences("temp",MODE_PRIVATE);
			// Two separate commits. WelcomeActivity.toNextPage later compares this stored
			// versionName with the running one. If the package lookup fails, neither value is
			// written, but the guide still moves on.
			sp.edit().putString("versionName", versionName).commit();
			sp.edit().putBoolean("isGuide", true).commit();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, KhlcActivity.class);
		AnimationsUtil.startAnimActivity(this, intent);
        // Finishing removes the guide from the back stack, so going back from KhlcActivity does
        // not return here.
        finish();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key is reported as unhandled, and the Activity's own key handling is never called.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.d(getClass().getName()+"-->onTouchEvent");
		// Only touches that no view consumes reach here; the detector's result is returned as it
		// is.
		return this.detector.onTouchEvent(event);
	}
	
}
