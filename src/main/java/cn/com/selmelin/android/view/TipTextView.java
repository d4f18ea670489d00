/*
 * A TextView styled as a tip: each constructor calls intiConfig, which applies the orange rounded
 * background, a tip icon on the left and a small padding.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.selmelin.android.R;

/**
 * 提示类
 *
 */
public class TipTextView extends TextView {

    public TipTextView(Context context) {
        super(context);
        intiConfig();
    }

    public TipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intiConfig();
    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiConfig();
    }

    /**
     * 初始化
     */
    private void intiConfig() {

        setBackgroundResource(R.drawable.orange_cor_bg);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tip, 0, 0, 0);
        // setPadding takes pixels, so this is 2 px on each side at any screen density.
        setPadding(2, 2, 2, 2);
    }

}
