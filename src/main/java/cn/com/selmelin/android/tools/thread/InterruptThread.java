/*
 * Runs one reflectively chosen method of a subclass on a shared cached thread pool, with
 * cooperative stopping and progress tips. execute picks the method by ExecuteId value or by name
 * and argument types, stores the arguments, and calls run. run submits a task that binds the
 * thread to the owning activity, invokes the method and unbinds it afterwards. The volatile flags
 * are shared between the caller and the pool thread, and each instance may execute only once.
 */
package cn.com.selmelin.android.tools.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.selmelin.android.app.BaseActivity;
import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.exception.ThreadMehtodException;
import cn.com.selmelin.android.tools.thread.exception.ThreadRunException;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InterruptThread {
	private static final String TAG = "InterruptThread";
	/**
	 * 当前线程名称
	 */
	protected String threadName = "";
	/**
	 * 是否已终止
	 */
	protected volatile boolean stoped = false;
	/**
	 * 是否正在执行
	 */
	protected volatile boolean running = false;
	/**
	 * 是否显示执行情况
	 */
	protected volatile boolean showProgress = false;
	/**
	 * 是否允许用户中止
	 */
	protected volatile boolean cancelable = true;
	/**
	 * 是否已经执行过了
	 */
	protected volatile boolean executed = false;
	/**
	 * 环境上下文
	 */
	protected Context context;
	/**
	 * 当前类的class
	 */
	protected Class<?> childClass;
	/**
	 * 执行方法
	 */
	private Method executeMethod;
	/**
	 * 执行方法参数
	 */
	private Object[] params;
	private Handler innerHandler;
	protected HandlerProxy uiHandler;

	static {
		Log.d(TAG, "init thread service");
	}
	private static ExecutorService executorService = Executors
			.newCachedThreadPool();

	/**
	 * UI messages go through the activity's own handler when the context is a BaseActivity or
	 * BaseV4Activity; any other context falls back to a handler on the main looper.
	 */
	public InterruptThread(Context context) {
		this.context = context;
		this.childClass = getClass();
		if (context instanceof BaseActivity) {
			innerHandler = ((BaseActivity) context).handler;
			uiHandler = new HandlerProxy(innerHandler, this);
		} else if (context instanceof BaseV4Activity) {
			innerHandler = ((BaseV4Activity) context).handler;
			uiHandler = new HandlerProxy(innerHandler, this);
		} else {
			innerHandler = new Handler(Looper.getMainLooper());
			uiHandler = new HandlerProxy(Looper.getMainLooper(), this);
		}
	}

	private void run() {
		// executed is set before submission, so a second execute call throws even if the first
		// task has not started yet.
		if (executed) {
			throw new ThreadRunException(
					"thread can only run one time,please create a new thread!");
		} else {
			executed = true;
		}
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				threadName = Thread.currentThread().getName();
				Log.d(TAG, "thread[" + threadName + "]启动");
				if (running) {
					Log.d(TAG, "线程[" + threadName + "]已运行中...");
				} else {
					running = true;
					// An interrupt() that lands before the pool thread starts skips the method
					// entirely; this is the only place stoped is checked.
					if (stoped) {
						Log.d(TAG, "线程[" + threadName + "]已终止");
						running = false;
					} else {
						if (context instanceof BaseActivity) {
							((BaseActivity) context).bindThread(InterruptThread.this);
						} else if (context instanceof BaseV4Activity) {
							((BaseV4Activity) context)
									.bindThread(InterruptThread.this);
						}
						try {
							// Reflection refuses a public method of a non-public subclass
							// (AsyImageView's, StepManager's) without this.
							executeMethod.setAccessible(true);
							executeMethod.invoke(InterruptThread.this, params);
						} catch (Exception e) {
							throw new ThreadMehtodException("后台线程执行失败", e);
						} finally {
							running = false;
							if (context instanceof BaseActivity) {
								((BaseActivity) context)
										.unbindThread(InterruptThread.this);
							} else if (context instanceof BaseV4Activity) {
								((BaseV4Activity) context)
										.unbindThread(InterruptThread.this);
							}
						}
						Log.d(TAG, "线程[" + threadName + "]结束");
					}
				}
			}
		});
	}

	public void setShowProgress(boolean showProgress) {
		// Rejected once the task is running or the thread is stopped, since the method may already
		// be reading the flag.
		if (this.running || this.stoped) {
			throw new ThreadRunException("setShowProgress只能在execute之前调用");
		}
		this.showProgress = showProgress;
	}

	public void setCancelable(boolean cancelable) {
		if (this.running || this.stoped) {
			throw new ThreadRunException("setCancelable只能在execute之前调用");
		}
		this.cancelable = cancelable;
	}

	/**
	 * 执行ExecuteId为executeId的后台线程方法
	 * 
	 * @param executeId
	 */
	public final void execute(int executeId, Object ... params) {
		// getMethods lists public methods, including inherited ones, so the annotated method must
		// be public; the first one with a matching id wins.
		Method[] methods = childClass.getMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(ExecuteId.class)) {
				ExecuteId anno = method.getAnnotation(ExecuteId.class);
				if (anno.value() == executeId) {
					executeMethod = method;
					break;
				}
			}
		}
		if (executeMethod == null) {
			throw new ThreadMehtodException("后台线程执行函数[ExecuteId:" + executeId
					+ "]不存在");
		}
		this.params = params;
		run();
	}

	/**
	 * 执行名为executeMethodName的后台线程方法
	 * 
	 * @param executeMethodName
	 */
	public final void execute(String executeMethodName,
			Object ... params) {
		Method[] methods = childClass.getMethods();
		for (Method method : methods) {
			if (method.getName().equals(executeMethodName)) {
				Class<?>[] clzes = method.getParameterTypes();
				// A candidate matches when the argument count is equal and each argument passes
				// Class.cast. A null argument passes any parameter type, but a primitive parameter
				// rejects a boxed argument because, for example, int.class.cast(Integer) throws.
				if (clzes.length == params.length) {
					boolean matches = true;
					for (int i = 0, len = clzes.length; i < len; i++) {
						try {
							clzes[i].cast(params[i]);
						} catch (ClassCastException e) {
							Log.i(TAG, e.getMessage());
							matches = false;
							break;
						}
					}
					if (matches) {
						executeMethod = method;
						break;
					}
				}
			}
		}
		if (executeMethod == null) {
			throw new ThreadMehtodException("后台线程执行函数["
					+ executeMethodName + "]不存在");
		}
		this.params = params;
		run();
	}

	/**
	 * 打上终止标识
	 */
	public void interrupt() {
		// Only sets the flag; the pool thread is not interrupted, so a method already running must
		// check isStoped itself.
		stoped = true;
		Log.d(TAG, "为线程[" + threadName + "]打上终止标识");
	}

	public void updateProgress(String tip) {
		// Tips reach the UI only when showProgress was enabled before execute; they go out as
		// UPDATE_PROGRESS messages on the inner handler.
		if (showProgress) {
			innerHandler.sendMessage(MsgBuilder.build(MsgBuilder.UPDATE_PROGRESS,
					tip));
		}
	}

	/**
	 * Shutting down the old pool lets its queued tasks finish but refuses new ones; later
	 * executions from every instance use the new pool.
	 */
	public static void setExecutorService(ExecutorService executorService) {
		// Any other pool replaces the current one; setting the current pool again changes nothing.
		if (executorService != InterruptThread.executorService) {
			InterruptThread.executorService.shutdown();
			InterruptThread.executorService = executorService;
		}
	}

	public boolean isStoped() {
		return stoped;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public boolean isCancelable() {
		return cancelable;
	}
}
