/*
 * Carries a check outcome: a success flag, a failure note, and a string map of the checked entity.
 */
package cn.com.selmelin.android.tools.dataprocess.lang;

import android.text.TextUtils;

import java.util.Map;

/**
 * 校验结果。
 * 与ValidationFilter合用校验数据。
 *
 */
public class ValidationResult {
	/**
	 * 成功
	 */
	public boolean success = true;
	/**
	 * 异常说明
	 */
	public String note;

	public ValidationResult(boolean success,String note){
		this.success = success;
		this.note = note;
	}
	public ValidationResult(){

	}

	/**
	 * 数据实体
	 */
	public Map<String,String> entity;

	/**
	 * Only a failed result changes anything: success turns false, and its note is joined on a new
	 * line, or replaces this note if it is empty.
	 */
	public void merge(ValidationResult result) {
		if(!result.success){
			this.success = this.success && result.success;
			if(TextUtils.isEmpty(note)){
				this.note = result.note;
			}else{
				this.note = note+"\n"+result.note;
			}
		}
	}
}
