/*
 * Drives DataTool's validation, entity building and view filling. form() builds a fresh view set
 * under the form's layout ids: plain EditTexts, a DateEditText and three DictEditTexts, two with
 * DictEditTextTest's adapter. One test enters bad values and checks the joined notes. The other
 * builds an entity from a valid form and writes it into an empty one.
 */
package cn.com.selmelin.android.tools.dataprocess;

import static cn.com.selmelin.android.view.DictEditTextTest.await;
import static cn.com.selmelin.android.view.DictEditTextTest.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.view.DateEditText;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.view.DictEditTextTest;
import cn.com.selmelin.android.wskh.module.khlc.om.ZssqKhxx;
import cn.com.selmelin.android.zhwskh.R;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DataTool over the basic-data form ZssqKhxx, with its views built in code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class DataToolTest {
	/**
	 * Gives the views a context; rebuilt before every test.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private LinearLayout form() {
		LinearLayout root = new LinearLayout(activity);
		for (int id : new int[]{R.id.et_khxm, R.id.et_zjbh, R.id.et_zjdz, R.id.et_txdz, R.id.et_yzbm, R.id.et_fwrysj}) {
			add(root, new EditText(activity), id);
		}
		add(root, new DateEditText(activity), R.id.et_zjyxq);
		// et_yyb has no data adapter, and the tests set its text directly.
		add(root, new DictEditText(activity), R.id.et_yyb);
		for (int id : new int[]{R.id.et_xl, R.id.et_zy}) {
			add(root, new DictEditText(activity), id).setDataAdapter(new DictEditTextTest.Adapter(activity));
		}
		return root;
	}

	/**
	 * Returns the view with its own type so setDataAdapter can be chained on the dictionary
	 * fields.
	 */
	private static <T extends TextView> T add(LinearLayout root, T v, int id) {
		v.setId(id);
		root.addView(v);
		return v;
	}

	private static void set(LinearLayout root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void setCode(LinearLayout root, int id, String code) throws Exception {
		final DictEditText et = (DictEditText) root.findViewById(id);
		et.setCode(code);
		// The text may not be there right after setCode, so this waits until some text appears.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return et.getText().length() > 0;
			}
		});
	}

	@Test
	public void rulesGiveOneNotePerFailingField() throws Exception {
		// The ID number set next has 18 characters with the birth year set to the current year
		// minus 10, so the holder is under eighteen.
		LinearLayout f = form();
		set(f, R.id.et_zjbh, "110105" + (Calendar.getInstance().get(Calendar.YEAR) - 10) + "01010012");
		set(f, R.id.et_zjdz, "北京市朝阳区建国路88号");
		set(f, R.id.et_zjyxq, "2000-01-01");
		set(f, R.id.et_yzbm, "12345");
		set(f, R.id.et_txdz, "北京市朝阳区建国路88号");
		set(f, R.id.et_yyb, "总部");
		set(f, R.id.et_fwrysj, "123");
		setCode(f, R.id.et_xl, "2");
		setCode(f, R.id.et_zy, "1");
		// With the third argument true, failing views also get an error set, as checked for the
		// name field below.
		ValidationResult vr = DataTool.validation(ZssqKhxx.class, f, true);
		assertEquals(false, vr.success);
		// Missing name, under-age ID, out-of-date validity, a five-digit postal code and a
		// three-digit phone give one note each, joined with newlines.
		assertEquals("姓名为必填项\n未满十八周岁的中国公民不允许开立证券账户\n请使用在有效期内的本人身份证办理开户\n邮政编码不合法\n手机格式不合法", vr.note);
		assertNotNull(((EditText) f.findViewById(R.id.et_khxm)).getError());
	}

	@Test
	public void entityFromValidatedFormAndBackIntoViews() throws Exception {
		LinearLayout f = form();
		set(f, R.id.et_khxm, "张三");
		set(f, R.id.et_zjbh, "11010519491231002X");
		set(f, R.id.et_zjdz, "北京市朝阳区建国路88号");
		set(f, R.id.et_zjyxq, "长期");
		set(f, R.id.et_yzbm, "100020");
		set(f, R.id.et_txdz, "北京市海淀区中关村大街1号");
		set(f, R.id.et_yyb, "总部");
		setCode(f, R.id.et_xl, "2");
		setCode(f, R.id.et_zy, "3");
		ValidationResult vr = DataTool.validation(ZssqKhxx.class, f, true);
		assertTrue(vr.note, vr.success);
		// getEntity builds the ZssqKhxx from the form together with the validation result.
		ZssqKhxx e = (ZssqKhxx) DataTool.getEntity(ZssqKhxx.class, f, vr);
		// ZJLB has no view in the form and still comes out as 0.
		assertEquals("张三|11010519491231002X|长期|2|3|100020|北京市海淀区中关村大街1号|0",
				e.KHXM + "|" + e.ZJBH + "|" + e.ZJYXQ + "|" + e.XL + "|" + e.ZYDM + "|" + e.YZBM + "|" + e.DZ + "|" + e.ZJLB);

		final LinearLayout g = form();
		// Writes the entity back into a fresh form.
		DataTool.setView(e, ZssqKhxx.class, g);
		// Dictionary fields show a name rather than the code, and the test waits on et_zy before
		// reading et_xl.
		awaitText((TextView) g.findViewById(R.id.et_zy), "丙");
		assertEquals("乙", ((TextView) g.findViewById(R.id.et_xl)).getText().toString());
		assertEquals("长期", ((TextView) g.findViewById(R.id.et_zjyxq)).getText().toString());
		assertEquals("100020", ((TextView) g.findViewById(R.id.et_yzbm)).getText().toString());
	}
}
