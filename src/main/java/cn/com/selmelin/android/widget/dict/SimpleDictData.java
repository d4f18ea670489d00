/*
 * Immutable dictionary entry that keeps its code, display text and spelling exactly as given and
 * returns them through the DictData getters.
 */
package cn.com.selmelin.android.widget.dict;

/**
 * 简单字典数据
 */
public class SimpleDictData extends DictData {
	private static final long serialVersionUID = 1L;

	private String code;
	private String detail;
	private String spell;

	public SimpleDictData(String code, String detail, String spell) {
		this.code = code;
		this.detail = detail;
		this.spell = spell;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public String getSpell() {
		return spell;
	}
}
