package cn.com.selmelin.android.tools.dataprocess.lang;

/**
 * 数据类型
 *
 */
public enum DataType {
	/**
	 * 普通文本
	 */
	TEXT,
	/**
	 * 日期
	 */
	DATE,
	/**
	 * 日期加时间
	 */
	DATETIME,
	/**
	 * 时间
	 */
	TIME,
	/**
	 * 数字
	 */
	NUMBER,
	/**
	 * 浮点数
	 */
	FLOATNUMBER
}
