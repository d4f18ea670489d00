/*
 * An EditText that never opens a keyboard. On finger lift it parses its text with pattern to seed
 * a Calendar, then shows a date picker, a time picker, or a date picker followed by a time picker,
 * and writes the result back formatted with pattern. The constructor reads pattern, dateType and a
 * right-hand drawable from the DateEditText styleable attributes. One Calendar instance passes
 * through both dialogs, so the time step keeps the date chosen in the first.
 */
package cn.com.selmelin.android.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.com.selmelin.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期编辑框：不接受键盘输入，点击弹出日期/时间选择框（按dateType），选定值按pattern格式写入。
 */
public class DateEditText extends EditText implements OnTouchListener {
	/**
	 * attr dateType的值
	 */
	private static final int DATE = 0, TIME = 1, DATETIME = 2;

	private int dateType;
	private String pattern;

	public DateEditText(Context context) {
		this(context, null);
	}

	public DateEditText(Context context, AttributeSet attrs) {
		// The three-argument constructor does not pass defStyle on to EditText.
		this(context, attrs, -1);
	}

	public DateEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DateEditText);
		// attr pattern的枚举值即其名称中的位：年月日|时分|秒
		switch (ta.getInt(R.styleable.DateEditText_pattern, 0)) {
		case 0x111111:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		case 0x111100:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case 0x001100:
			pattern = "HH:mm";
			break;
		default:
			pattern = "yyyy-MM-dd";
		}
		// Unrecognised dateType values behave as DATE in onTouch, because only TIME and DATETIME
		// are tested.
		dateType = ta.getInt(R.styleable.DateEditText_dateType, DATE);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, ta.getResourceId(R.styleable.DateEditText_drawbleId, 0), 0);
		ta.recycle();
		// TYPE_NULL plus a null key listener blocks the soft keyboard and typed input, so the
		// pickers are the only way to change the text.
		setInputType(InputType.TYPE_NULL);
		setKeyListener(null);
		// The view listens to its own touches; a listener set later through setOnTouchListener
		// replaces this one.
		super.setOnTouchListener(this);
	}

	/**
	 * SimpleDateFormat格式
	 */
	public String getPattern() {
		return pattern;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP opens a picker and consumes the event; other actions return false and
		// reach EditText normally.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final Calendar c = Calendar.getInstance();
			try {
				// Seconds parsed here survive into the result, because the pickers only set year,
				// month, day, hour and minute.
				c.setTime(new SimpleDateFormat(pattern).parse(getText().toString()));
			} catch (ParseException e) {
				// 空或“长期”等非日期内容从当前时间开始选
			}
			if (dateType == TIME) {
				showTime(c);
			} else {
				DatePickerDialog d = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Hour and minute from the parsed or current time remain, so DATE patterns
						// ignore them and DATETIME refines them next.
						c.set(year, monthOfYear, dayOfMonth);
						if (dateType == DATETIME) {
							showTime(c);
						} else {
							setDate(c);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				show(d);
			}
			return true;
		}
		return false;
	}

	private void showTime(final Calendar c) {
		show(new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				setDate(c);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true));
	}

	private void show(AlertDialog d) {
		d.setTitle(R.string.date_picker_dialog_title);
		// The dialog itself is the button listener; DatePickerDialog and TimePickerDialog
		// implement OnClickListener and fire onDateSet or onTimeSet from the positive button, so
		// only those two may be passed here.
		d.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.date_time_set), (DialogInterface.OnClickListener) d);
		d.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) d);
		d.show();
	}

	private void setDate(Calendar c) {
		setText(new SimpleDateFormat(pattern).format(c.getTime()));
	}
}
