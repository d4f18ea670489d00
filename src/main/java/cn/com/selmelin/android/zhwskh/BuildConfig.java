package cn.com.selmelin.android.zhwskh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
