/*
 * Runs one step of a flow that collects certificate images (影像采集). It builds one row per image
 * type from the init data. Each row's picture or button opens a camera-or-gallery dialog, and each
 * captured file is compressed and uploaded on a background thread. The parallel arrays llYxlbs,
 * aivYxlbs and btnYxlbs share an index per type, and each image view's tag holds that type's JSON
 * descriptor. The active capture agent, temp file and pending type are saved in
 * onSaveInstanceState and rebuilt in onViewStateRestored. dataInitialize must run before
 * validation, loadStepData or state saving, because those all iterate the arrays it fills.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.ImageUtil;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.widget.camera.CameraAgentV2;
import cn.com.selmelin.android.widget.camera.ImageAgent;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhJbxxThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhYxcjThread;
import cn.com.selmelin.android.zhwskh.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *<p>影像采集Fragment(证件影像)</p>
 */
public class WskhYxcjFragment extends WskhBaseFragment {

	/**
	 * Agreement checkbox; validation requires it to be checked, and loadStepData checks it when
	 * saved data carries XYSTR entries.
	 */
	@InjectView(R.id.cb_khxz)
	private CheckBox cbKhxz;
	/**
	 * Its tag holds the agreement ID, and clicking it loads that agreement through WskhJbxxThread
	 * "loadHtxy".
	 */
	@InjectView(R.id.tv_khxz)
	private TextView tvKhxz;
	/**
	 * Container that receives one inflated row per image type, in yxArr order.
	 */
	@InjectView(R.id.yxlb)
	LinearLayout llYxlb;
	
	/**
	 * ID from the first szzrsArr entry, sent with every upload; stays empty when that array is
	 * missing or empty.
	 */
	private String htxy = "";
	/**
	 * Sized in dataInitialize and null until then, so any method that loops over them needs
	 * initialization first.
	 */
	LinearLayout[] llYxlbs;
	AsyImageView[] aivYxlbs;
	Button[] btnYxlbs;
	/**
	 * At most one of ca and ia is non-null, because each start method clears the other.
	 * onActivityResult and onSaveInstanceState use this to pick the agent.
	 */
	CameraAgentV2 ca;
	ImageAgent ia;
	/**
	 * Freshly created UUID-named jpg that the current capture writes to; its path survives
	 * recreation through the saved state.
	 */
	private File tempFile;
	/**
	 * Image type of the capture in progress. It is reset to 0 when a result arrives, so a later
	 * save records no pending type.
	 */
	private int tempYxlx = 0;
	private boolean zmFlag = true;
	private boolean fmFlag = true;
	
	/**standard method of fragment**/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		return inflater.inflate(R.layout.wskh_khlc_yxcj_fragment, null, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//初始化第一步
		initFirstStep();
	}
	@Override
	public void showed() {
		// canRecovery gates onViewStateRestored, so state is only restored while this step is the
		// one shown.
		canRecovery = true;
		super.showed();
	}
	@Override
	public void hided() {
		canRecovery = false;
		super.hided();
	}
	/**end standard method of fragment**/
	
