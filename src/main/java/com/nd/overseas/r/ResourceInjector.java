/*
 * Fills static int fields of a holder class with resource ids found by name at runtime. The
 * class's simple name is used as the resource type, with an optional prefix. injectFields returns
 * the same instance, so several holders can be chained on one injector.
 */
package com.nd.overseas.r;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceInjector {
	private String prefix;
	private String packageName;
	private Resources resources;

	public ResourceInjector(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}

	public ResourceInjector(Context context, String prefix) {
		resources = context.getResources();
		packageName = context.getPackageName();
		this.prefix = prefix;
	}

	int resolveId(String type, String name) {
		return resources.getIdentifier(name, type, packageName);
	}

	ResourceInjector injectFields(Class<?> targetClass) {
		Field[] fields = targetClass.getDeclaredFields();
		if (fields.length > 0) {
			String type = targetClass.getSimpleName();
			int idx = type.indexOf("$");
			if (idx >= 0 && (type.length() - idx) >= 1) {
				type = type.substring(idx+1);
			}

			// With prefix "abc", a field nd_icon_eye in class drawable is looked up first as
			// drawable "abc_nd_icon_eye" and then as "nd_icon_eye". A field still 0 after both
			// lookups stays 0.
			String pf = !TextUtils.isEmpty(prefix) ? prefix + "_" : "";
			for (Field field : fields) {
				try {
					int resId = (int) field.get(null);
					if (resId == 0) {
						resId = resolveId(type, pf + field.getName());
                        // fall back to the unprefixed resource name
                        if (resId == 0 && !TextUtils.isEmpty(pf)) {
                        	resId = resolveId(type, field.getName());
                        }
						field.set(null, resId);
					}
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
			}
		}
		return this;
	}
}
