/*
 * Pairs one question's views with its metadata (id, type, description, default answer). qId starts
 * at -1 until set.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

public class TmEntity {
	/** 题目 */
	public TextView tvTm;
	/** 答案集 */
	public RadioGroup llDa;
	/** 题目区域 */
	public LinearLayout tmView;
	/** 该题目多选的选项 */
	public CompoundButton[] answerBcArr;
	
	public int qId = -1;
	public int jsfs;
	public int qtype;
	public String qdescribe;
	public String mrAnswer;
}
