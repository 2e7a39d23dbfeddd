/*
 * Looks up Android resource ids at runtime by name, using reflection on the nested classes of the
 * app's generated R class. getInstance creates one shared instance that loads the drawable,
 * layout, id, anim, style, string, color and array classes into static fields. Every typed getter
 * passes its class and name to findResourceId, which reads the named static int field.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;

import com.elnoren.core.util.ExceptionUtil;

/**
 * 通过反射操作获取资源id
 */
public class ResourceIds {
	private static final String TAG = "Res";
	private Context context;

	private static volatile ResourceIds instance;
	/**
	 * Each class field stays null when its nested R class is not found, and any later lookup of
	 * that type then throws.
	 */
	private static Class<?> drawableClass;
	private static Class<?> layoutClass;
	private static Class<?> idClass;
	private static Class<?> animClass;
	private static Class<?> styleClass;
	private static Class<?> stringClass;
	private static Class<?> colorClass;
	private static Class<?> arrayClass;

	/**
	 * The loop runs only while instance is null, up to three times. A constructor that returns
	 * always gives a non-null object, so the instance is built once. Every later call returns that
	 * first instance and ignores the Context passed in.
	 */
	public static synchronized ResourceIds getInstance(Context context) {
		int tryTimes = 0;
		while (true) {
			if (tryTimes < 3 && instance == null) {
				instance = new ResourceIds(context);
				tryTimes++;
			} else {
				break;
			}
		}
		return instance;
	}

	/**
	 * Each nested class is looked up in its own try block. One missing class, e.g. no R$anim, is
	 * only logged and leaves just animClass null.
	 */
	private ResourceIds(Context context) {
		this.context = context;
		try {
			ExceptionUtil.log(TAG, this.context.getPackageName() + ".R$drawable");
			drawableClass = Class.forName(this.context.getPackageName()
					+ ".R$drawable");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			layoutClass = Class.forName(this.context.getPackageName()
					+ ".R$layout");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			idClass = Class.forName(this.context.getPackageName() + ".R$id");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			animClass = Class.forName(this.context.getPackageName() + ".R$anim");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			styleClass = Class.forName(this.context.getPackageName()
					+ ".R$style");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			stringClass = Class.forName(this.context.getPackageName()
					+ ".R$string");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			colorClass = Class.forName(this.context.getPackageName()
					+ ".R$color");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
		try {
			arrayClass = Class.forName(this.context.getPackageName()
					+ ".R$array");
		} catch (ClassNotFoundException e) {
			ExceptionUtil.log(TAG, e.getMessage());
		}
	}

	public int getAnimId(String aAnimName) {
		return findResourceId(animClass, aAnimName);
	}

	public int getIdId(String aIdName) {
		return findResourceId(idClass, aIdName);
	}

	public int getDrawableId(String aDrawableName) {
		return findResourceId(drawableClass, aDrawableName);
	}

	public int getLayoutId(String aLayoutName) {
		return findResourceId(layoutClass, aLayoutName);
	}

	public int getStyleId(String aStyleName) {
		return findResourceId(styleClass, aStyleName);
	}

	public int getStringId(String aStringName) {
		return findResourceId(stringClass, aStringName);
	}

	public int getColorId(String aColorName) {
		return findResourceId(colorClass, aColorName);
	}

	public int getArrayId(String aArrayName) {
		return findResourceId(arrayClass, aArrayName);
	}

	private int findResourceId(Class<?> aResClass, String aIdName) {

		// Throwing here, rather than returning -1, lets a caller tell an unloaded resource type
		// from a missing name.
		if (aResClass == null) {
			ExceptionUtil.log(TAG, "getRes(null," + aIdName + ")");
			throw new IllegalArgumentException("ResClass is not initialized.");
		}

		try {
			// The field is static, so the object passed to getInt is ignored. An unknown name,
			// e.g. getStringId("nope"), throws NoSuchFieldException, which is logged and turned
			// into -1.
			return aResClass.getField(aIdName).getInt(aIdName);
		} catch (Exception e) {
			ExceptionUtil.log(TAG, "getRes(" + aResClass.getName() + ", " + aIdName + ")");
			ExceptionUtil.log(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			ExceptionUtil.log(TAG, e.getMessage());
			return -1;
		}
	}

}
