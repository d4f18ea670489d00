/*
 * Splash screen. On Android 4.0 and later it runs VersionTask to ask AppVersionData whether this
 * version is current, then shows an update dialog or moves on to KhlcActivity through toNextPage.
 * Older systems get an AlertDialogv2 naming their release, and its only button closes the splash.
 * The version name read in the background is stored in versionName for toNextPage.
 */
package cn.com.selmelin.android.wskh.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.version.data.AppVersionData;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	TextView welTipView;
	/**
	 * Stays empty until VersionTask reads the package info.
	 */
	String versionName="";
	/**
	 * The version check; cancelled when back finishes the splash, so it neither opens the next
	 * page nor shows a dialog after that.
	 */
	VersionTask versionTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wskh_welcome);
		
		welTipView=(TextView)findViewById(R.id.wel_tip);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			versionTask = new VersionTask();
			versionTask.execute();
		}else{
			String msg = String.format(this.getResources().getString(R.string.txt_tip_sdk), Build.VERSION.RELEASE);
			AlertDialogv2.Builder builder = new AlertDialogv2.Builder(this);
			builder.setMessage(msg).setPositiveButton(R.string.txt_zzkhsq_s,
				new DialogInterface.OnClickListener() {
					// The only button finishes the splash. Back or an outside touch dismisses the
					// dialog without finishing the splash.
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						WelcomeActivity.this.finish();
					}
				}
			).create().show();
		}
	}
	
	public class VersionTask extends AsyncTask<Void,String,JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(getString(R.string.txt_welcom_tip));
			try {
				// Holds the splash for at least one second before the check; an interrupt just
				// ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Starts as an empty object, so if the package lookup fails, optBoolean("success")
			// reads false and onPostExecute goes straight to toNextPage.
			JSONObject result = new JSONObject();
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				String packageName = pi.packageName;
				// Written on the worker thread; onPostExecute and toNextPage read it on the main
				// thread after doInBackground returns.
				WelcomeActivity.this.versionName = pi.versionName;
				result = AppVersionData.checkVersion(packageName,versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only a reply with both success and hasNewVersion true shows the dialog. Any other
			// reply, including one with a missing key, opens the next page; for example
			// {"success":true,"hasNewVersion":false} goes to toNextPage.
			if(result.optBoolean("success")){
				boolean allowUse = result.optBoolean("allowUse");
				boolean hasNewVersion = result.optBoolean("hasNewVersion");
				if(hasNewVersion){
					showUpdateDialog(allowUse, hasNewVersion);
				}else{
					toNextPage();
				}
				
			}else{
				toNextPage();
			}
		}
		
		public void showUpdateDialog(boolean allowUse,boolean hasVersion){
			if(hasVersion){
				AlertDialog.Builder builder=new AlertDialog.Builder(WelcomeActivity.this);
				builder
				.setMessage(R.string.txt_xbbsj)
				.setPositiveButton(R.string.txt_xbbsj_s, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// Opens the download address in whatever app handles ACTION_VIEW,
								// while the splash stays behind it.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(AppVersionData.getDownLoadUrl()));
								startActivity(i);
							}
						}
					);
				// With allowUse false there is no button to continue, so the user can only update.
				// With it true, the second button goes on to toNextPage.
				if(allowUse){
					builder.setNegativeButton(R.string.txt_xbbsj_f,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									toNextPage();
								}
							}
						);
				}
				builder.create().show();
			}
		}
	}
	

	public void toNextPage(){
		 SharedPreferences sp = getSharedPreferences("temp",MODE_PRIVATE);
		 // The saved name comes from GuideActivity.backToMainDesk. It differs from versionName on
		 // a first run or after the app version changes.
		 String preVersionName = sp.getString("versionName", "");
         if(!preVersionName.equals(versionName)){
        	 Intent intent = new Intent(this, KhlcActivity.class);
	         AnimationsUtil.startAnimActivity(this,intent);
         }else{
        	boolean isInstruct=sp.getBoolean("isGuide", false);
        	if(isInstruct){
	        	Intent intent = new Intent(this, KhlcActivity.class);
	        	AnimationsUtil.startAnimActivity(this,intent);
        	}else{
        		Intent intent = new Intent(this, KhlcActivity.class);
	        	AnimationsUtil.startAnimActivity(this,intent);
        	}
         }
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){ 
	    case KeyEvent.KEYCODE_BACK:
	    	// versionTask stays null below API 14, because only the newer branch of onCreate
	    	// creates it.
	    	if(versionTask != null){
	    		versionTask.cancel(true);
	    	}
	    	this.finish();
	        return false;
		default:
		    return super.onKeyDown(keyCode, event);
		} 
	}
}
