package cn.com.selmelin.android.tools.dataprocess.lang;

/**
 * 正则表达式集合
 *
 */
public class ExpressionCollections {

    /**
     * 员工编号校验正则表达式
     */
    public static final String YGBH = "^\\d{8}$";


    /**
     * 员工编号校验正则表达式提示
     */
    public static final String YGBH_TIP = "必须是8位数字";
    /**
     * 手机号校验正则表达式
     */
    public static final String MOBILE = "(^[1][358][0-9]{9}$)|(^[1][4][7][0-9]{8}$)";

    /**
     * 手机号校验正则表达式提示
     */
    public static final String MOBILE_TIP = "手机格式不合法";

    /**
     * 固定电话校验正则表达式
     */
    public static final String PHONE = "^((\\d{3,4}-)?|(\\d{3,4})?)\\d{7,8}(-\\d{3,4})?$";

    /**
     * 固定电话校验正则表达式提示
     */
    public static final String PHONE_TIP = "固定电话格式不合法";

    /**
     * 地址校验正则表达式
     */
    public static final String ADDRESS = "";

    /**
     * 地址校验正则表达式提示
     */
    public static final String ADDRESS_TIP = "";

    /**
     * 邮政编码校验正则表达式
     */
    public static final String YZBM = "^\\d{6}$";

    /**
     * 邮政编码校验正则表达式提示
     */
    public static final String YZBM_TIP = "邮政编码不合法";

    /**
     * 电子邮箱校验正则表达式
     */
    public static final String EMAIL = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$";

    /**
     * 电子邮箱校验正则表达式提示
     */
    public static final String EMAIL_TIP = "电子邮箱格式不合法";
}
