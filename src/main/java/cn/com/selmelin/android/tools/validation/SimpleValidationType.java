/*
 * Check kinds dispatched by SimpleValidation; LTNOWDATE has no handler there.
 */
package cn.com.selmelin.android.tools.validation;

public enum SimpleValidationType {
    REQUIRED,
    ADDRESS,
    GTNOWDATE,
    LTNOWDATE,
    MOBILE,
    PHONE,
    EMAIL,
    EQUALS,
    SFZH
}
