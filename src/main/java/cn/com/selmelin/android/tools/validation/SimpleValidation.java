/*
 * Validates text input against a list of SimpleValidationType checks or a caller-supplied
 * SimpleValidationMethod, and collects the outcome in a ValidationResult. The view overloads read
 * the view's text (or the DictEditText code) and delegate to the string overloads. They then
 * either show the note as an error on the view or clear its error. The string overload runs each
 * requested check in order against one shared result. Every check can only clear success and
 * append a newline-separated message, so a later check never undoes an earlier failure, and empty
 * text passes every check except REQUIRED.
 */
package cn.com.selmelin.android.tools.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.dataprocess.lang.ExpressionCollections;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.util.CheckIdCard;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.view.PhoneView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleValidation {
    /**
     * Shared formatter for today's date, used by gtNowDate; its output is compared as a string, so
     * input text must use the same digit layout.
     */
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd");

    /**
     * These convenience overloads pass false for isSetError, so they only compute the result and
     * clear any error already shown on the view.
     */
    public static ValidationResult validation(EditText textView, String tipName, SimpleValidationType... validationTypes) {
        return SimpleValidation.validation(textView, false, tipName, validationTypes);
    }

    public static ValidationResult validation(DictEditText textView, String tipName, SimpleValidationType... validationTypes) {
        return SimpleValidation.validation(textView, false, tipName, validationTypes);
    }

    public static ValidationResult validation(PhoneView textView, String tipName, SimpleValidationType... validationTypes) {
        return SimpleValidation.validation(textView, false, tipName, validationTypes);
    }

    public static ValidationResult validation(EditText textView1, EditText textView2, String tipName, SimpleValidationType... validationTypes) {
        return SimpleValidation.validation(textView1, textView2, false, tipName, validationTypes);
    }

    /**
     * Validates the EditText's current text. On failure with isSetError, it shows the note on the
     * view and moves focus there only if the view is visible. In every other case, including
     * success or isSetError false, the view's error is cleared.
     */
    public static ValidationResult validation(EditText textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = SimpleValidation.validation(textView.getText().toString(), tipName, validationTypes);
        if (isSetError && !v.success) {
            ErrorTipUtil.setError(textView, v.note);
            if (textView.getVisibility() == View.VISIBLE) {
                textView.requestFocus();
            }
        } else {
            textView.setError(null);
        }
        return v;
    }

    /**
     * Same as the EditText version, but it validates the code from getCode() rather than the
     * displayed text.
     */
    public static ValidationResult validation(DictEditText textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = SimpleValidation.validation(textView.getCode(), tipName, validationTypes);
        if (isSetError && !v.success) {
            ErrorTipUtil.setError(textView, v.note);
            if (textView.getVisibility() == View.VISIBLE) {
                textView.requestFocus();
            }
        } else {
            textView.setError(null);
        }
        return v;
    }

    /**
     * Unlike the other view overloads, this one shows the error without requesting focus.
     */
    public static ValidationResult validation(PhoneView textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = SimpleValidation.validation(textView.getText(), tipName, validationTypes);
        if (isSetError && !v.success) {
            ErrorTipUtil.setError(textView, v.note);
        } else {
            textView.setError(null);
        }
        return v;
    }

    /**
     * Both views' texts go to the two-string overload; any error is shown on the first view, which
     * also gets focus whether or not it is visible.
     */
    public static ValidationResult validation(EditText textView1, EditText textView2, Boolean isSetError, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = SimpleValidation.validation(textView1.getText().toString(), textView2.getText().toString(), tipName, validationTypes);
        if (isSetError && !v.success) {
            ErrorTipUtil.setError(textView1, v.note);
            textView1.requestFocus();
        } else {
            textView1.setError(null);
        }
        return v;
    }

    /**
     * Runs each requested type in array order against one result. Null entries are skipped, and an
     * empty array returns a result with an empty note. LTNOWDATE and EQUALS have no case here, so
     * they run no check.
     */
    public static ValidationResult validation(String text, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = new ValidationResult();
        // Starting from an empty note lets each check decide whether to put a newline before its
        // message.
        v.note = "";
        for (int i = 0; i < validationTypes.length; i++) {
            if (validationTypes[i] == null) {
                continue;
            }
            switch (validationTypes[i]) {
                case REQUIRED: {
                    isEmpty(text, tipName, v);
                    break;
                }
                case ADDRESS: {
                    isArea(text, tipName, v);
                    break;
                }
                case GTNOWDATE: {
                    gtNowDate(text, tipName, v);
                    break;
                }
                case MOBILE: {
                    isMobile(text, tipName, v);
                    break;
                }
                case PHONE: {
                    isPhone(text, tipName, v);
                    break;
                }
                case EMAIL: {
                    isEmail(text, tipName, v);
                    break;
                }
                case SFZH: {
                    isSfzh(text, tipName, v);
                    break;
                }
                default: {
                    //不做任何验证
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Handles EQUALS by comparing text1 with text2; every other type is validated on text1 alone
     * and its result folded in through merge.
     */
    public static ValidationResult validation(String text1, String text2, String tipName, SimpleValidationType... validationTypes) {
        ValidationResult v = new ValidationResult();
        for (int i = 0; i < validationTypes.length; i++) {
            if (validationTypes[i] == null) {
                continue;
            }
            switch (validationTypes[i]) {
                case EQUALS: {
                    isEquals(text1, text2, tipName, v);
                    break;
                }
                default: {
                    // Each non-EQUALS entry runs once on text1.
                    v.merge(SimpleValidation.validation(text1, tipName, validationTypes[i]));
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Identity-number check. Empty text is skipped; otherwise any non-empty string returned by
     * CheckIdCard.chekIdCard is used verbatim as the error message, without tipName.
     */
    private static void isSfzh(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else {
            String result = CheckIdCard.chekIdCard(text);
            if (result.equals("")) {
                // A valid number leaves success as it was, like the other checks.
                v.success = v.success;
            } else {
                v.success = false;

                if (!TextUtils.isEmpty(v.note)) {
                    v.note = v.note + "\n" + result;
                } else {
                    v.note = result;
                }
            }
        }
    }

    /**
     * Matches the whole text against ExpressionCollections.EMAIL; on a mismatch it appends tipName
     * plus the invalid suffix.
     */
    private static void isEmail(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else {
            Pattern p = Pattern.compile(ExpressionCollections.EMAIL);
            Matcher m = p.matcher(text);
            if (!m.matches()) {
                // This always yields false; the same pattern in every check keeps a failure from
                // ever turning back into success.
                v.success = v.success && false;
                if (!TextUtils.isEmpty(v.note)) {
                    v.note += ("\n" + tipName + "不合法");
                } else {
                    v.note = tipName + "不合法";
                }
            } else {
                v.success = v.success;
            }
        }
    }


    /**
     * Mobile-number check; empty text passes, so the field stays optional unless REQUIRED is also
     * given.
     */
    private static void isMobile(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else {
            // Accepts 11 digits starting with 13, 15 or 18, or 147 or 177 followed by 8 digits.
            Pattern p = Pattern.compile("(^[1][358][0-9]{9}$)|(^[1][4][7][0-9]{8}$)|(^[1][7][7][0-9]{8}$)");
            Matcher m = p.matcher(text);
            if (!m.matches()) {
                v.success = v.success && false;
                if (!TextUtils.isEmpty(v.note)) {
                    v.note += ("\n" + tipName + "不合法");
                } else {
                    v.note = tipName + "不合法";
                }
            } else {
                v.success = v.success;
            }
        }
    }

    private static void isPhone(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else {
            // The pattern allows an optional 3-4 digit area code with a hyphen, a 7 or 8 digit
            // number, and an optional hyphen with a 3-4 digit extension. For example, 4 digits, a
            // hyphen and 8 digits match, while 6 bare digits fail.
            Pattern p = Pattern.compile("^(\\d{3,4}-)?\\d{7,8}(-\\d{3,4})?$");// 固定电话验证
            Matcher m = p.matcher(text);
            if (!m.matches()) {
                v.success = v.success && false;
                if (!TextUtils.isEmpty(v.note)) {
                    v.note += ("\n" + tipName + "不合法");
                } else {
                    v.note = tipName + "不合法";
                }
            } else {
                v.success = v.success;
            }
        }
    }

    /**
     * Fails when the text sorts before today's formatted date. The comparison runs character by
     * character on the strings, so text equal to today passes.
     */
    private static void gtNowDate(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else if (text.compareTo(fmt.format(new Date())) < 0) {
            v.success = v.success && false;
            if (!TextUtils.isEmpty(v.note)) {
                v.note += ("\n" + tipName + "已过期");
            } else {
                v.note = tipName + "已过期";
            }
        } else {
            v.success = v.success;
        }
    }


    /**
     * Custom-rule overloads: the caller's SimpleValidationMethod writes into the result, then the
     * error is shown or cleared as in the type-based overloads.
     */
    public static ValidationResult validation(EditText textView,
                                              SimpleValidationMethod method) {
        return validation(textView, false, method);
    }

    public static ValidationResult validation(EditText textView, boolean isSetError, SimpleValidationMethod method) {
        return validation(textView, isSetError, new ValidationResult(), method);
    }

    /**
     * Passing an existing result as mergerResult lets several methods accumulate into one outcome;
     * that same object is changed and returned.
     */
    public static ValidationResult validation(EditText textView, boolean isSetError, ValidationResult mergerResult, SimpleValidationMethod method) {
        ValidationResult v = mergerResult;
        method.validation(textView, textView.getText().toString(), v);
        if (isSetError && !v.success) {
            ErrorTipUtil.setError(textView, v.note);
        } else {
            textView.setError(null);
        }
        return v;
    }

    /**
     * REQUIRED check. The message is tipName followed by the txt_bt string resource, read through
     * InjectApplication's application, so that application must be available.
     */
    private static void isEmpty(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success && false;
            if (!TextUtils.isEmpty(v.note)) {
                v.note += ("\n" + tipName + InjectApplication.getApplication().getResources().getString(R.string.txt_bt));
            } else {
                v.note = tipName + InjectApplication.getApplication().getResources().getString(R.string.txt_bt);
            }
        } else {
            v.success = v.success;
        }
    }

    /**
     * Address check: fails when none of 省, 区, 市 or 县 appears, or when the weighted length is under
     * 16.
     */
    private static void isArea(String text, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text)) {
            v.success = v.success;
        } else if ((text.indexOf("省") == -1 && text.indexOf("区") == -1 && text.indexOf("市") == -1 && text.indexOf("县") == -1)
                || (text.replaceAll("[^\\x00-\\xff]", "%%").length()) < 16) {
            v.success = v.success && false;
            if (!TextUtils.isEmpty(v.note)) {
                v.note += ("\n" + tipName + "不少于8个汉字，并且包含省市区县4个字之一");
            } else {
                v.note = tipName + "不少于8个汉字，并且包含省市区县4个字之一";
            }
        } else {
            v.success = v.success;
        }
    }

    /**
     * Empty text1 passes whatever text2 holds; otherwise text2 must be exactly equal, and a null
     * text2 counts as unequal.
     */
    private static void isEquals(String text1, String text2, String tipName, ValidationResult v) {
        if (TextUtils.isEmpty(text1)) {
            v.success = v.success;
        } else if (!text1.equals(text2)) {
            v.success = v.success && false;
            if (!TextUtils.isEmpty(v.note)) {
                v.note += ("\n" + tipName + "两次输入不一致");
            } else {
                v.note = tipName + "两次输入不一致";
            }
        } else {
            v.success = v.success;
        }
    }
}
