/*
 * Fills fields marked @InjectView with views found by id, reading the annotations by reflection.
 * Each overload differs only in where views are searched (an activity, a fragment's root view or a
 * given root) and which object receives them. A missing view or a failed set is logged and
 * skipped, so one bad field never stops the others.
 */
package cn.com.selmelin.android.app.util;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class InjectTool {

	private static final String TAG = "InjectTool";



	/**
	 * 注入View
	 *
	 * @param context
	 *            Activity
	 * @param clazz
	 *            被注入对象Class
	 */
	public static void doInjectWork(Activity context, Class<?> clazz) {
		// getDeclaredFields returns only fields declared on clazz itself, including private ones,
		// and none inherited from superclasses.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView viewAnno = field.getAnnotation(InjectView.class);
				int id = 0;
				// value wins over id: @InjectView(value = a, id = b) uses a, while @InjectView(id
				// = b) has value 0 and falls through to b.
				if(viewAnno.value()!=0){
					id = viewAnno.value();
				}else if(viewAnno.id()!=0){
					id = viewAnno.id();
				}
				// With both attributes left at their default 0 the field is skipped silently,
				// without a log entry.
				if(id!=0){
					View view = context.findViewById(id);
					if (view == null) {
						Log.e(TAG, field.getName() + "找不到View");
					} else {
						try {
							// setAccessible lets private fields be written; a view whose type does
							// not match the field makes set throw, which is caught and logged
							// below.
							field.setAccessible(true);
							field.set(context, view);
						} catch (Exception e) {
							Log.e(TAG, field.getName() + "注入异常", e);
						}
					}
				}

			}
		}
	}

	/**
	 * 注入View
	 *
	 * @param context
	 *            Fragment
	 * @param clazz
	 *            被注入对象Class
	 */
	public static void doInjectWork(Fragment context, Class<?> clazz) {
		Field[] fields = clazz.getDeclaredFields();
		// The fragment's root view comes from getView(), so this must run after the fragment's
		// view has been created, or source is null.
		View source = context.getView();
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView viewAnno = field.getAnnotation(InjectView.class);
				int id = 0;
				if(viewAnno.value()!=0){
					id = viewAnno.value();
				}else if(viewAnno.id()!=0){
					id = viewAnno.id();
				}
				if(id!=0){
					View view = source.findViewById(id);
					if (view == null) {
						Log.e(TAG, field.getName() + "找不到View");
					} else {
						try {
							field.setAccessible(true);
							field.set(context, view);
						} catch (Exception e) {
							Log.e(TAG, field.getName() + "注入异常", e);
						}
					}
				}

			}
		}
	}

	/**
	 * 注入View
	 *
	 * @param context
	 *            Fragment
	 * @param clazz
	 *            被注入对象Class
	 */
	public static void doInjectWork(android.support.v4.app.Fragment context, Class<?> clazz) {
		Field[] fields = clazz.getDeclaredFields();
		// Same lookup as the framework Fragment overload, but for the support library Fragment
		// type.
		View source = context.getView();
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView viewAnno = field.getAnnotation(InjectView.class);
				int id = 0;
				if(viewAnno.value()!=0){
					id = viewAnno.value();
				}else if(viewAnno.id()!=0){
					id = viewAnno.id();
				}
				if(id!=0){
					View view = source.findViewById(id);
					if (view == null) {
						Log.e(TAG, field.getName() + "找不到View");
					} else {
						try {
							field.setAccessible(true);
							field.set(context, view);
						} catch (Exception e) {
							Log.e(TAG, field.getName() + "注入异常", e);
						}
					}
				}

			}
		}
	}

	/**
	 * 注入View
	 *
	 * @param context
	 *            FragmentActivity
	 * @param clazz
	 *            被注入对象Class
	 */
	public static void doInjectWork(FragmentActivity context, Class<?> clazz) {
		// FragmentActivity extends Activity, so this overload is chosen at compile time for such
		// activities and behaves like the Activity one.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView viewAnno = field.getAnnotation(InjectView.class);
				int id = 0;
				if(viewAnno.value()!=0){
					id = viewAnno.value();
				}else if(viewAnno.id()!=0){
					id = viewAnno.id();
				}
				if(id!=0){
					View view = context.findViewById(id);
					if (view == null) {
						Log.e(TAG, field.getName() + "找不到View");
					} else {
						try {
							field.setAccessible(true);
							field.set(context, view);
						} catch (Exception e) {
							Log.e(TAG, field.getName() + "注入异常", e);
						}
					}
				}



			}
		}
	}

	/**
	 * 注入View
	 *
	 * @param source
	 *            查找View的根View
	 * @param context
	 *            被注入对象
	 * @param clazz
	 *            被注入对象Class
	 */
	public static void doInjectWork(View source, Object context, Class<?> clazz) {
		// General form for any holder: views are searched under source and written into context,
		// so clazz should be the class of context or one of its superclasses.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView viewAnno = field.getAnnotation(InjectView.class);
				int id = 0;
				if(viewAnno.value()!=0){
					id = viewAnno.value();
				}else if(viewAnno.id()!=0){
					id = viewAnno.id();
				}
				if(id!=0){
					View view = source.findViewById(id);
					if (view == null) {
						Log.e(TAG, field.getName() + "找不到View");
					} else {
						try {
							field.setAccessible(true);
							// If context is not an instance of the field's declaring class, set
							// throws and the error is only logged.
							field.set(context, view);
						} catch (Exception e) {
							Log.e(TAG, field.getName() + "注入异常", e);
						}
					}
				}
			}
		}
	}

}
