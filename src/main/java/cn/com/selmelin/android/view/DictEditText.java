/*
 * A read-only text field whose value comes from a dictionary dialog: it keeps a shown text of
 * comma-joined details, a parallel code string of comma-joined codes, and the dialog's selected
 * list. Keyboard input is blocked, and a tap near the right edge opens the DictDialog. That dialog
 * is built in the constructor and holds the adapter and the list options read from XML. The code
 * and selection setters resolve values through the adapter's tranceData callback and then call
 * setText, so text watchers added here see the new code and selection. A parent field's text
 * change clears its linked child field.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dict.DataAdapter;
import cn.com.selmelin.android.widget.dict.DataAdapter.OnTranceDataListener;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.DictDialog;
import cn.com.selmelin.android.widget.dict.DictListViewAdapter.OnDictItemDrawListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 带字典的文本编辑框
 */
public class DictEditText extends EditText implements OnTouchListener,
        OnClickListener, OnFocusChangeListener {
    private static final String TAG = "DictEditText";

    /**
     * Called from afterTextChanged after every text change, including changes made by the code
     * setters; newDetail is the full text after the change.
     */
    public interface OnDataChangeListener {
        /**
         * 数据改变回调
         * @param isChanged 值是否改变
         * @param oldDetail 原值
         * @param newDetail 新值
         * @param code 代码
         * @param selectedData  选择数据
         */
        void onChange(boolean isChanged, String oldDetail, String newDetail,
                String code, List<DictData> selectedData);
    }

    /**
     * 数据回调
     */
    private OnDataChangeListener onDataChangeListener;
    /**
     * dialog显示
     */
    protected volatile boolean isClicked = false;
    /**
     * 字典代码
     */
    private String code = "";

    /**
     * dialog对象
     */
    private DictDialog dictDialog;

    /**
     * 右侧字典图标
     */
    private int dateDrawbleId;

    public DictEditText(Context context) {
        this(context, null);
    }

    public DictEditText(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle; the three-argument constructor hands only context and attrs to
        // the superclass.
        this(context, attrs, -1);
    }

    public DictEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The dialog is created before configAttrs because that method writes the dialog's
        // multiple, layout, format and maxselect fields.
        dictDialog = new DictDialog(context, this);
        //dialog关闭时，将为选中标识设置为false
        dictDialog.setOnDismissListener(new OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // This is the only place isClicked returns to false, and it is what lets onTouch
                // and onClick open the dialog again.
                isClicked = false;
            }
        });

        // configAttrs must run before initView, which reads dateDrawbleId to place the right-hand
        // icon.
        configAttrs(context, attrs);
        initView(context, attrs);
    }

    /**
     * 设置字典数据适配器
     * @param dataAdapter
     */
    public void setDataAdapter(DataAdapter dataAdapter) {
        // The adapter lives on the dialog; tranceDetail, setCode, setCodeByIndex,
        // setChildDictView, setCascade and isCascade throw RuntimeException until it is set.
        dictDialog.dataAdapter = dataAdapter;
    }

    /**
     * 获取字典数据适配器
     * @return DataAdapter
     */
    public DataAdapter getDataAdapter() {
        return dictDialog.dataAdapter;
    }

    /**
     * 设置数据改变监听器
     * @param listener
     */
    public void setDataChangeListener(OnDataChangeListener listener) {
        // Each call adds one more TextWatcher, and every one reports to whatever listener the
        // field holds when the text changes, so clearing the field silences them all.
        this.onDataChangeListener = listener;
        addTextChangedListener(new TextWatcher() {
            private String preStr;

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                LogUtils.d("onTextChanged:" + s);

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                LogUtils.d("beforeTextChanged:" + s);
                // Stored as a String so afterTextChanged compares against the text before the
                // edit, not the live Editable.
                preStr = s.toString();

            }

            public void afterTextChanged(Editable s) {
                LogUtils.d("afterTextChanged:" + s);
                if (onDataChangeListener != null) {
                    // isChanged compares old and new text only; getCode() and the dialog selection
                    // are read at this moment, so callers must update them before calling setText,
                    // as the code setters do.
                    onDataChangeListener.onChange(
                            !preStr.equals(s.toString()),
                            preStr,
                            getText().toString(),
                            getCode(),
                            dictDialog.getSelect());
                       

                }
            }
        });
    }

    /**
     * 设置条目绘制接口
     * @param listener
     */
    public void setOnDictItemDrawListener(OnDictItemDrawListener listener) {
        dictDialog.setOnDictItemDrawListener(listener);
    }

    /**
     * 设置文本，但无数据回调
     * @param text  显示内容
     */
    public void setTextWithoutChangeListner(CharSequence text) {
        // The watcher stays registered but skips its callback while the field is null; setText
        // runs text watchers before returning, so the listener can be restored right away.
        OnDataChangeListener listener = this.onDataChangeListener;
        this.onDataChangeListener = null;
        this.setText(text);
        this.onDataChangeListener = listener;
    }

    /**
     * 获取标准代码
     */
    public String getCode() {
        return code;
    }

    /**
     * 转换标准代码.
     * @param detail 显示内容
     */
    public void tranceDetail(final String detail) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("tranceDetail只能在调用setDataAdapter(数据适配器)后调用!");
        }

        // Each comma-separated part of detail is matched by exact detail, keeping the first
        // matching entry and dropping parts with no match; for example, detail "A,X,B" with
        // entries A→1 and B→2 gives text "A,B" and code "1,2". A null list clears text, code and
        // selection, and detail must not be null because split is called on it.
        dictDialog.dataAdapter.tranceData(this, new OnTranceDataListener() {

            public void tranceData(List<DictData> dataList) {
                String _detail = "";
                String _code = "";
                List<DictData> selectDataList = new ArrayList<DictData>();

                if (dataList != null) {
                    String[] dictSelecteds = detail.split(",");
                    for (String dictSelected : dictSelecteds) {
                        for (DictData d : dataList) {
                            if (d.getDetail().equals(dictSelected)) {
                                selectDataList.add(d);
                                break;
                            }
                        }
                    }

                    // Joins the matched entries with commas, putting no separator after the last
                    // one.
                    for (int i = 0, l = selectDataList.size(); i < l; i++) {
                        DictData d = selectDataList.get(i);
                        _detail += d.getDetail();
                        _code += d.getCode();
                        if (i < l - 1) {
                            _detail += ",";
                            _code += ",";
                        }
                    }
                }

                // Code and selection are set before setText so watchers reading getCode() and
                // getSelect() see the new values.
                setCodeWithoutTrance(_code);
                dictDialog.setSelect(selectDataList);
                setText(_detail);
            }
        });
    }

    /**
     * 根据索引设置标准代码
     * @param index 索引
     */
    public void setCodeByIndex(final int index) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }

        dictDialog.dataAdapter.tranceData(this, new OnTranceDataListener() {

            public void tranceData(List<DictData> dataList) {
                String _detail = "";
                String _code = "";
                List<DictData> selectDataList = new ArrayList<DictData>();

                // The index must not be negative; an index at or past the list size, or a null
                // list, clears text, code and selection.
                if (dataList != null && dataList.size() > index) {
                    selectDataList.add(dataList.get(index));
                    _detail = dataList.get(index).getDetail();
                    _code = dataList.get(index).getCode();
                }

                dictDialog.setSelect(selectDataList);
                setCodeWithoutTrance(_code);
                setText(_detail);
            }
        });
    }

    /**
     * 根据标准代码设置内容
     * @param code  标准代码
     */
    public void setCode(final String code) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }

        // The raw code is stored at once, so getCode() returns it before the lookup runs; a null
        // code is stored and no lookup is made, which leaves text and selection unchanged.
        setCodeWithoutTrance(code);
        if (code == null) {
            return;
        }
        dictDialog.dataAdapter.tranceData(this, new OnTranceDataListener() {

            public void tranceData(List<DictData> dataList) {

                String _detail = "";
                String _code = "";
                List<DictData> selectDataList = new ArrayList<DictData>();

                if (dataList != null) {
                    // Matches each part by code rather than by detail, so codes with no entry are
                    // dropped and the stored code is replaced by the matched ones only; for
                    // example, code "1,9" with only entry 1→A gives code "1" and text "A".
                    String[] dictSelecteds = code.split(",");
                    for (String dictSelected : dictSelecteds) {
                        for (DictData d : dataList) {
                            if (d.getCode().equals(dictSelected)) {
                                selectDataList.add(d);
                                break;
                            }
                        }
                    }

                    for (int i = 0, l = selectDataList.size(); i < l; i++) {
                        DictData d = selectDataList.get(i);
                        _detail += d.getDetail();
                        _code += d.getCode();
                        if (i < l - 1) {
                            _detail += ",";
                            _code += ",";
                        }
                    }
                }

                dictDialog.setSelect(selectDataList);
                setCodeWithoutTrance(_code);
                setText(_detail);
            }
        });

    }

    /**
     * 设置标准代码，但不转换为显示内容
     * @param code 标准代码
     */
    public void setCodeWithoutTrance(String code) {
        this.code = code;
    }

    /**
     * 清除选中
     */
    public void clearSelect() {
        // Selection and code are cleared before setText so a data-change listener gets an empty
        // code and selection; the same text change also clears any linked child field.
        dictDialog.setSelect(new ArrayList<DictData>());
        this.setCodeWithoutTrance("");
        this.setText("");
    }

    /**
     * 设置级联子数据
     * @param dictEditText  子DicteditText
     */
    public void setChildDictView(final DictEditText dictEditText) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setChildDictView只能在调用setDataAdapter(数据适配器)后调用!");
        }
        if (dictEditText == null) {
            throw new RuntimeException("dictEditText 不能空对象");
        }

        // Throws if the child has no adapter yet, so the child needs setDataAdapter before it is
        // linked.
        dictEditText.setCascade(true);
        this.addTextChangedListener(new TextWatcher() {
            private CharSequence preStr;

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // A String copy of the old text, so the check below compares texts, not the
                // Editable edited in place.
                preStr = s.toString();
            }

            public void afterTextChanged(Editable s) {
                // Only a real text difference resets the child: its adapter is marked not loaded
                // and its value cleared, and that clearing fires the child's own watchers, so a
                // chain of linked fields clears onward wherever the text actually changes.
                if (!s.toString().equals(preStr)) {
                    dictEditText.getDataAdapter().setLoaded(false);
                    dictEditText.clearSelect();
                }

            }
        });
    }

    /**
     * 设置是否级联
     * @param cascade  是否级联
     */
    private void setCascade(boolean cascade) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }

        dictDialog.dataAdapter.setCascade(cascade);
    }

    /**
     * 是否为级联
     * @return boolean
     */
    public boolean isCascade() {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("isCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }

        return dictDialog.dataAdapter.isCascade();
    }

    /**
     * 获取选择数据
     * @return List&lt;DictData&gt;
     */
    public List<DictData> getSelectedList() {
        return dictDialog.getSelect();
    }

    /**
     * 视图初化
     * @param context   上下文
     * @param attrs 属性
     */
    private void initView(Context context, AttributeSet attrs) {
        // The icon sits in the right compound drawable; onTouch treats taps near that edge as taps
        // on it.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
        // TYPE_NULL and the no-op KeyListener below keep typed input out, while focusability stays
        // on so onFocusChange can hide the soft keyboard.
        setInputType(InputType.TYPE_NULL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        // 限定编辑框不接受Key事件
        super.setKeyListener(new KeyListener() {

            // Every key hook returns false and changes nothing, so key presses do not edit the
            // text through this listener.
            public int getInputType() {
                return InputType.TYPE_NULL;
            }

            public boolean onKeyUp(View view, Editable text, int keyCode,
                    KeyEvent event) {
                return false;
            }

            public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                return false;
            }

            public boolean onKeyDown(View view, Editable text, int keyCode,
                    KeyEvent event) {
                return false;
            }

            public void clearMetaKeyState(View view, Editable content, int states) {
            }
        });
    }

    /**
     * 配置属性
     * @param context  上下文
     * @param attrs 属性集
     */
    private void configAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.DictEditText);

        // getIdentifier returns 0 when the app package has no drawable named dict_select, and the
        // platform agenda icon is then used; the dateDrawbleId attribute overrides either one.
        int dictDId = context.getResources().getIdentifier("dict_select",
                "drawable", context.getPackageName());
        if (dictDId == 0) {
            dictDId = android.R.drawable.ic_menu_agenda;
        }
        dateDrawbleId = ta.getResourceId(R.styleable.DictEditText_dateDrawbleId,
                dictDId);

        // When XML omits them, the defaults are single choice, the checked and plain list item
        // layouts, no item format, text view id 0 and maxselect 1.
        dictDialog.multiple = ta.getBoolean(
                R.styleable.DictEditText_multiple, false);
        dictDialog.multipleItemLayout = ta.getResourceId(
                R.styleable.DictEditText_multipleItemLayout,
                R.layout.simple_list_item_checked);
        dictDialog.singleItemLayout = ta.getResourceId(
                R.styleable.DictEditText_singleItemLayout,
                R.layout.simple_list_item_1);
        dictDialog.itemformate = (String) ta.getText(R.styleable.DictEditText_itemformate);
        dictDialog.textViewId = ta.getResourceId(
                R.styleable.DictEditText_textViewId, 0);
        dictDialog.maxselect = ta.getInt(
                R.styleable.DictEditText_maxselect, 1);
        // Recycling returns the TypedArray to the pool, so it must come after the last read.
        ta.recycle();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger lift, and only while the dialog is not already open.
        if (!isClicked && event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.d(this.getWidth() + "|" + event.getX() + "|"
                    + (this.getWidth() - event.getX()));
            // 点击位置在右侧图标区域内时弹出字典
            if ((this.getWidth() - event.getX()) < 100){
                isClicked = true;
                Log.d(TAG, "dialog is show");
                dictDialog.show();
                // Consuming the event keeps the EditText from also handling this tap; other
                // touches return false and get the normal EditText handling.
                return true;
            }
        }
        return false;
    }

    public void onClick(View v) {
        // Uses the same guard as onTouch, but opens the dialog on any click without the right-edge
        // check.
        if (!isClicked) {
            isClicked = true;
            Log.d(TAG, "dialog is show");
            dictDialog.show();
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides the soft keyboard whenever the field gains focus, since values are only
                // chosen from the dialog.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // A null error clears the error, and the dictionary icon is then put back on the right
        // side; the two-argument overload does the same.
        if (error == null) {
            recoveryDefault();
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        if (error == null) {
            recoveryDefault();
        }
    }

    /**
     * 图标恢复默认
     */
    private void recoveryDefault() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
    }

}
