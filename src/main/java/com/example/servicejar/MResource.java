/*
 * Looks up resource ids of the running package by type and name through Resources.getIdentifier,
 * with no compile-time R references. The singleton's constructor only tries to load the package's
 * nested R classes by reflection, ignores ClassNotFoundException and stores nothing. getIdByName
 * is static and needs no instance.
 */
package com.example.servicejar;

import android.content.Context;

public class MResource{

	private static MResource instance;

	private MResource(final Context context) {
		String packageName = context.getApplicationContext().getPackageName();
			try {
				Class.forName(packageName + ".R$drawable");
			} catch (ClassNotFoundException e) {
			}
			try {
				Class.forName(packageName + ".R$layout");
			} catch (ClassNotFoundException e) {
			}
			try {
				Class.forName(packageName + ".R$id");
			} catch (ClassNotFoundException e) {
			}try {
				Class.forName(packageName + ".R$anim");
			} catch (ClassNotFoundException e) {
			}try {
				Class.forName(packageName + ".R$style");
			} catch (ClassNotFoundException e) {
			}try {
				Class.forName(packageName + ".R$string");
			} catch (ClassNotFoundException e) {
			}try {
				Class.forName(packageName + ".R$array");
			} catch (ClassNotFoundException e) {
			}
			
		
	}
	/**
	 * Returns 0 when no resource of that type and name exists; for example, className "layout"
	 * with resName "main".
	 */
	public static  int getIdByName(Context context,String className, String resName) {
		int id = context.getResources().getIdentifier(resName,
				className, context.getPackageName());
		return id;
	}

	
	public static MResource getInstance(final Context context) {
		if (instance == null)
			instance = new MResource(context);
		return instance;
	}

}
