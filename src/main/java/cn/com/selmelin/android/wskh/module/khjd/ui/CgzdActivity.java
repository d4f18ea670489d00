/*
 * Lets the user pick a new custody bank and submit it. onCreate reads identifiers from the intent
 * and runs loadCgzdStep. The returned bank list reaches editView, which draws the banks two per
 * row into llCgyhArea, folds away the extra rows and prefills from cgyhJson. A tap on a bank,
 * after an optional KHTS notice, goes to setCgyh, which puts that bank into llCgyh. The
 * re-designate button validates the choice and runs saveCgzd on a new thread with the intent
 * values.
 */
package cn.com.selmelin.android.wskh.module.khjd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.module.khjd.process.WskhKhjdThread;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgzdActivity extends BaseV4Activity {
	/**
	 * These fields stay null when the intent has no extras, and they are passed unchanged to
	 * saveCgzd.
	 */
	String DN = null;
	String SN = null;
	String bdid = null;
	String gtkhh = null;
	String zjzh = null;
	String sj = null;
	JSONObject cgyhJson = null;

	@InjectView(R.id.cgyh)
	LinearLayout llCgyh;

	@InjectView(R.id.cxzd_btn)
	Button btnCxzd;

	@InjectView(R.id.cgyh_more)
	TextView tvCgyhMore;// 查询其他银行按钮

	@InjectView(R.id.cgyh_area)
	LinearLayout llCgyhArea;// 存管银行区域

	AndroidSecurity cfa;

	List<Cgyh> cgyhs; // 所有存管银行

	/**
	 * Used as a child index of llCgyhArea, not a row count. editView places three rows (six banks)
	 * and then tvCgyhMore before index 4, so the children from index 4 onward are the ones folded
	 * away.
	 */
	int showLine = 4;// 默认显示的行数

	// 查询其他银行
	private View.OnClickListener cgyhQtyhListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With four or fewer children there is nothing to fold, so the toggle is hidden; five
			// banks, for example, give three rows plus the toggle, exactly four children.
			if (llCgyhArea.getChildCount() > showLine) {
				if (tvCgyhMore.getText().toString()
						.equals(getString(R.string.txt_qtyh))) {// 点击其他银行
					int count = llCgyhArea.getChildCount();
					for (int i = showLine; i < count; i++) {
						llCgyhArea.getChildAt(i).setVisibility(View.VISIBLE);
					}
					tvCgyhMore.setText(getString(R.string.txt_sqqtyh));
				} else {// 点击收起其他银行
					int count = llCgyhArea.getChildCount();
					for (int i = showLine; i < count; i++) {
						llCgyhArea.getChildAt(i).setVisibility(View.GONE);
					}
					tvCgyhMore.setText(getString(R.string.txt_qtyh));
				}
			} else {
				tvCgyhMore.setVisibility(View.GONE);
			}
		}
	};
	// 存管银行点击事件
	private View.OnClickListener cgyhClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A bank with a KHTS notice is selected only from the dialog's confirm button; a bank
			// without one is selected at once.
			String khts = ((Cgyh) v.getTag()).KHTS;
			if (TextUtils.isEmpty(khts)) {
				setCgyh(v);
			} else {
				AlertDialogv2.Builder builder = new AlertDialogv2.Builder(
						CgzdActivity.this);
				builder.setMessage(khts)
						.setPositiveButton(R.string.txt_zzkhsq_s,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setCgyh(v);
									}
								}).create().show();
			}
		}
	};

	// 重新指定
	private View.OnClickListener cxzdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ValidationResult vr = new ValidationResult();
			// An empty selection both shows a tip and fails the result; with no children the loop
			// below does nothing.
			if (llCgyh.getChildCount() == 0) {
				vr.merge(new ValidationResult(false,
						getString(R.string.txt_cgyh_tip)));
			}
			if (!vr.success) {
				MsgBuilder.sendMsg(CgzdActivity.this, MsgBuilder.SHOW_TIP, vr.note);
			}
			int len = llCgyh.getChildCount();
			// 校验验证信息是否成功
			for (int i = 0; i < len; i++) {
				Cgyh cgyh = (Cgyh) llCgyh.getChildAt(i).getTag();
				// Failures from checkCgyh are merged into vr and block the save, but this method
				// sends no tip for them.
				vr.merge(WskhCgyhData.checkCgyh(CgzdActivity.this, cgyh));
			}
			if (vr.success) {
				WskhKhjdThread t = new WskhKhjdThread(CgzdActivity.this);
				t.setCancelable(false);
				t.setShowProgress(true);
				// The arguments after the name must keep the order of saveCgzd's parameters.
				t.execute("saveCgzd", bdid, llCgyh, cfa, SN, DN, gtkhh, zjzh,
						sj);
			}
		}
	};

	private OnEditViewListener<JSONObject> editView = new OnEditViewListener<JSONObject>() {
		@Override
		public void editView(InterruptThread thread, JSONObject data) {
			JSONArray cgyhArr = data.optJSONArray("cgyhArr");
			String dhyhParams = data.optString("dhyhParams");
			llCgyhArea.removeAllViews();
			// Gson fills only the Cgyh fields marked with Expose; the area, toggle and DHYH values
			// are set by hand below.
			cgyhs = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create()
					.fromJson(cgyhArr.toString(), Cgyh._type);
			/******** 画存管银行区域 ********/
			for (int i = 0; i < cgyhs.size(); i = i + 2) {
				LinearLayout lineLayout = (LinearLayout) LayoutInflater.from(
						CgzdActivity.this).inflate(R.layout.cgyh_select_item,
						null);
				Cgyh cgyh1 = cgyhs.get(i);
				cgyh1.llCgyhArea = llCgyhArea;
				cgyh1.tvCgyhMore = tvCgyhMore;
				// A substring match: DHYH is set when the bank's YHDM occurs anywhere in
				// dhyhParams.
				if (dhyhParams.indexOf(cgyh1.YHDM) >= 0) {
					cgyh1.DHYH = true;
				}
				lineLayout.getChildAt(0).setTag(cgyh1);
				lineLayout.getChildAt(0).setOnClickListener(cgyhClickListener);// 左银行
				// The icon is looked up by name, icon_ plus the lowercased code. An id of 0 means
				// there is no such drawable, and the layout's default image stays.
				int id = getResources().getIdentifier(
						"icon_" + cgyh1.getCode().toLowerCase(), "drawable",
						CgzdActivity.this.getPackageName());
				if (id != 0) {
					((ImageButton) lineLayout.getChildAt(0)).setImageResource(id);
				}
				// 本行还有第二个银行
				if (i < cgyhs.size() - 1) {
					Cgyh cgyh2 = cgyhs.get(i + 1);
					cgyh2.llCgyhArea = llCgyhArea;
					cgyh2.tvCgyhMore = tvCgyhMore;
					if (dhyhParams.indexOf(cgyh2.YHDM) >= 0) {
						cgyh2.DHYH = true;
					}
					lineLayout.getChildAt(1).setTag(cgyh2);
					lineLayout.getChildAt(1).setOnClickListener(cgyhClickListener);// 右银行
					int id2 = getResources().getIdentifier(
							"icon_" + cgyh2.getCode().toLowerCase(),
							"drawable", CgzdActivity.this.getPackageName());
					if (id2 != 0) {
						((ImageButton) lineLayout.getChildAt(1))
								.setImageResource(id2);
					}
					// 最后一行是单数的时候
				} else {
					// With an odd bank count, the last row's right slot is made INVISIBLE rather
					// than GONE, so it still takes up its space in the row.
					lineLayout.getChildAt(1).setVisibility(View.INVISIBLE);
				}
				llCgyhArea.addView(lineLayout, llCgyhArea.getChildCount());
				// i counts banks, so the toggle goes right after the row holding banks 4 and 5,
				// the third row; with four or fewer banks it is not added here.
				if (i == showLine) {
					// 插入其他银行按钮
					llCgyhArea.addView(tvCgyhMore, llCgyhArea.getChildCount());
				}
			}
			// Setting the collapse label and then calling the listener directly makes it take its
			// collapse branch. The area therefore starts folded, showing the other-banks label.
			// Passing a null view is fine because the listener never reads it.
			tvCgyhMore.setText(getString(R.string.txt_sqqtyh));
			tvCgyhMore.setOnClickListener(cgyhQtyhListener);
			cgyhQtyhListener.onClick(null);

			if (cgyhJson != null) {
				// 填写存管银行
				WskhCgyhData.setData(cgyhJson, cgyhs, CgzdActivity.this,
						llCgyh);
			}
		}
	};

	/* ========================= Start for UI ========================= */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wskh_cgzd);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			DN = data.getString("DN");
			SN = data.getString("SN");
			bdid = data.getString("bdid");
			gtkhh = data.getString("gtkhh");
			zjzh = data.getString("zjzh");
			sj = data.getString("sj");
			try {
				// A missing extra becomes an empty string, which JSONObject rejects with a
				// JSONException. cgyhJson then stays null, and editView skips the prefill.
				cgyhJson = new JSONObject(data.getString("cgyhJson", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cfa = AndroidSecurity.getInstance(this);

		WskhKhjdThread t = new WskhKhjdThread(CgzdActivity.this);
		t.setCancelable(false);
		t.setShowProgress(true);
		t.execute("loadCgzdStep", editView);

		btnCxzd.setOnClickListener(cxzdClickListener);
	}

	/**
	 * Clears llCgyh first, so a new tap replaces the previous choice instead of adding to it, then
	 * marks only the tapped view as selected.
	 */
	private void setCgyh(View v) {
		// 清理选中银行区域
		llCgyh.removeAllViews();
		// 银行区域全部设为未选中
		for (int i = 0; i < llCgyhArea.getChildCount(); i++) {
			// The TextView child is tvCgyhMore, not a row, so it has no slots to reset.
			if (llCgyhArea.getChildAt(i) instanceof TextView) {
				continue;
			}
			// Each slot may be a plain button, a RelativeLayout wrapping one, or a LinearLayout
			// holding two. All of these shapes are handled, so every bank button gets the
			// unselected background back.
			if (((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(0) instanceof RelativeLayout) {
				RelativeLayout line = (RelativeLayout) ((LinearLayout) llCgyhArea
						.getChildAt(i)).getChildAt(0);
				line.getChildAt(0).setBackgroundResource(R.drawable.btn_cor_bg);
			} else {
				((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(0)
						.setBackgroundResource(R.drawable.btn_cor_bg);
			}

			if (((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(1) instanceof LinearLayout) {
				LinearLayout line = (LinearLayout) ((LinearLayout) llCgyhArea
						.getChildAt(i)).getChildAt(1);
				line.getChildAt(0).setBackgroundResource(R.drawable.btn_cor_bg);
				line.getChildAt(1).setBackgroundResource(R.drawable.btn_cor_bg);
			} else {
				((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(1)
						.setBackgroundResource(R.drawable.btn_cor_bg);
			}

		}
		v.setBackgroundResource(R.drawable.red_cor_bg);

		WskhCgyhData.addCgyhView(this, (Cgyh) v.getTag(), llCgyh);

		// 隐藏其他银行图标
		int count = llCgyhArea.getChildCount();
		// Choosing a bank folds the extra rows again and resets the label to the other-banks text,
		// which keeps the toggle in step with the visible rows.
		for (int i = showLine; i < count; i++) {
			llCgyhArea.getChildAt(i).setVisibility(View.GONE);
		}
		tvCgyhMore.setText(getString(R.string.txt_qtyh));
		// Scrolls to the selection area so the chosen bank is in view.
		findViewById(R.id.scrollView).scrollTo(0, llCgyh.getTop());
	}

	/* ========================= End for UI ========================= */

	@Override
	protected ProgressDialog constructProgressDialog() {
		return new ProgressDailogv1(this);
	}

	@Override
	protected AlertDialog constructAlertDialog() {
		return new AlertDialogv1(this);
	}
}
