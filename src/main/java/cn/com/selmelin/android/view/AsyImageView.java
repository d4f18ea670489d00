/*
 * An ImageView that shows a placeholder drawable for each load state and fetches remote images on
 * a background InterruptThread. A download is written to a temp .jpg and decoded at about the
 * view's size by loadLocalImage. The bitmap is kept in the shared ImageLruCache under its url, so
 * a later loadRemoteImage for that url is shown from memory with no request. View changes made on
 * the load path are posted to the UI thread, because the loader callbacks and loadLocalImage may
 * run off it. A click or long click on a failed image retries the last url, and a long click on a
 * loaded image that has a file opens it in an outside viewer.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.cache.ImageLruCache;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.response.BinaryHttpResponseHandler;
import cn.com.selmelin.android.tools.thread.ExecuteId;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.ImageUtil;
import cn.com.selmelin.android.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.Header;

public class AsyImageView extends ImageView implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "AsyImageView";
    private int unLoadImgId;
    private int loadingImgId;
    private int loadFailImgId;
    /**
     * The loader thread reads this field when it runs instead of capturing it at start, so the
     * last url set is the one that is fetched and cached.
     */
    private String url;
    private Context context;
    /**
     * 未加载状态
     */
    private static final int STATUS_UNLOAD = 1;
    /**
     * 载入中
     */
    private static final int STATUS_LOADING = 2;
    /**
     * 载入完成
     */
    private static final int STATUS_LOADED = 3;
    /**
     * 载入失败
     */
    private static final int STATUS_LOADFAIL = 4;
    private int status;
    private ImageLruCache cache;
    /**
     * The current loader. A new remote load interrupts it before replacing it.
     */
    private ImageLoadThread thread;
    /**
     * The last downloaded or local file. It is null after clearImage, and a long click needs it.
     */
    private File file;

    public AsyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    public AsyImageView(Context context) {
        super(context);
        initConfig(context);
    }

    public AsyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig(context);
    }

    private void initConfig(Context context) {
        loadFailImgId = R.drawable.icon_pic_fail;
        loadingImgId = R.drawable.loading;
        unLoadImgId = R.drawable.icon_addpic;
        this.context = context;
        setStatus(STATUS_UNLOAD);
        setOnClickListener(this);
        setOnLongClickListener(this);
        cache = ImageLruCache.getInstance();
    }

    private void setStatus(int inStatus) {
        status = inStatus;
        switch (status) {
        // The loaded state sets no drawable here; callers set the bitmap right after.
        case STATUS_LOADED:
            break;
        case STATUS_LOADING:
            setImageResource(loadingImgId);
            // Reads through super because the overridden getDrawable returns null until the image
            // is loaded. The loading resource must be an AnimationDrawable, or the cast fails.
            AnimationDrawable ad = (AnimationDrawable) AsyImageView.super
                    .getDrawable();
            ad.start();
            break;
        case STATUS_UNLOAD:
            setImageResource(unLoadImgId);
            break;
        case STATUS_LOADFAIL:
            setImageResource(loadFailImgId);
            break;
        }
    }

    public void loadRemoteImage(final String URL) {
        loadRemoteImage(URL, false);
    }

    public void loadLocalImage(File file) {
        loadLocalImage(file.getAbsolutePath());
    }

    public void clearImage() {
        post(new Runnable() {
            @Override
            public void run() {
                setStatus(STATUS_UNLOAD);
                file = null;
            }
        });
    }

    public void setUnLoadImage(int id) {
        unLoadImgId = id;
    }

    public void loadLocalImage(String fileName) {
        file = new File(fileName);
        // Before layout the measured size is 0, so the layout params are used instead. Negative
        // values such as match_parent or wrap_content fall back to 400, which means the view needs
        // layout params at this point.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0) {
            width = getLayoutParams().width;
            if (width < 0) {
                width = 400;
            }
        }
        if (height == 0) {
            height = getLayoutParams().height;
            if (height < 0) {
                height = 400;
            }
        }
        // Decoding runs on the calling thread; only the view update is posted.
        final Bitmap bitmap = ImageUtil.getBitmap(fileName, width, height);
        // 只有加载线程下载的图片才按url缓存
        final String key = thread != null && thread.isRunning() ? url : null;
        if (bitmap != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    setStatus(STATUS_LOADED);
                    setImageBitmap(bitmap);
                    if (key != null) {
                        cache.put(key, bitmap);
                    }
                }
            });
        } else {
            // 加载线程里调用时，也要在ui线程中更新视图
            post(new Runnable() {
                @Override
                public void run() {
                    setStatus(AsyImageView.STATUS_LOADFAIL);
                }
            });
        }
    }

    public synchronized void loadRemoteImage(final String URL, boolean reload) {
        if (URL == null || "".equals(URL)) {
            return;
        }
        url = URL;
        if (reload) {
            // A reload drops the cached bitmap so the image is fetched again even when it was
            // cached.
            cache.remove(url);
        } else if (cache.get(url) != null) {
            Log.d(TAG, "数据来源图片缓存");
            post(new Runnable() {
                @Override
                public void run() {
                    setStatus(STATUS_LOADED);
                    setImageBitmap(cache.get(url));
                }
            });
            return;
        }
        if (thread != null) {
            thread.interrupt();
        }
        thread = new ImageLoadThread(context);
        // 0 matches the @ExecuteId on loadImage below.
        thread.execute(ImageLoadThread.loadImage);
    }

    @Override
    public Drawable getDrawable() {
        // Hides placeholders from callers: outside the loaded state this returns null.
        if (status == STATUS_LOADED) {
            return super.getDrawable();
        } else {
            return null;
        }
    }

    public File getPictureFile() {
        return file;
    }

    @Override
    public void onClick(View v) {
        if (status == STATUS_LOADFAIL) {
            // If no url was ever set, url is null and the call returns at once.
            loadRemoteImage(url);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // 从内存缓存显示的图片没有文件
        if (status == STATUS_LOADED && file != null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            context.startActivity(intent);
        } else if (status == STATUS_LOADFAIL) {
            loadRemoteImage(url);
        }
        // Returning true consumes the long press, so onClick does not also fire for it.
        return true;
    }

    class ImageLoadThread extends InterruptThread {
        public static final int loadImage = 0;
        /**
         * Each loader has its own client, so the socket factory and header below apply only to
         * this load, not to EasyHttpEngine's shared client.
         */
        SyncHttpClient client = new SyncHttpClient();

        public ImageLoadThread(Context context) {
            super(context);
        }

        @ExecuteId(loadImage)
        public void loadImage() {
            Log.d(TAG, "数据来源网络请求");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setStatus(STATUS_LOADING);
                }
            });
            LogUtils.d("图片地址:" + url);
            try {
                client.setSSLSocketFactory(EasyHttpEngine.getSSLSocketFactory());
            } catch (IOException e) {
                // A factory failure is only printed, and the request still goes out.
                e.printStackTrace();
            }
            client.addHeader("client-type", InjectApplication.getApplication()
                    .getString(R.string.client_type));
            // url is used as given and not joined to EasyHttpEngine.getServer(), so it must be a
            // full address.
            client.get(url, new BinaryHttpResponseHandler() {

                @Override
                protected void onDataProgress(long totalBytes, long savedBytes) {
                    LogUtils.d("图片加载进度:" + savedBytes + "/" + totalBytes);
                }

                @Override
                protected void onSuccess(int statusCode, Header[] headers,
                        byte[] binaryData) {
                    try {
                        file = new File(FileUtil.getTempFolder(), UUID
                                .randomUUID().toString() + ".jpg");
                        FileUtil.saveFile(file.getAbsolutePath(),
                                new ByteArrayInputStream(binaryData));
                    } catch (IOException e) {
                        // A write failure escapes as an unchecked exception instead of showing the
                        // fail image.
                        throw new RuntimeException(e);
                    }
                    // loadLocalImage caches the bitmap under url only while this thread reports
                    // itself running.
                    loadLocalImage(file);
                }

                @Override
                protected void onFailure(Throwable error, Object responseBody) {
                    super.onFailure(error, responseBody);
                    // uiHandler comes from InterruptThread, so the fail image is set on the UI
                    // thread.
                    ImageLoadThread.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setStatus(STATUS_LOADFAIL);
                        }
                    });
                }

            });
        }

    }
}
