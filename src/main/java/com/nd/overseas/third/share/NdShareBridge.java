/*
 * Forwards share setup and activity lifecycle callbacks to same-named static methods of a share
 * class that is looked up by its fully qualified name at runtime through ReflectUtil, so no
 * compile-time reference to that class exists here. Each method passes its arguments through
 * unchanged, with a Class array that must match the target method's parameter types exactly for
 * the lookup to find it.
 */
package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.util.ReflectUtil;

/**
 * 分享简单的映射
 */
public class NdShareBridge {

	public static void init(Context context) {
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"init", new Class[] { Context.class },
				new Object[] { context });
	}

	public static void onResume(Activity activity) {
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"onResume", new Class[] { Activity.class },
				new Object[] { activity });
	}

	public static void onStart(Activity activity) {
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"onStart", new Class[] { Activity.class },
				new Object[] { activity });
	}

	public static void onStop(Activity activity) {
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"onStop", new Class[] { Activity.class },
				new Object[] { activity });
	}

	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// int.class, not Integer.class, describes the two primitive parameters; the ints
		// themselves are autoboxed into the Object array for the call.
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"onActivityResult", new Class[] { Activity.class, int.class,
						int.class, Intent.class }, new Object[] { activity,
						requestCode, resultCode, data });
	}

	
	public static void onPause(Activity activity) {
		ReflectUtil.invokeStaticMethod("com.nd.tool.share.NdShare",
				"onPause", new Class[] { Activity.class },
				new Object[] { activity });
	}
	


}
