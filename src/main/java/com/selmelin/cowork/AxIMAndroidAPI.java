/*
 * Java front end to a native agent library. The constructor loads and initializes the library,
 * StartAgent shows a local preview and starts a session on a worker thread, and StopAgent tears
 * down renderers and views. StartAgent, StopAgent and ShowRemoteRenderer all read and clear the
 * same renderer and view-group fields. OnStateMessage passes state codes to registered listeners
 * and, for five codes, posts to a Handler that calls StopAgent.
 */
package com.selmelin.cowork;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.videoengine.CaptureCapabilityAndroid;
import org.webrtc.videoengine.ViERenderer;

public class AxIMAndroidAPI implements AxIMAndroidAPIInterface {

  private static final String TAG = "COWORK";
  private Context context_;

  private ViewGroup view_group_;
  private ViewGroup remote_renderer_holder_;
  private SurfaceView remote_renderer_;

  // Default server info.
  private String server_ = "203.0.113.10";
  private int port_ = 3200;
  /**
   * Kept across sessions, because StartAgent replaces it only with a non-null, non-empty work
   * group, so an empty argument reuses the last value.
   */
  private String work_group_ = "openaccount_1@workgroup.example";

  // State change message handler
  private Handler handler_;

  // AxIMMessageListener
  private CopyOnWriteArrayList<AxIMMessageListener> message_listeners_;

