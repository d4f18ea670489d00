/*
 * Form model whose @FieldProperty annotations tie each string field to an input view by id. Code
 * fields such as MZDM, ZYDM, YYB and XL carry no mapping and sit beside the mapped display-name
 * fields (MZDMMC, ZYDMMC, YYBMC, XLMC). Only the names are bound to views; the codes must be set
 * by other code. The YJLLR_ fields map to a separate group of inputs.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.zhwskh.R;

public class KhData {
	
	@FieldProperty(mapToViewId = R.id.et_xm)
	public String KHXM;
	@FieldProperty(mapToViewId = R.id.et_sjh)
	public String SJ;
	@FieldProperty(mapToViewId = R.id.et_zjbh)
	public String ZJBH;
	@FieldProperty(mapToViewId = R.id.et_zjyxq)
	public String ZJYXQ;
	@FieldProperty(mapToViewId = R.id.et_zjdz)
	public String ZJDZ;

	public String MZDM; // 民族代码
	@FieldProperty(mapToViewId = R.id.et_mz)
	public String MZDMMC;
	
	public String ZYDM;// 职业代码
	@FieldProperty(mapToViewId = R.id.et_zy)
	public String ZYDMMC;
	
	/**
	 * Holds the branch code; only its name YYBMC is bound to a view.
	 */
	public String YYB;
	@FieldProperty(mapToViewId = R.id.et_khyyb)
	public String YYBMC;
	
	@FieldProperty(mapToViewId = R.id.et_xl)
	public String XLMC;
	/**
	 * Code counterpart of XLMC, not bound to any view.
	 */
	public String XL;
	@FieldProperty(mapToViewId = R.id.et_txdz)
	public String DZ;
	
	@FieldProperty(mapToViewId = R.id.et_yzbm)
	public String YZBM;
	
	@FieldProperty(mapToViewId = R.id.et_yjllr_xm)
	public String YJLLR_XM;
	@FieldProperty(mapToViewId = R.id.et_yjllr_sjh)
	public String YJLLR_SJ;
	@FieldProperty(mapToViewId = R.id.et_yjllr_gxsm)
	public String YJLLR_GXSM;
	
}
