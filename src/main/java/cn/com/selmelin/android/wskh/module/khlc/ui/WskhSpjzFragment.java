/*
 * Runs one step of a multi-step flow: the user holds a video call with a remote agent, and once
 * the agent's verdict is positive the step is saved and a certificate is set up. A start press
 * checks the network, picks a camera and asks the video SDK for a server list. The SDK's callbacks
 * reach aximListener, which pulls data out of the message text and forwards each event code and
 * its text through handler_. The handler updates the screen, and on the server-list event
 * startAgent runs a background task before placing the call. The verdict lands in
 * mActivity.khlcData.sptg, which validation, videoStartStatus and the result event all read.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSpjzThread;
import cn.com.selmelin.android.zhwskh.R;

import com.selmelin.cowork.AxIMAndroidAPI;
import com.selmelin.cowork.AxIMCameraDeviceInfo;
import com.selmelin.cowork.AxIMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhSpjzFragment extends WskhBaseFragment {
	
	@InjectView(R.id.spjd)
	TextView tvSpjd;

	@InjectView(R.id.spjz_ts)
	TextView tvSpjdTs;
	
	@InjectView(R.id.qhsp_btn)
	Button btnQhsp;
	
	@InjectView(R.id.remote_video)
	LinearLayout ll_remote_video;
	@InjectView(R.id.video)
	LinearLayout ll_video;
	@InjectView(R.id.videostart_btn)
	Button btnstart_video ;
	@InjectView(R.id.videostop_btn)
	Button btnstop_video ;
	
	/**
	 * Pixel sizes for the two video panes, computed once in onResume. The toggle button swaps
	 * which pane gets the big pair.
	 */
	private int smallSizeW,smallSizeH,bigSizeW,bigSizeH;
	private Handler handler_ ;
	
	AndroidSecurity androidSecurity;
	
	/**
	 * These defaults are replaced by dataInitialize with values from the step's server parameters.
	 */
	private String videoIp = "203.0.113.10";
	private int videoPort = 5222;
	private String video_group = "openaccount_1@workgroup.example";
	private String video_customer = "移动终端网上开户";
	
	private String video_fxckh_url = "";
	private String yyb = "";
	private String rate = "";
	private String videoServerName = "";
	private WskhSpjzThread thread ;
	/**
	 * When false, the next stop adds a placeholder image to ll_video and sets this back to true.
	 * Events 662, 664 and 670 and hided clear it.
	 */
	private boolean isAddVideo = true;
	private String UUID;
	/**
	 * Filled by the 757 server-list event. startAgent picks one entry at random.
	 */
	private List<String> videoServerNames;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_spjz_fragment, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		androidSecurity = AndroidSecurity.getInstance(mActivity);
		// The API object is created and its listener registered only while aximApi is null, so a
		// re-created view reuses the existing pair.
		if(aximApi == null){
			aximApi = new AxIMAndroidAPI(mActivity);
			aximApi.RegisterMessageListener(aximListener);
		}
		initSpjz();
	}
	
	@Override
	public boolean validation() {
		boolean tg = true;
		tg = tg && !TextUtils.isEmpty(mActivity.khlcData.khsp);
		tg = tg && !TextUtils.isEmpty(mActivity.khlcData.userid);
		tg = tg && mActivity.khlcData.sptg;

		return tg;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		boolean tg = true;
		JSONObject formJson = new JSONObject();
		try {
			formJson.put("KHSP", mActivity.khlcData.khsp);
			formJson.put("JZR", mActivity.khlcData.userid);
			// In debug mode both fields are overwritten with fixed values before saving.
			if(Config.debug){
				formJson.put("KHSP", "201404111023002");
				formJson.put("JZR", "00000288");
			}
			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
			tg = jo.optBoolean("success");
			if(tg){
				JSONObject bzhcData = new JSONObject();
				// The step data is keyed by stepName. updateCurrentStep is posted so that it runs
				// on uiHandler's thread.
				bzhcData.put(stepName, formJson);
				mActivity.setStepData(bzhcData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mActivity.updateCurrentStep();
					}
				});
				
				//开始申请证书
				thread.updateProgress("查询证书...");
				JSONObject result = WskhZssqData.queryCert(
						mActivity.khlcData.sjh);
				if(result.optBoolean("success") && result.optJSONObject("certJson") != null){
					JSONObject certJson = result.getJSONObject("certJson");
					// With Config.enbaleTwzs set, a certificate found on the server ends the step
					// without the local checks below.
					if (Config.enbaleTwzs) {
						return true;
					}
					int STATUS = certJson.optInt("STATUS");
					// getCertId looks up the certificate's SN locally. DN and SN are kept only
					// when a local id is found, otherwise they are cleared.
					String id  = androidSecurity.getCertId(certJson.optString("SN"));
					if(id != null){
						mActivity.khlcData.DN = certJson.optString("DN");
						mActivity.khlcData.SN = certJson.optString("SN");
					} else {
						mActivity.khlcData.DN = null;
						mActivity.khlcData.SN = null;
					}
					// Updates when STATUS is 3 or 4, or when it is 2 and no local copy exists. For
					// example, STATUS 2 with an id found skips the update, while STATUS 2 with a
					// null id runs it.
					if(STATUS == 3 || STATUS == 4 || (id == null && STATUS == 2) ){
						thread.updateProgress("更新证书...");
						WskhZssqData.updateCert(mActivity.khlcData.sjh);
					}
				}else{
					mActivity.khlcData.DN = null;
					mActivity.khlcData.SN = null;
					thread.updateProgress("申请证书...");
					WskhZssqData.requestCert(
							mActivity.khlcData.sjh, mActivity.khlcData.userid, mActivity.khlcData.khsp);
				}
			} else {
				MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, e.getMessage());
			tg = false;
		}
		return tg;
	}
	
	@Override
	public void dataInitialize(JSONObject initData) {
		// Missing keys give optString's empty string and optInt's 0.
		JSONObject spjzParams = initData.optJSONObject("spjzParams");
		videoIp = spjzParams.optString("COWORK_CC_SERVER");
		videoPort = spjzParams.optInt("COWORK_CC_PORT");
		video_group = spjzParams.optString("COWORK_CC_WORKGROUP");
		video_customer = spjzParams.optString("FXCKH_WSKH_ZDZH_UID");
		video_fxckh_url = spjzParams.optString("COWORK_CC_WSKH_URL");
		yyb = spjzParams.optString("YYB");
	}
	
	@Override
	public void loadStepData(JSONObject stepData) {
	}
	
	@Override
	public void showed() {
	}
	
	@Override
	public void hided() {
		super.hided();
		stopTip = true;
		isAddVideo = false;
		videoStopListener.onClick(null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs only once. For a 1080x1920 screen, small is 270 wide and 270/4*3 = 67*3 = 201 high
		// (integer division comes first). Big is 1074 wide and 1920*0.67 = 1286 high. The local
		// pane starts big.
		if(!setSize){
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			smallSizeW = dm.widthPixels / 4;
			smallSizeH = smallSizeW / 4 * 3;
			bigSizeW = dm.widthPixels - 6;
			bigSizeH = (int) (dm.heightPixels * 0.67);
			changeVideo(bigSizeW, bigSizeH, smallSizeW, smallSizeH);
			setSize = true;
		}
	}
	
	@Override
	public void onStop() {
		// Each stop hangs up, ends the tip loop and resets the buttons.
		super.onStop();
		stopTip = true;
		videoStopListener.onClick(null);
		videoStartStatus();
	}
	
	private void initSpjz() {
		// Created in onViewCreated, so it handles messages on the main looper. Any non-null
		// msgText is shown in tvSpjd after the switch.
		handler_ = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String msgText = null;
				switch (msg.what) {
				case 3:
					msgText = "连接视频失败";
					videoStopListener.onClick(null);
					break;
				case 8:
					videoStopListener.onClick(null);
					// The searching text returns only when startTime is 1, that is, after exactly
					// one start press.
					if(startTime == 1){
						videoStopStatus();
						msgText = "视频搜索中...";
					}
					break;
				case 662:
				case 664:
					msgText = "无见证人员等待视频,请稍后发起视频";
					videoStopListener.onClick(null);
					break;
				case 663:
					// msg.obj holds the SDK's queue text. The number between 第 and 位 is parsed,
					// and the text is rebuilt with that number used for both the position and the
					// minutes. For example, 第2位 gives 2 for both.
					msgText = (String) msg.obj;
					//您当前排在队列中第2位，预计等待时间2分钟以内，请稍侯，谢谢！
					int indexS = msgText.indexOf("第");
					int indexE = msgText.indexOf("位");
					LogUtils.d(msgText.substring(indexS, indexE-1));
					Integer num = Integer.valueOf(msgText.substring(indexS+1, indexE));
					msgText = "您当前排在队列中第"+num+"位，预计等待时间"+num+"分钟以内，请稍侯，谢谢！";
					final String copyStr = msgText;
					stopTip = false;
					// Only one animation thread runs at a time, so the previous one is interrupted
					// before it is replaced.
					if(tipUpdateThread != null && tipUpdateThread.isAlive()){
						tipUpdateThread.interrupt();
					}
					tipUpdateThread = new Thread(new Runnable() {
						
						int i = 0;
						String[] tips = new String[]{".", "..", "..."};
						
						@Override
						public void run() {
							final String tip = copyStr;
							try {
								// Once a second the thread appends ".", ".." or "..." in turn to
								// the text until stopTip turns true. Events 670 and 672's stop
								// path, hided and onStop all set it.
								while(true){
									Thread.sleep(1000l);
									LogUtils.d("视频提示循环...." + tip);
									if(stopTip)break;
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tvSpjd.setText(copyStr+tips[(i)%3]);
										}
									});
									// Keeps i cycling through 0, 1 and 2 to index tips.
									i = (++i)%3;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					tipUpdateThread.start();
					break;
				case 669:
					videoStopListener.onClick(null);
					break;
				case 670:
					//视频开始
					msgText = "视频接通成功,请不要随意挂断或切换其他界面";
					stopTip = true;
					break;
				case 671:
					//视频结束
					videoStopListener.onClick(null);
					msgText = null;
					break;
				case 672:
					//视频结果
					LogUtils.d("视频见证结果:"+mActivity.khlcData.sptg);
					// The listener sets sptg before it sends this message, so the check reads this
					// call's verdict. On failure, msg.obj carries the reason the listener
					// extracted.
					if(mActivity.khlcData.sptg){
						mActivity.nextStep(null);
					} else {
						MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, "视频见证未通过[原因:"+msg.obj+"]");
					}
					videoStopListener.onClick(null);
					msgText = null;
					break;
				case 690:
					//视频连接完成
					aximApi.ShowRemoteRenderer(ll_remote_video,true);
					break;
				// videoServerNames is already filled by the listener, so startAgent can choose a
				// server.
				case 757:
					msgText = "视频服务器搜索成功,等待接通视频";
					videoStopStatus();
					startAgent();
					break;
				default:
					break;
				}
				if(msgText != null){
					tvSpjd.setText(msgText);
				}
			}
		};
		btnQhsp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decides which pane is currently big from ll_video's measured width. If that
				// width equals smallSizeW, the local pane is enlarged.
				if(ll_video.getMeasuredWidth() == smallSizeW){
					changeVideo(bigSizeW, bigSizeH, smallSizeW, smallSizeH);
				}else{
					changeVideo(smallSizeW, smallSizeH, bigSizeW, bigSizeH);
				}
			}
		});
		
		btnstart_video.setOnClickListener(videoStartListener);
		btnstop_video.setOnClickListener(videoStopListener);
		videoStartStatus();
	}
	
	/**
	 * The casts require both panes to sit in a FrameLayout, otherwise a ClassCastException is
	 * thrown.
	 */
	private void changeVideo(int ll_video_w, int ll_video_h, int ll_remote_video_w, int ll_remote_video_h) {
		FrameLayout.LayoutParams ll_video_param = (FrameLayout.LayoutParams) ll_video
				.getLayoutParams();
		FrameLayout.LayoutParams ll_remote_video_param = (FrameLayout.LayoutParams) ll_remote_video
				.getLayoutParams();
		ll_video_param.width = ll_video_w;
		ll_video_param.height = ll_video_h;
		
		ll_remote_video_param.width = ll_remote_video_w;
		ll_remote_video_param.height = ll_remote_video_h;
		
		ll_video.setLayoutParams(ll_video_param);
		ll_remote_video.setLayoutParams(ll_remote_video_param);
	}
	
	private View.OnClickListener videoStartListener  = new View.OnClickListener() {
		// The network check comes first. Debug mode skips the call and moves to the next step.
		// With two or more cameras, device 1 is used and rate is set to "270". With one camera,
		// device 0 and "90" are used. With none, both are left unchanged. The server-list reply
		// comes back as event 757.
		@Override
		public void onClick(View v) {
			if(!checkNetworkType())return;
			if(Config.debug){
				mActivity.nextStep(null);
			}else{
				videoStopStatus();
				if(aximApi.IsInService()){
					MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, "当前正在服务中...");
				}else{
					List<AxIMCameraDeviceInfo> devList = aximApi.GetCameraDeviceList();
					if(devList.size()>1){
						aximApi.SetCameraDeviceName(devList.get(1).deviceUniqueName);
						Log.d("MainActivity", devList.get(1).deviceUniqueName);
						rate = "270";
					}else if(devList.size()>0){
						aximApi.SetCameraDeviceName(devList.get(0).deviceUniqueName);
						Log.d("MainActivity", devList.get(0).deviceUniqueName);
						rate = "90";
					}
					aximApi.GetAgentaudioserverList(videoIp, videoPort,
							video_customer);
					tvSpjd.setText("视频搜索中...");
					// Counts the start presses, which the handler's event 8 case reads.
					startTime++;
				}
			}
		}
	};
	
	private View.OnClickListener videoStopListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			videoStartStatus();
			
			if (aximApi != null) {
				aximApi.StopAgent();
			}
			if(thread != null){
				thread.interrupt();
			}
			if(!isAddVideo){
				ImageView ivVideoDefault = new ImageView(mActivity);
				ivVideoDefault.setImageResource(R.drawable.icon_video_default);

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				lp1.gravity = Gravity.CENTER;
				ivVideoDefault.setScaleType(ImageView.ScaleType.CENTER_INSIDE);// 设置图片居中，图片原始尺寸小于imageView所占控件的尺寸，则不进行缩放。
				ll_video.addView(ivVideoDefault, lp1);
				isAddVideo = true;
			}
		}

	};
	
	private void videoStartStatus(){
		// When the verdict passed and Config.setSpjzBtg is off, the start button is relabelled and
		// its listener replaced so that it advances to the next step.
		if(mActivity.khlcData.sptg && !Config.setSpjzBtg){
			tvSpjd.setText("视频见证已通过,请点击下一步");
			btnstart_video.setText(R.string.txt_next);
			btnstart_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.nextStep(null);
				}
			});
			btnstart_video.setVisibility(View.VISIBLE);
			btnstop_video.setVisibility(View.GONE);
			btnQhsp.setVisibility(View.GONE);
		} else {
			tvSpjd.setText("请点击发起视频");
			btnstart_video.setVisibility(View.VISIBLE);// 视频发起按钮
			btnstop_video.setVisibility(View.GONE);// 视频挂断按钮
		}
		tvSpjdTs.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the start button and shows the hint text while a call is being set up or running.
	 */
	private void videoStopStatus() {
		btnstart_video.setVisibility(View.GONE);// 视频发起按钮
		tvSpjdTs.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Volatile because tipUpdateThread reads it while handler_ and the lifecycle methods write it.
	 */
	volatile boolean stopTip = false;
	
	private int startTime = 0;
	private AxIMAndroidAPI aximApi = null;
	
	private AxIMMessageListener aximListener = new AxIMMessageListener() {
		// Turns each SDK event into text in msg2, updating khlcData or the server list for some
		// codes. It then forwards the code and msg2 to handler_, so screen work happens on the
		// main looper.
		public void HandleMessage(final String msg, int what, int msg_subwhat) {
			String msg2 = "";
			switch (what) {
			case 2:// 登录成功
				msg2 = "登录成功";
				break;
			case 3:// 登录失败
				msg2 = "登录失败";
				break;
			case 662:// 当前无座席，要求离开请求队列,同时关闭视频
				msg2 = "当前无座席，要求离开请求队列,同时关闭视频";
				isAddVideo = false;
				break;
			case 663:// 加入排队请求队列等待请求视频 msg为排第几位
				msg2 = msg;
				break;
			case 664:// 加入座席请求队列失败，可能当前无座席或工作组不存在
				msg2 = "加入座席请求队列失败，可能当前无座席或工作组不存在";
				isAddVideo = false;
				break;
			case 689:// 视频连接初始化
				msg2 = "视频连接初始化";
				break;
			case 669:
			case 8:// 请求关闭视频
				msg2 = "请求关闭视频";
				break;
			case 671:// 视频见证服务结束
				msg2 = "视频见证服务结束（座席房间会话结束，视频连接可能先于会话结束）, msg为房间号";

				break;
			case 670:// 视频见证服务开始
				msg2 = "视频见证服务开始（从座席房间会话建立起，此时视频可能尚未连接）, msg为房间号";
				isAddVideo = false;
				System.out.println(msg);
				try {
					// The 15 and 11 are the lengths of the opening tags. Only the part before '@'
					// is kept, so <jid-agent>abc@host</jid-agent> gives userid "abc".
					mActivity.khlcData.khsp = msg.substring(msg.indexOf("<jid-workgroup>")+15, msg.indexOf("</jid-workgroup>")).split("@")[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mActivity.khlcData.userid = msg.substring(msg.indexOf("<jid-agent>")+11, msg.indexOf("</jid-agent>")).split("@")[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 672:// 返回视频审查结果, msg中含是否通过及原因
				msg2 = "";
				System.out.println(msg);
				// Passed only if the text contains param="true". The reason is read from the first
				// reason="..." attribute, so reason="blur" gives "blur". If the attribute is
				// absent, msg2 stays empty.
				mActivity.khlcData.sptg = msg.indexOf("param=\"true\"") != -1;
				try {
					String split[] = msg.split("reason=\"");
					msg2 = split[1].split("\"")[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 673:// 座席等待超时
				msg2 = "座席等待超时";
				break;
			case 690:// 视频连接完成
				msg2 = "视频连接完成（session层连接完成，此时音视频数据通讯层存在不通的可能）";
				break;
			case 691:// 视频连接结束
				msg2 = "视频连接结束";
				break;
			case 757:// 录制服务器列表
				msg2 = "录制服务器列表-------" + msg;
				// Entries are separated by '&' and empty ones are skipped. Each entry keeps its
				// text before the first ';', so "a;1&b;2" gives [a, b].
				String[] split = msg.split("&");
				videoServerNames = new ArrayList<String>();
				for (int i = 0; i < split.length; i++) {
					String str = split[i];
					if(TextUtils.isEmpty(str))continue;
					try {
						videoServerNames
						.add(split[i].split(";")[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			LogUtils.d(msg2);
			LogUtils.d("msg==" + msg + "|code==" + what + "|sub_code==" + msg_subwhat);
			Message m = new Message();
			m.what = what;
			m.obj = msg2;
			handler_.sendMessage(m);
		}
	};
	
	private void startAgent() {
		// Runs the "startVideo" task with khlcData and a callback. The callback receives a uuid,
		// which is embedded in the info URL sent as the XML parameter to StartAgent together with
		// the phone number. The buttons switch to call status at the end in both branches.
		thread = new WskhSpjzThread(mActivity);
		thread.setShowProgress(true);
		thread.execute("startVideo", new Object[] { mActivity.khlcData, new WskhSpjzThread.VideoAction() {

			@Override
			public void afterVideoPrepared(String uuid) {
				UUID = uuid;
				if(videoServerNames != null && videoServerNames.size() > 0){
					if(videoServerNames != null && videoServerNames.size() > 0){
						// Choosing at random spreads calls over the listed servers.
						videoServerName = videoServerNames.get(new Random().nextInt(videoServerNames.size()));
					}
					LogUtils.d("视频见证地址:" + videoIp + ":"
							+ videoPort);
					LogUtils.d("视频见证分组:" + video_group);
					LogUtils.d("视频见证营业部:" + yyb);
					LogUtils.d("视频见证客户姓名:" + mActivity.khlcData.khxm);
					LogUtils.d("视频见证客户经理:" + video_customer);
					LogUtils.d("视频见证非现场开户地址:" + video_fxckh_url);
					LogUtils.d("视频见证媒体服务器:" + videoServerName);
					OpenSpeaker();
					String url = video_fxckh_url + "/wskh/mobile/cowork/getUserInfoByUUID?uuid=" + UUID;
					StringBuffer sbf = new StringBuffer();
					sbf.append("<param>");
					sbf.append("<url>"+url+"</url>");
					sbf.append("<mobileNo>"+mActivity.khlcData.sjh+"</mobileNo>");
					sbf.append("<khfs>3</khfs>");
					sbf.append("<khfsmc>视频见证</khfsmc>");
					sbf.append("</param>");
					LogUtils.d("视频见证客户信息参数:"+sbf.toString());
					aximApi.StartAgent(videoIp, videoPort,
							yyb, mActivity.khlcData.khxm, video_customer, sbf.toString(), video_group, videoServerName,rate,
							ll_video);
				}else{
					// 服务器列表为空：不再请求列表(其回复又会startAgent，循环不止)，按连接视频失败结束，由用户重新发起
					handler_.sendEmptyMessage(3);
				}
				videoStopStatus();
			}

		} });
	}
	
	Thread tipUpdateThread = null;
	
	boolean setSize = false;
	
	boolean getVideoList = false;
	
	public void OpenSpeaker() {
		// Turns on the speakerphone and sets the music stream to its maximum, showing the system
		// volume panel.
		AudioManager audioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.setSpeakerphoneOn(true);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_SHOW_UI);
	}
	
	private boolean checkNetworkType(){
		
		boolean canGoNext = false;
		LogUtils.d("开始检测网络");
		// Type 0 shows the no-network tip, and types 1 and 2 show the 2G tip. Any other value
		// allows the call.
		int networkType = NetworkUtil.getNetWorkType(mActivity);
		switch (networkType) {
			case 0:
				LogUtils.d("您当前无网络");
				MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, mActivity.getResources().getString(R.string.tip_not_network));
				break;
			case 1:
			case 2:
				LogUtils.d("您当前2G网络");
				MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, mActivity.getResources().getString(R.string.tip_2g_network));
				break;
			default://3G,4G,WIFI
				LogUtils.d("您当前3G以上或wifi网络");
				canGoNext = true;
				break;
		}
		LogUtils.d("检测结果："+canGoNext);
		return canGoNext;
	}
	
}
