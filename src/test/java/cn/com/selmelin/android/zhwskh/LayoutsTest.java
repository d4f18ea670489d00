/*
 * Inflates every shipped layout under the app theme, then checks against the VIEWS table that each
 * id the code looks up is there. Each id must be of the class it is cast to, and ids marked ^ must
 * have a click listener. A second test checks nesting, child counts, starting visibility, root
 * view types and the two step-name arrays. inflate and inside are the shared helpers.
 */
package cn.com.selmelin.android.zhwskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

	/**
	 * Package name used by getIdentifier to turn layout and id names from the table into resource
	 * ids.
	 */
	private static final String PKG = "cn.com.selmelin.android.zhwskh";
	/**
	 * Suffix for fragment rows that share the three navigation buttons, each marked ^ and expected
	 * to be a Button.
	 */
	private static final String F = " ^pre_btn ^next_btn ^submit_btn:Button";

	/** Layout: ids, each group followed by the class the code casts them to; ^ marks android:onClick. */
	private static final String[] VIEWS = {
		"wskh_welcome wel_tip:TextView",
		"welcome_glide viewflipper:ViewFlipper radio_group:RadioGroup btn_ty:Button",
		"wskh_khlc_activity step:ImageView ^btn_wskh_back headerRelative ^help:View wskh_frame:FrameLayout scrollView:ScrollView",
		"wskh_khjd_detail_activity et_khxm et_zjbh et_khh et_zjzh et_cgyh et_shagzh et_szagzh et_szjjzh et_shjjzh et_khzt:TextView"
			+ " cgzd gdzd:Button",
		"wskh_cgzd cgyh cgyh_area:LinearLayout cxzd_btn:Button cgyh_more:TextView scrollView:ScrollView",
		"wskh_khlc_sjyz_fragment et_sjh et_yzm:EditText btn_yzm:Button" + F,
		"wskh_khlc_yxcj_fragment cb_khxz:CheckBox tv_khxz:TextView yxlb:LinearLayout" + F,
		"wskh_khlc_jbxx_fragment et_khxm et_zjbh et_zjdz et_txdz et_yzbm et_fwrysj:EditText btn_cq:Button et_zjyxq:DateEditText"
			+ " et_yyb et_xl et_zy:DictEditText zssq_khxx:View" + F,
		"wskh_khlc_spjz_fragment spjd spjz_ts:TextView qhsp_btn videostart_btn videostop_btn:Button video remote_video:LinearLayout",
		"wskh_khlc_zsgl_fragment zsaz:Button tv_zsgl:TextView" + F,
		"wskh_khlc_fxpc_fragment fxpc_wj:LinearLayout tm_next_btn:Button",
		"wskh_khlc_zqzh_fragment htxy shagzh shjjzh szagzh szjjzh:CheckBox htxy_area:LinearLayout" + F,
		"wskh_khlc_mmsz_fragment zjmm_area:View et_jymm et_jymm_qr et_zjmm et_zjmm_qr:EditText cb_mmtb:CheckBox" + F,
		"wskh_khlc_cgzd_fragment cgyh cgyh_area:LinearLayout cgyh_more:TextView" + F,
		"wskh_khlc_hfwj_fragment hfwj_wj:LinearLayout" + F,
		"wskh_khlc_sqjg_fragment fhsy ckjd:Button",
		"wskh_khlc_pcjg_fragment fxpc:TextView cxcs:Button" + F,
		"wskh_khlc_yxcj_item pic:AsyImageView pic_text:TextView pic_btn:Button",
		"menu_item_layout title:TextView icon:ImageView",
		"wskh_khlc_fxpc_item tm:TextView da:RadioGroup",
		"wskh_khlc_cgyh_item yhmc:ImageView et_yhzh et_yhmm:EditText sfcgxy:CheckBox sfcgxytxt khts:TextView cgyh_btn:Button",
		"alertv2_layout tip_text:TextView btn_qr btn_qx:Button",
		"progressv1_layout progress_text:TextView progress_image:ImageView",
		"html_layout html_view:WebView",
		"szzs_mmsz_layout etmm qretmm:EditText btn_qr:Button",
		"szzs_mmsr_layout etmm:EditText btn_qr:Button",
	};

	/**
	 * Built once per test instance from the Robolectric application.
	 */
	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	/**
	 * Wrapping the application in AppTheme lets layouts that use theme attributes resolve them as
	 * they do in the app.
	 */
	private final LayoutInflater inflater = LayoutInflater.from(
			new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

	/**
	 * With a null root the inflated view has no parent; children still get their parents'
	 * LayoutParams, which the video checks rely on.
	 */
	private View inflate(int layout) {
		return inflater.inflate(layout, null);
	}

	@Test
	public void layoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
		// Every field of R.layout is tried; an id that resolves to no resource is skipped, and
		// each of the rest must inflate without throwing.
		for (Field f : R.layout.class.getFields()) {
			try {
				res.getResourceTypeName(f.getInt(null));
			} catch (Resources.NotFoundException e) {
				continue; // does not ship
			}
			inflate(f.getInt(null));
		}
		// Row format: the first word is the layout; ids pile up until a word carrying ":Class",
		// which applies to all ids since the last class. In "fxpc_wj:LinearLayout
		// tm_next_btn:Button", fxpc_wj is checked as LinearLayout and tm_next_btn as Button.
		for (String row : VIEWS) {
			String[] w = row.split(" ");
			View root = inflate(res.getIdentifier(w[0], "layout", PKG));
			for (int i = 1, from = 1; i < w.length; i++) {
				if (w[i].contains(":")) {
					// The class text is split off again here and given its package by pkg.
					Class<?> cls = Class.forName(pkg(w[i].split(":")[1]) + w[i].split(":")[1]);
					// The word is stripped to its bare id before the inner loop, because that loop
					// checks this word as well.
					w[i] = w[i].split(":")[0];
					for (; from <= i; from++) {
						// The ^ marker is removed only for the id lookup; the listener check below
						// still sees it.
						View v = root.findViewById(res.getIdentifier(w[from].replace("^", ""), "id", PKG));
						// isInstance is false for null, so a missing id also fails, with the
						// layout and id in the message.
						assertTrue(w[0] + "/" + w[from], cls.isInstance(v));
						// Ids marked ^ must already have a listener after inflation, as
						// android:onClick installs one.
						assertTrue(w[0] + "/" + w[from], !w[from].startsWith("^") || v.hasOnClickListeners());
					}
				}
			}
		}
	}

	/**
	 * DateEditText, DictEditText (via the D\w+EditText pattern) and AsyImageView come from the
	 * app's view package; View and WebView from their platform packages; any other name from
	 * android.widget.
	 */
	private static String pkg(String cls) {
		return cls.matches("D\\w+EditText|AsyImageView") ? "cn.com.selmelin.android.view."
				: cls.equals("View") ? "android.view." : cls.equals("WebView") ? "android.webkit." : "android.widget.";
	}

	@Test
	public void structuresTheCodeReliesOn() {
		// wskh_frame must lie somewhere inside scrollView, not necessarily as its direct child.
		inside(inflate(R.layout.wskh_khlc_activity), R.id.scrollView, R.id.wskh_frame);
		for (int layout : new int[] {R.layout.wskh_cgzd, R.layout.wskh_khlc_cgzd_fragment}) {
			View v = inflate(layout);
			// In both bank layouts cgyh_more's direct parent must be cgyh_area.
			assertEquals(v.findViewById(R.id.cgyh_area), v.findViewById(R.id.cgyh_more).getParent());
		}
		View spjz = inflate(R.layout.wskh_khlc_spjz_fragment);
		// FrameLayout params mean each video container's direct parent is a FrameLayout.
		assertTrue(spjz.findViewById(R.id.video).getLayoutParams() instanceof FrameLayout.LayoutParams);
		assertTrue(spjz.findViewById(R.id.remote_video).getLayoutParams() instanceof FrameLayout.LayoutParams);
		inside(inflate(R.layout.wskh_khlc_mmsz_fragment), R.id.zjmm_area, R.id.et_zjmm, R.id.et_zjmm_qr);
		inside(inflate(R.layout.wskh_khlc_cgyh_item), R.id.yhzh, R.id.et_yhzh, R.id.et_yhmm);
		inside(inflate(R.layout.wskh_khlc_jbxx_fragment), R.id.zssq_khxx, R.id.et_khxm, R.id.et_zjbh, R.id.et_zjdz, R.id.et_zjyxq,
				R.id.et_xl, R.id.et_yzbm, R.id.et_txdz, R.id.et_yyb, R.id.et_fwrysj, R.id.et_zy);
		// The bank select item must be exactly two ImageButtons.
		ViewGroup select = (ViewGroup) inflate(R.layout.cgyh_select_item);
		assertEquals(2, select.getChildCount());
		assertTrue(select.getChildAt(0) instanceof ImageButton && select.getChildAt(1) instanceof ImageButton);
		View glide = inflate(R.layout.welcome_glide);
		// One radio button per flipper page.
		assertEquals(((ViewGroup) glide.findViewById(R.id.viewflipper)).getChildCount(),
				((ViewGroup) glide.findViewById(R.id.radio_group)).getChildCount());
		// btn_ty starts invisible.
		assertEquals(View.INVISIBLE, glide.findViewById(R.id.btn_ty).getVisibility());
		// The answer group is empty in the layout; single answers inflate as RadioButton and
		// multiple ones as CheckBox.
		assertEquals(0, ((ViewGroup) inflate(R.layout.wskh_khlc_fxpc_item).findViewById(R.id.da)).getChildCount());
		assertTrue(inflate(R.layout.wskh_khlc_fxpc_da_item) instanceof RadioButton);
		assertTrue(inflate(R.layout.wskh_khlc_fxpc_da_item_mulit) instanceof CheckBox);
		assertTrue(inflate(R.layout.htxy_item) instanceof TextView);
		assertTrue(((ImageView) inflate(R.layout.progressv1_layout).findViewById(R.id.progress_image))
				.getDrawable() instanceof AnimationDrawable);
		// The eleven English step keys in their order; the display-name array must have the same
		// count.
		assertEquals("sjyz,yxcj,jbzl,spjz,zsgl,fxpc,zqzh,mmsz,cgzd,hfwj,sqjg",
				String.join(",", res.getStringArray(R.array.step_names_en)));
		assertEquals(11, res.getStringArray(R.array.step_names).length);
	}

	/**
	 * For each id, walks up the parent chain until it meets the outer view; reaching null means
	 * outer is not an ancestor. A missing id throws NullPointerException.
	 */
	private static void inside(View root, int outer, int... ids) {
		for (int id : ids) {
			ViewParent p = root.findViewById(id).getParent();
			while (p != null && p != root.findViewById(outer)) {
				p = p.getParent();
			}
			assertTrue(p != null);
		}
	}
}
