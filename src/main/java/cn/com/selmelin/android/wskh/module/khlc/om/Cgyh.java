/*
 * Dictionary item that Gson reads as a list via _type; its @Expose fields carry server data.
 * getCode and getDetail hand YHDM and YHMC to the dictionary widgets. The remaining public fields
 * hold this item's widgets and UI state next to the data.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.widget.dict.DictData;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Cgyh extends DictData {
	private static final long serialVersionUID = -2802749054256019620L;

	/**
	 * Lets Gson deserialize a JSON array into List<Cgyh>.
	 */
	public static final Type _type = new TypeToken<List<Cgyh>>(){}.getType();
	
	@Expose
	public String YHDM;
	@Expose
	public String YHMC;
	@Expose
	public String CGZDFS;
	@Expose
	public String YYBFW;
	@Expose
	public String KHFS;
	@Expose
	public String KHTS;
	@Expose 
	public String XYID;
	@Expose 
	public String MMSR;
	@Expose
	public Integer CGBZ;
	@Expose
	public Integer BZ;
	
	public EditText etYhzh,etYhmm;// 冗余，方便操作，json不用返回
	public LinearLayout llCgyhArea;
	public boolean DHYH= false;
	public CheckBox tvCgxy; 
	public CustomDialog cgxyDialog;
	public TextView tvKhts,tvCgxyTxt,tvCgyhMore; 
	
	@Override
	public String getCode() {
		return YHDM;
	}

	@Override
	public String getDetail() {
		return YHMC;
	}

	@Override
	public String getSpell() {
		// Items carry no spelling, so this is always null.
		return null;
	}

}
