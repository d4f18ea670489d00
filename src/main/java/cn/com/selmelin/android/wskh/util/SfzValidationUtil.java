/*
 * Checks an ID-card number entered in a form field and rejects holders under eighteen. check
 * returns a pair: an error message, empty when accepted, and the field value. A required field
 * left empty gets a must-fill message instead.
 */
package cn.com.selmelin.android.wskh.util;

import android.text.TextUtils;
import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.util.CheckIdCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SfzValidationUtil implements IValidation {
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    @Override
    public String[] check(String key, Class<?> clz, View v, FieldProperty fp, String text, IValue iv) {
        String[] re = new String[]{"",""};
        String value = iv.getValueStr(v);
        // An empty value fails here only when the field is required; an empty optional value goes
        // on to the birthday check below.
        if (TextUtils.isEmpty(value) && fp.required()) {
            return new String[]{text + "为必填项\n", value};
        } else {
            try {
                re[0] = "";
                re[1] = value;
                String bir = CheckIdCard.getBirthday(value, value.length());
                Date d = fmt.parse(bir);
                // 出生日期晚于十八年前的今天即未成年
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -18);
                // Calendar keeps the current time of day, so someone whose eighteenth birthday is
                // today passes: the parsed midnight birth time is earlier than the cutoff.
                if (c.getTimeInMillis() < d.getTime()) {
                    re[0] = "未满十八周岁的中国公民不允许开立证券账户";
                    re[1] = value;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return re;
    }
}
