package cn.com.selmelin.android.tools.dataprocess.lang;

/**
 * 日期验证规则
 * 
 *
 */
public enum DateValidateRule {
	/**
	 * 大于当前时间
	 */
	GT_NOW,
	/**
	 * 小于当前时间
	 */
	LT_NOW,
	/**
	 * 无规则
	 */
	NO_VALIDATE
}