	/**abstract method of parent**/
	@Override
	public boolean validation() {
		// Collects the name of every required (BX == 1) type that has neither a local picture nor
		// a FILEPATH in its tag. Only when none are missing is the checkbox checked. Example:
		// required types A and B with only A captured shows "B" plus txt_wsc and returns false
		// without looking at the checkbox.
		boolean tg = true;
		String errorNote = "";
		for (AsyImageView view : aivYxlbs) {
			JSONObject yxJo = (JSONObject) view.getTag();
			//BX=1 必选
			if(yxJo.optInt("BX") == 1 && view.getPictureFile() == null && yxJo.isNull("FILEPATH")){
				errorNote += yxJo.optString("YXLXMC") + getString(R.string.txt_wsc) + "\n";
				tg = false;
			}
		}
		if(!tg){
			MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, errorNote);
			tg = false;
		}else{
			if(!cbKhxz.isChecked()){
				MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, getString(R.string.txt_khxz_tip));
				tg = false;
			}
		}
		return tg;
	}
	@Override
	public boolean dataSave(IHandler uiHandler,
			InterruptThread thread) {
		// Only triggers the OCR data fetch for the phone number and reports success at once; it
		// does not wait for a result.
		WskhJbxxData.getOcrData(mActivity.khlcData.sjh);
		return true;
	}
	/**end of abstract method of parent**/

	@Override
	public void dataInitialize(JSONObject initData) {
		// Expects "yxArr" to be present; the loop reads its length directly.
		JSONArray yxArr = initData.optJSONArray("yxArr");
		llYxlbs = new LinearLayout[yxArr.length()];
		aivYxlbs = new AsyImageView[yxArr.length()];
		btnYxlbs = new Button[yxArr.length()];
		for (int i = 0; i < yxArr.length(); i++) {
			llYxlbs[i] = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.wskh_khlc_yxcj_item, null);
			aivYxlbs[i] = (AsyImageView) llYxlbs[i].findViewById(R.id.pic);
			TextView txtPic = (TextView) llYxlbs[i].findViewById(R.id.pic_text);
			btnYxlbs[i] = (Button) llYxlbs[i].findViewById(R.id.pic_btn);
			try {
				final JSONObject yxJo = yxArr.getJSONObject(i);
				aivYxlbs[i].setTag(yxJo);
				final int yxlx = yxJo.optInt("YXLX");
				final String yxlxmc = yxJo.optString("YXLXMC");
				// Placeholder drawable is looked up by the name "yxlx_" plus the type;
				// getIdentifier yields 0 when no such drawable exists.
				int id = getResources().getIdentifier("yxlx_"+yxlx, "drawable", mActivity.getPackageName());
				txtPic.setText(yxlxmc);
				
				final AsyImageView aivTemp = aivYxlbs[i];
				final Button btnPic = btnYxlbs[i]; 
				btnPic.setTag(yxJo);
				aivTemp.setImageResource(id);
				// 设置未加载图片时的默认图片
				aivTemp.setUnLoadImage(id);
				// The picture and its button open the same dialog with the same row objects.
				aivTemp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(aivTemp,yxlx,yxlxmc, btnPic);
					}
				});
				
				btnPic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDialog(aivTemp,yxlx,yxlxmc, btnPic);
					}
				});
				showTipInfo(yxlx, false);
			} catch (JSONException e) {
				// A malformed entry aborts initialization with an unchecked exception.
				throw new RuntimeException(e);
			}
			llYxlb.addView(llYxlbs[i], llYxlb.getChildCount());
		}
		// Only the first entry is used; the rest are ignored.
		JSONArray zszrsArr = initData.optJSONArray("szzrsArr");
		if(zszrsArr != null && zszrsArr.length()>0){
			JSONObject zszrsJo;
			try {
				zszrsJo = zszrsArr.getJSONObject(0);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			final String xyid = zszrsJo.optString("ID");
        	htxy = xyid;
        	tvKhxz.setTag(xyid);
        	tvKhxz.setOnClickListener(new View.OnClickListener() {
				
        		@Override
        		public void onClick(View v) {
        			WskhJbxxThread t = new WskhJbxxThread(mActivity);
        			t.setShowProgress(true);
        			//状态改变过后
        			t.execute("loadHtxy",xyid,tvKhxz);
        		}
        	});
		}
	}
	
	private void uploadImage(final File file,final AsyImageView iv,int yxlx,String yxlxmc, final Button btn){
		// Shows the local file at once and switches the button to the retake text before any
		// upload. If the file is missing, nothing is uploaded but the preview and the button text
		// still change.
		iv.loadLocalImage(file);
		mActivity.newYx = true;
		btn.setText(R.string.txt_cxpz);
		//需要在此做一个压缩
		File compressFile = new File(FileUtil.getTempFolder(),"compress_"+file.getName());
		try {
			if(file.exists()){
				ImageUtil.compressImageFile(file, compressFile, 800, 600, 80);
				WskhYxcjThread t = new WskhYxcjThread(mActivity);
				t.setShowProgress(true);
				t.setCancelable(false);
		        // Upload runs with a progress indicator and cannot be cancelled. The edit-view
		        // listener clears the image and resets the button to the take-photo text when the
		        // thread calls it.
		        t.execute("upload", iv, compressFile, mActivity.khlcData.sjh,yxlx,yxlxmc,htxy,new OnEditViewListener<JSONObject>() {
					@Override
					public void editView(InterruptThread thread, JSONObject data) {
						iv.clearImage();
						if(btn!=null)
							btn.setText(R.string.txt_pz);
					}
				},new WskhYxcjThread.ValidataOcrListener() {
					@Override
					public void validataOcr(int yxlx) {
						showTipInfo(yxlx, true);
					}
				});
			}
		} catch (IOException e) {
			// An IOException from compression propagates as an unchecked exception.
			throw new RuntimeException(e);
		}		
	}

	
	private void startPhoto(final AsyImageView aivTemp,final int yxlx,final String yxlxmc, final Button btn){
	   try {
		// Clearing ia makes the camera agent the one that later results are routed to.
		ia = null;
		ca = new CameraAgentV2();
		ca.setCameraConfig(null, 0.63F, 0.7F);
		// Fills the placeholder with front for type 275 and back for type 276; any other type
		// keeps the agent's own tip.
		String templateTip = "请将身份证%s置于此区域\n　　　尝试对齐边缘";
		if(yxlx == 275)
			ca.setCameraTip(String.format(templateTip,"正面"));
		if(yxlx == 276)
			ca.setCameraTip(String.format(templateTip,"反面"));
		// The file and type are kept in fields so a save while the camera is open can persist
		// them.
		tempFile = FileUtil.createNewFile(FileUtil.getTempFolder(), UUID.randomUUID().toString()+".jpg");
		tempYxlx = yxlx;
		ca.startCamera(mActivity, WskhYxcjFragment.this,tempFile, new CameraAgentV2.OnCameraCapture() {
			@Override
			public void loadPicture(File file) {
				uploadImage(file,aivTemp,yxlx,yxlxmc, btn);
			}
		});
	} catch (IOException e) {
		throw new RuntimeException(e);
	}
	}
	private void startPhotoSelect(final AsyImageView aivTemp,final int yxlx,final String yxlxmc, final Button btn){
		try {
			// Mirrors startPhoto: clearing ca routes results and saved state to the gallery agent.
			ca = null;
			ia = new ImageAgent();
			tempFile = FileUtil.createNewFile(FileUtil.getTempFolder(), UUID.randomUUID().toString()+".jpg");
			
			tempYxlx = yxlx;
			ia.startImage(mActivity, WskhYxcjFragment.this,false,tempFile, new ImageAgent.OnImageCapture() {
				@Override
				public void loadPicture(File file) {
					uploadImage(file,aivTemp,yxlx,yxlxmc, btn);
				}
			});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
}

	private void showTipInfo(int yxlx,boolean tip){
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the camera agent first if it is set, otherwise to the gallery agent. File
		// errors are only logged.
		tempYxlx = 0;
		try {
			if(ca != null)
				ca.onActivityResult(requestCode, resultCode, data);
			else if(ia != null){
				ia.onActivityResult(requestCode, resultCode, data);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Offers a two-item list whose order decides the branch: index 0 opens the camera, any other
	 * index opens the gallery.
	 */
	private void showDialog(final AsyImageView aivTemp,final int yxlx,final String yxlxmc, final Button btn){
		  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		  List<Map<String, Object>> menus = new ArrayList<Map<String,Object>>();
		  Map<String,Object> menu = new HashMap<String,Object>();
		  menu.put("txt", "拍照");
		  menu.put("icon", R.drawable.add);
		  menus.add(menu);
		  menu = new HashMap<String,Object>();
		  menu.put("txt", "相册");
		  menu.put("icon", R.drawable.index_banner);
		  menus.add(menu);
		  
		  SimpleAdapter adapter = new SimpleAdapter(mActivity, menus, R.layout.menu_item_layout, new String[]{"txt","icon"}, new int[]{R.id.title,R.id.icon});
		  
		  builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.dismiss();
		     	if(which == 0){
		     		startPhoto(aivTemp,yxlx,yxlxmc, btn);
		     	}else{
		     		startPhotoSelect(aivTemp,yxlx,yxlxmc, btn);
		     	}
		     }
		  });
		  AlertDialog dialog = builder.create();
		  // Layout is set on the created dialog before it is shown.
		  dialog.getWindow().setLayout(100, 100);
		  dialog.show();  
	}
	
	/**
	 * <p>加载已有的业务数据</p>
	 * @param stepData
	 */
	@Override
	public void loadStepData(JSONObject stepData) {
		// Expects "YXSTR" to be present. For each row, the first YXSTR entry with the same YXLX
		// loads its remote image from mediaDownloadUrl + "?filepath=" + FILEPATH. That entry then
		// replaces the row's tag, so validation sees FILEPATH as an existing upload.
		JSONArray yxstr = stepData.optJSONArray("YXSTR");
		for (int j = 0; j < aivYxlbs.length; j++) {
			AsyImageView aiv = aivYxlbs[j];
			JSONObject tag = (JSONObject)aiv.getTag();
			final int yxlx = tag.optInt("YXLX");
			Button btn = btnYxlbs[j]; 
			for(int i=0;i<yxstr.length();i++){
				JSONObject jo;
				try {
					jo = yxstr.getJSONObject(i);
					if(jo.optInt("YXLX") == yxlx){
						btn.setText(R.string.txt_cxpz);
						aiv.loadRemoteImage(WskhYxcjData.mediaDownloadUrl + "?filepath=" + jo.optString("FILEPATH"));
						jo.put("FILEPATH", jo.optString("FILEPATH"));
						aiv.setTag(jo);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		// Every entry ticks the checkbox and overwrites the tag, so the last HTXY value wins.
		JSONArray htxyArr = stepData.optJSONArray("XYSTR");
        if(htxyArr != null){
        	for(int i=0;i<htxyArr.length();i++){
        		JSONObject jo;
        		try {
        			jo = htxyArr.getJSONObject(i);
        		} catch (JSONException e) {
        			throw new RuntimeException(e);
        		}
        		tvKhxz.setTag(jo.optString("HTXY"));
        		cbKhxz.setChecked(true);
        	}
        }
	}
	/**
	 * save the image information when camera is to be hidden
	 * 保存摄像机生成的临时文件和影像类型
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores 1 for a camera agent and 2 for a gallery agent; with neither set, no key is
		// written and restore reads 0.
		if (ca != null) {
			outState.putInt("yxcjType", 1);
		} else if (ia != null) {
			outState.putInt("yxcjType", 2);
		}
		if (tempFile != null) {
			outState.putString("tempFileName", tempFile.getAbsolutePath());
		}
		// Each locally captured picture is saved under "yxlx_" plus its type so restore can show
		// it again without downloading.
		for (int i = 0; i < aivYxlbs.length; i++) {
			JSONObject tag = (JSONObject)aivYxlbs[i].getTag();
			if(aivYxlbs[i].getPictureFile() != null)
			outState.putString("yxlx_" + tag.optString("YXLX"), aivYxlbs[i].getPictureFile().getAbsolutePath());
		}
		outState.putInt("yxlx", tempYxlx);
		
	}
	/**
	 * 恢复摄像机和已上传的影像信息
	 * restore the image capture and loaded image when camera restore
	 */
	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Does nothing without saved state or while the step is hidden.
		if (savedInstanceState == null || !canRecovery) return;
		// Registers this instance with the activity again under its step name.
		mActivity.setStepFragment(stepName, this);
		if (savedInstanceState.getString("tempFileName") != null)
			tempFile = new File(savedInstanceState.getString("tempFileName"));
		AsyImageView aivTemp = null;
		String yxlxmc = null;
		Button btn = null;
		// Finds the row whose type equals the saved pending type. When that type is 0, normally no
		// row matches and the upload targets stay null.
		for (int i = 0; i < aivYxlbs.length; i++) {
			AsyImageView aiv = aivYxlbs[i];
			JSONObject tag = (JSONObject)aiv.getTag();
			final int yxlx = tag.optInt("YXLX");
			if(yxlx == savedInstanceState.getInt("yxlx")){
				aivTemp = aiv;
				yxlxmc = tag.optString("YXLXMC");
				btn = btnYxlbs[i];
			}
		}
		final Button btnfinal = btn;
		final AsyImageView aivTempfinal = aivTemp;
		final String yxlxmcfinal = yxlxmc;
		// Rebuilds the agent with the same configuration and temp file, so a capture finished
		// during recreation still reaches uploadImage.
		if (savedInstanceState.getInt("yxcjType") == 1) {
			ca = new CameraAgentV2();
			ca.setCameraConfig(null, 0.63F, 0.7F);
			ca.recovery(mActivity, null, this, tempFile, new CameraAgentV2.OnCameraCapture() {
				@Override
				public void loadPicture(File file) {
					uploadImage(file,aivTempfinal,savedInstanceState.getInt("yxlx"),yxlxmcfinal, btnfinal);
				}
			});
			
		} else if (savedInstanceState.getInt("yxcjType") == 2) {
			ia = new ImageAgent();
			ia.recovery(mActivity, this,false, tempFile, new ImageAgent.OnImageCapture() {
				@Override
				public void loadPicture(File file) {
					uploadImage(file,aivTempfinal,savedInstanceState.getInt("yxlx"),yxlxmcfinal, btnfinal);
				}
			});
		}
		// Restores previews and retake labels for pictures captured before recreation; these are
		// shown, not uploaded again.
		for (int i = 0; i < aivYxlbs.length; i++) {
			AsyImageView aiv = aivYxlbs[i];
			JSONObject tag = (JSONObject)aiv.getTag();
			String file = savedInstanceState.getString("yxlx_" + tag.optString("YXLX"));
			if(file != null){
				aiv.loadLocalImage(file);
				btnYxlbs[i].setText(R.string.txt_cxpz);
			}
		}
	}
	
}
