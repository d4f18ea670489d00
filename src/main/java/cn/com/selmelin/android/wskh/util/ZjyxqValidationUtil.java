/*
 * Checks that an ID-card expiry date entered in a form field is not already past. check returns a
 * pair: an error message, empty when accepted, and the field value. A required field left empty
 * gets a must-fill message instead.
 */
package cn.com.selmelin.android.wskh.util;

import android.text.TextUtils;
import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.view.DateEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZjyxqValidationUtil implements IValidation {

    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public String[] check(String key, Class<?> clz, View v, FieldProperty fp, String text, IValue iv) {
        String[] re = new String[]{"",""};
        String value = iv.getValueStr(v);
        if (TextUtils.isEmpty(value) && fp.required()) {
            return new String[]{text + "为必填项\n", value};
        } else {
            if (v instanceof DateEditText) {
                // fmt is static, so a pattern taken from a DateEditText stays in place for later
                // calls on other views, replacing yyyy-MM-dd.
                fmt.applyPattern(((DateEditText) v).getPattern());
            }
            try {
                re[0] = "";
                re[1] = value;
                Date d = fmt.parse(value);
                // Now cut to the pattern, so a date of today is still valid.
                Date now = fmt.parse(fmt.format(new Date()));
                // Only dates strictly before today fail. With the default pattern, yesterday's
                // date parses to an earlier midnight and is rejected.
                if (d.getTime() < now.getTime()) {
                    re[0] = "请使用在有效期内的本人身份证办理开户";
                    re[1] = value;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return re;
    }
}