  public AxIMAndroidAPI(Context context) {
	  
    Log.d(TAG, "Loading axim API......");

    // The library has to be loaded before any native method is called, including jNativeInit just
    // below.
    System.loadLibrary("cowork");
    
    Log.d(TAG, "Calling native init...");
    // A failed native init aborts construction with a RuntimeException, so no instance is returned
    // without working native state.
    if (!jNativeInit(context)) {
      Log.e(TAG, "Native init failed");
      throw new RuntimeException("Native init failed");
    }
    Log.d(TAG, "Native init successful");

    context_ = context;

    // The list is created lazily by RegisterMessageListener, and both OnStateMessage and
    // UnRegisterMessageListener check it for null.
    this.message_listeners_ = null;  // 注册消息回调的observer

    camera_name_ = "";
    question_ex_ = "";
    username_ = "";
    customer_info_ = "";
    audio_server_domain_ = "";
    userid_ = "guest";
    rotate_ = "0";
    // Bound to the Looper of the constructing thread, so stop requests posted by OnStateMessage
    // run StopAgent on that thread, not on the caller's.
    handler_ = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
	        // Codes 669 and 8 fall through to the shared StopAgent call, so all five codes end the
	        // session.
	        case 669:
	        case 8:
	        	
	        case 3:
	        case 664: // 加入排队失败(可能当前无坐席或者工作组)
	        case 662:
	          StopAgent();
	          break;
        }
      }
    };

  }

  
  private String camera_name_;
  private String question_ex_;
  private String username_;
  private String userid_;
  private String customer_info_;
  private String audio_server_domain_;
  private String rotate_;
  public int StartAgent(final String server, final int port,
          final String question_ex, final String username, final String userid,
          final String customer_info, 
          String work_group, final String audio_server_domain, final String rotate,
          ViewGroup view_group) {
	  Log.d(TAG, "Start Agent......");
	  // Stopping first clears any earlier renderers and view group, so a repeated StartAgent
	  // replaces the running session instead of stacking views.
	  StopAgent();
	  view_group_ = view_group;

	  server_ = server;
	  port_ = port;
	  question_ex_ = question_ex;
	  username_ = username;
	  if (work_group != null && work_group.length() > 0) {
		  work_group_ = work_group;
	  }
	  customer_info_ = customer_info;
	  userid_ = userid;
	  audio_server_domain_ = audio_server_domain;
	  rotate_ = rotate;
	  
	  // The group is emptied and given a fresh local preview surface before the native start runs
	  // asynchronously.
	  view_group_.removeAllViews();
	  SurfaceView svLocal = ViERenderer.CreateLocalRenderer(context_);
	  view_group_.addView(svLocal);
	  // The thread takes this call's values, so a later call can't change what this session
	  // receives.
	  final String camera_name = camera_name_;
	  final String work_group_used = work_group_;
	  new Thread(new Runnable() {
		  @Override
		  public void run() {
			  jSetCameraDeviceName(camera_name);
			  
			  jStartAgent(server, port,
			          question_ex,
			          username,
			          userid,
			          work_group_used,
			          customer_info,
			          audio_server_domain,
			          rotate
			  );
		  }
	  }).start();
	  
	  // Always returns 0 at once. The native start result is discarded, and progress arrives later
	  // through OnStateMessage.
	  return 0;
  }
  
  
  public int GetAgentaudioserverList(final String server, final int port,
          final String userid){
	  Log.d(TAG, "GetAgentaudioserverList......");
	  // This also ends any running session and detaches its views.
	  StopAgent(); 
	  
	  server_ = server;
	  port_ = port;
	  userid_ = userid;
	  
	  new Thread(new Runnable() {
		  @Override
		  public void run() {			  
			  jGetAgentaudioserverList(server, port, userid);
		  }
	  }).start();
	  
	  return 0;
  }
  
  public int SetCustomerInfo(final String customer_info){
	  customer_info_ = customer_info;
	  // The native call runs asynchronously, and the method always returns 0 without waiting for
	  // it.
	  new Thread(new Runnable() {
		  @Override
		  public void run() {			  
			  jSetCustomerInfo(customer_info);
		  }
	  }).start();
	  return 0;
  }

  public int StopAgent() {
    Log.d(TAG, "Stop Agent......");
    // The remote renderer is hidden before the native stop, and the views are cleared after it.
    // Each field is nulled, so a second StopAgent only repeats the native call.
    if (remote_renderer_ != null) {
      ShowRemoteRenderer(null, false);
    	remote_renderer_ = null;
    }
    int result = jStopAgent();
    if (view_group_ != null) {
    	view_group_.removeAllViews();
    	view_group_ = null;
    }
    if (remote_renderer_holder_ != null) {
    	remote_renderer_holder_.removeAllViews();
    	remote_renderer_holder_ = null;
    }
    return result;
  }

  public int ShowRemoteRenderer(ViewGroup remote_renderer_holder, boolean show) {
    Log.d(TAG, "Show Remote Renderer......");
    int result = 0;
    if (show) {
      if (remote_renderer_ != null) {
        // An existing renderer is torn down first, which also clears the old holder, so at most
        // one remote renderer exists at a time.
        ShowRemoteRenderer(null, false);
      }
      remote_renderer_holder_ = remote_renderer_holder;
      remote_renderer_ = ViERenderer.CreateRenderer(context_, false);
      remote_renderer_.setZOrderOnTop(true);
      if (remote_renderer_holder_ != null) {
        remote_renderer_holder_.addView(remote_renderer_);
      } else {
        // Without a holder, the renderer goes into the view group set by StartAgent, so StartAgent
        // must have run first.
        view_group_.addView(remote_renderer_);
      }
      result = jShowRemoteRenderer(remote_renderer_, true);
    } else {
      // The native hide runs only if a renderer exists. Otherwise the result stays 0.
      if (remote_renderer_ != null) {
        result = jShowRemoteRenderer(null, false);
      }
      // With a holder, every view in it is removed, not only the renderer.
      if (remote_renderer_holder_ != null) {
        remote_renderer_holder_.removeAllViews();
      } else if (remote_renderer_ != null) {
        view_group_.removeView(remote_renderer_);
      }
      remote_renderer_ = null;
      remote_renderer_holder_ = null;
    }
    return result;
  }
  
  public boolean IsInService() {
    return jIsInService();
  }
  
  public List<AxIMCameraDeviceInfo> GetCameraDeviceList() {
    return AxIMCameraDevice.GetDeviceList();
  }
  
  public void SetCameraDeviceName(final String camera_name) {
    camera_name_ = camera_name;
  }
  
  public int SetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixed_capability) {
    return jSetCaptureCapability(capability, fixed_capability);
  }
  
  public CaptureCapabilityAndroid[] GetCaptureCapabilities() {
    return jGetCaptureCapabilities();
  }
  
  public boolean Reset() {
    if (IsInService()) {
      Log.d(TAG, "AxIMAndroidAPI.Reset Warning: 当前正在服务中，请先关闭当前服务。");
      return false;
    }
    // The boolean from jReset is ignored. True only means the in-service check passed.
    jReset();
    return true;
  }
  
  public void OnStateMessage(String msg, int code, int sub_code) {
    // 处理AxIMMessageListener的调用
    if (message_listeners_ != null) {
      // CopyOnWriteArrayList iterates over a snapshot, so listeners can register or unregister
      // during dispatch without a ConcurrentModificationException.
      for (AxIMMessageListener listener : message_listeners_) {
        listener.HandleMessage(msg, code, sub_code);
      }
    }
    // Every listener sees each code first. These five codes then also trigger StopAgent through
    // handler_.
    if( code == 669
        || code == 662
        || code == 664
        || code == 8
        || code == 3) {
      handler_.sendEmptyMessage(code);
    }
  }

  public int RegisterMessageListener(AxIMMessageListener listener) {
    if (message_listeners_ == null) {
      message_listeners_ = new CopyOnWriteArrayList<AxIMMessageListener>();
    }
    // Duplicates are allowed, so a listener added twice is called twice per message. The new list
    // size is returned.
    message_listeners_.add(listener);
    return message_listeners_.size();
  }

  public int UnRegisterMessageListener(AxIMMessageListener listener) {
    if (message_listeners_ == null) {
      // Returns -1 only if no listener was ever registered. After that it returns the remaining
      // count, even when the listener was not in the list.
      return -1;
    }
    message_listeners_.remove(listener);
    return message_listeners_.size();
  }

  private native boolean jNativeInit(Context context);
  private native int jShowRemoteRenderer(SurfaceView surfaceView, boolean is_windows);
  private native int jSetCameraDeviceName(String camera_name);
  private native int jSetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixedCapability);
  private native int jGetAgentaudioserverList(String server, int port, String userid);
  private native int jSetCustomerInfo(String customer_info);
  private native int jStartAgent(
		  String server, int port,
          String question_ex,
          String username,
          String userid,
          String work_group,
          String customer_info,
          String audio_server_domain,
          String rotate
  );
  private native int jStopAgent();
  private native boolean jIsInService();
  private native CaptureCapabilityAndroid[] jGetCaptureCapabilities();
  private native boolean jReset();

}
