/*
 * Form model checked through its annotations. @FieldProperty binds a field to a view, marks it
 * required, and can add a validation class or a regex with a failure tip. @TipProperty names the
 * string resource used as the field's label. ZJLB and GJ have defaults ("0" and "156") and no
 * view. MZDM, CSRQ, XB and ZJFZJG are neither bound nor validated by annotation. Both YYB and
 * YYBMC map to the same et_yyb view, but only YYBMC has a label resource.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.tools.dataprocess.annotation.TipProperty;
import cn.com.selmelin.android.tools.dataprocess.util.DictValueUtil;
import cn.com.selmelin.android.wskh.util.SfzValidationUtil;
import cn.com.selmelin.android.wskh.util.ZjyxqValidationUtil;
import cn.com.selmelin.android.zhwskh.R;

public class ZssqKhxx {
	
	/** 开户姓名 */
	@FieldProperty(mapToViewId = R.id.et_khxm, required = true)
	@TipProperty(fieldCNId = R.string.txt_xm)
	public String KHXM;

	/** 证件编号 */
	@FieldProperty(mapToViewId = R.id.et_zjbh, required = true, validationClass = SfzValidationUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zjbh)
	public String ZJBH;
	
	/** 证件类别 */
	public String ZJLB = "0";
	
	/** 国籍 */
	public String GJ = "156";

	/** 证件地址 */
	@FieldProperty(mapToViewId = R.id.et_zjdz, required = true)
	@TipProperty(fieldCNId = R.string.txt_zjdz)
	public String ZJDZ;
	
	/** 证件有效期 */
	@FieldProperty(mapToViewId = R.id.et_zjyxq, required = true, validationClass = ZjyxqValidationUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zjyxq)
	public String ZJYXQ;

	/** 证件发证机关 */
	public String ZJFZJG;

	/** 学历 */
	@FieldProperty(mapToViewId = R.id.et_xl, required = true,
			valueConstructClass = DictValueUtil.class)
	@TipProperty(fieldCNId = R.string.txt_xl_tip)
	public String XL;
	/**
	 * Plain fields with no annotation, so the annotation-driven binding and validation skip them.
	 */
	public String MZDM;
	public String CSRQ;
	public String XB;
	
	/** 邮政编码 */
	@FieldProperty(dataExpression = "^\\d{6}$", dataExpressionTip = "邮政编码不合法", mapToViewId = R.id.et_yzbm, required = true)
	@TipProperty(fieldCNId = R.string.txt_yzbm)
	public String YZBM;
	
	/** 通讯地址 */
	@FieldProperty(mapToViewId = R.id.et_txdz, required = true)
	@TipProperty(fieldCNId = R.string.txt_txdz)
	public String DZ;

	/** 开户营业部 */
	@FieldProperty(mapToViewId = R.id.et_yyb, required = true)
	public String YYB;
	
	/** 开户营业部 */
	@FieldProperty(mapToViewId = R.id.et_yyb, required = true)
	@TipProperty(fieldCNId = R.string.txt_yyb)
	public String YYBMC; 
	
	/** 手机号码 */
	@FieldProperty(dataExpression = "(^[1][3,5,8][0-9]{9}$)|(^[1][4][7][0-9]{8}$)", 
			dataExpressionTip = "手机格式不合法", mapToViewId = R.id.et_fwrysj, required = false)
	@TipProperty(fieldCNId = R.string.txt_fwrysj)
	public String FWRYSJ;
	
	/** 职业代码 */
	@FieldProperty(mapToViewId = R.id.et_zy, required = true,
			valueConstructClass = DictValueUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zy_tip)
	public String ZYDM;
}
