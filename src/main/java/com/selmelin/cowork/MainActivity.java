/*
 * Demo screen that drives AxIMAndroidAPI with three buttons. The first lazily creates the API and
 * registers this activity as its listener. Unless a session is running, it then picks the first
 * camera and starts an agent with fixed test values inside a LinearLayout. The second stops the
 * agent, and the third cycles through the camera's capture capabilities. HandleMessage turns state
 * codes into text and prints it.
 */
package com.selmelin.cowork;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.selmelin.android.zhwskh.R;

import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

public class MainActivity extends Activity implements AxIMMessageListener {

  /**
   * Created on the first start click and reused after that.
   */
  private AxIMAndroidAPI aximApi = null;
  /**
   * Counts clicks of the capability button; taken modulo the capability count, it picks which
   * capability to apply next.
   */
  private int captureCapabilityIndex = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alertv1_layout);
    
    Button button_startAgent = (Button) findViewById(cn.com.selmelin.android.R.id.time);
    button_startAgent.setOnClickListener(new View.OnClickListener() { 
      public void onClick(View v) { 
        LinearLayout llLocalSurface = (LinearLayout) findViewById(cn.com.selmelin.android.R.id.date);
        // Only the first click creates the API and registers the listener, so later clicks add no
        // duplicate registrations.
        if (aximApi == null) {
          aximApi = new AxIMAndroidAPI(getApplicationContext());
          aximApi.RegisterMessageListener(MainActivity.this);
        }
      
        // A running session shows a dialog instead of starting a second one.
        if (aximApi.IsInService()) {
          AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
          .setTitle("当前正在服务中...")
          .create();
          dialog.show();
        } else {
          List<AxIMCameraDeviceInfo> cameraDeviceList = aximApi.GetCameraDeviceList();
          // With no cameras, no name is set, and the API keeps its current camera name, which is
          // empty by default.
          if (cameraDeviceList.size() > 0) {
            aximApi.SetCameraDeviceName(cameraDeviceList.get(0).deviceUniqueName);
            Log.d("MainActivity",cameraDeviceList.get(0).deviceUniqueName);
          }
          // The empty work group argument makes the API keep its default work group.
          aximApi.StartAgent(
                  "192.168.0.32",
                  5222,
                  "2012",
					"中国人",
					"userid",
					"<b>中国人信息</b>",
					"",
					"",
					"0",
					llLocalSurface);
        }
      
      } 
    }); 
    
    
    Button button_stopAgent = (Button) findViewById(cn.com.selmelin.android.R.id.datetime);
    button_stopAgent.setOnClickListener(new View.OnClickListener() { 
      public void onClick(View v) { 
        if (aximApi != null) {
          // Does nothing if the start button was never clicked.
          aximApi.StopAgent();
        }
      }
    }); 
    
    Button button_showRemoteRender = (Button) findViewById(cn.com.selmelin.android.R.id.fmt_111111);
    button_showRemoteRender.setOnClickListener(new View.OnClickListener() { 
      public void onClick(View v) { 
        if (aximApi != null) {
          Log.d("MainActivity", "GetCaptureCapability");
          CaptureCapabilityAndroid[] capabilities = aximApi.GetCaptureCapabilities();
          for (int i = 0; i < capabilities.length; ++i) {
            Log.d("MainActivity", "capabilities " + i + ":  width-" + capabilities[i].width 
                + "  height-" + capabilities[i].height
                + "  maxFPS-" + capabilities[i].maxFPS);
          }
          if (capabilities.length > 0) {
            // Example: with 3 capabilities, clicks 1 to 4 select indices 0, 1, 2, 0.
            int nIndex = captureCapabilityIndex % capabilities.length;
            captureCapabilityIndex += 1;
            capabilities[nIndex].maxFPS = 8;  // Test code
            // Passing true asks the API for a fixed capability rather than an adjustable one.
            aximApi.SetCaptureCapability(capabilities[nIndex], true);
          }
        }
      }
    }); 
    
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.xml.config, menu);
    return true;
  }

  /**
   * Codes not listed print an empty line. Following the 663 text, a sub_code of 0x0305 would mean
   * queue position 3 and a wait of about 5 minutes.
   */
  public void HandleMessage(String msg, int code, int sub_code) {
    String stateStr = "";
    if (code == 669) {
      stateStr = "请求关闭视频";
    } else if (code == 2) {
      stateStr = "登录成功";
    } else if (code == 662) {
      stateStr = "当前无座席，要求离开请求队列,同时关闭视频";
    } else if (code == 663) {
      stateStr = "加入座席请求队列成功，sub_code值高八位表示在队列中的位置，低八位表示所要等待的大概时间（分钟），msg表示提示文本";
    } else if (code == 664) {
      stateStr = "加入座席请求队列失败，可能当前无座席或工作组不存在";
    } else if (code == 670) {
      stateStr = "视频见证服务开始（从座席房间会话建立起，此时视频可能尚未连接）, msg为房间号";
      System.out.println(msg);
    } else if (code == 671) {
      stateStr = "视频见证服务结束（座席房间会话结束，视频连接可能先于会话结束）, msg为房间号";
    } else if (code == 672) {
      stateStr = "视频见证结果（XML格式结果，可能在视频连接时、也可能在视频连接结束后发送）, 由应用层自身解析XML内容";
      System.out.println(msg);
    } else if (code == 689) {
      stateStr = "视频连接初始化";
    } else if (code == 690) {
      stateStr = "视频连接完成（session层连接完成，此时音视频数据通讯层存在不通的可能）";
    } else if (code == 691) {
      stateStr = "视频连接结束";
    } else if (code == 673) {
      stateStr = "座席等待超时";
    } else if (code == 8) {
      stateStr = "请求关闭视频";
    }
    // Prints on every call, even when no text matched the code.
    System.out.println(stateStr);
  }

}
