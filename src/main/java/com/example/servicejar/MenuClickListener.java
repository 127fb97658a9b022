/*
 * Handles a click on the floating menu entry by opening one of two activities for the package in
 * CoreService.currentPackage and reporting stats through sendStat. CoreService.type picks the
 * activity. The task flags depend on whether currentPackage is this app's own package, and a null
 * package takes the same flags as a foreign one.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class MenuClickListener implements View.OnClickListener {
	private CoreService service;

	MenuClickListener(CoreService core) {
		this.service = core;
	}

	/**
	 * With no network (-1), only a toast is shown. Otherwise hideMenu runs, then type 0 opens
	 * TopActivity and type 1 opens ApplyActivity.
	 */
	public final void onClick(View v) {
		// Network status is checked before CURRENT_NETWORK_STATE_TYPE is read, and a value of -1
		// takes the toast branch.
		ApiFactory.checkNetworkStatus(this.service.context);
		int networkType = GlobalConfig.CURRENT_NETWORK_STATE_TYPE;
		if (networkType != -1) {
			this.service.hideMenu();
			if (this.service.type == 0) {
				Intent intent;
				String currentPackage = this.service.currentPackage;
				if (currentPackage != null) {
					String packageName = this.service.getApplicationContext()
							.getPackageName();
					// This app's own package gets NEW_TASK|SINGLE_TOP, other packages NEW_TASK|CLEAR_TASK.
					if (currentPackage.equals(packageName)) {
						intent = new Intent(this.service.context,
								TopActivity.class);
						// TopActivity gets the package under the key pagename, currentType as c
						// and currentGroupId as c2. The three branches differ only in their launch
						// flags.
						intent.putExtra("pagename", this.service.currentPackage);
						intent.putExtra("c", this.service.currentType);
						intent.putExtra("c2", this.service.currentGroupId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Starting an activity from a Service context requires
						// FLAG_ACTIVITY_NEW_TASK, so every branch sets it.
						this.service.startActivity(intent);
					} else {
						// 启动top
						intent = new Intent(this.service.context,
								TopActivity.class);
						intent.putExtra("pagename", this.service.currentPackage);
						intent.putExtra("c", this.service.currentType);
						intent.putExtra("c2", this.service.currentGroupId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						this.service.startActivity(intent);
					}
				} else {
					// 启动top
					intent = new Intent(this.service.context, TopActivity.class);
					intent.putExtra("pagename", this.service.currentPackage);
					intent.putExtra("c", this.service.currentType);
					intent.putExtra("c2", this.service.currentGroupId);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					this.service.startActivity(intent);
				}
				// Stat 14 is sent after any TopActivity launch, whichever flag branch ran.
				this.service.sendStat(14, this.service.currentPackage);
			} else {
				Intent intent;
				// A type other than 0 or 1 still hides the menu, but it opens nothing and sends no
				// type-specific stat.
				if (this.service.type == 1) {
					String currentPackage = this.service.currentPackage;
					if (currentPackage != null) {
						String packageName = this.service
								.getApplicationContext().getPackageName();
						if (currentPackage.equals(packageName)) {
							intent = new Intent(this.service.context,
									ApplyActivity.class);
							// ApplyActivity receives only the pagename extra, without c or c2.
							intent.putExtra("pagename",
									this.service.currentPackage);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							this.service.startActivity(intent);
						} else {
							// 启动apply
							intent = new Intent(this.service.context,
									ApplyActivity.class);
							intent.putExtra("pagename",
									this.service.currentPackage);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							this.service.startActivity(intent);
						}
					} else {
						// 启动apply
						intent = new Intent(this.service.context,
								ApplyActivity.class);
						intent.putExtra("pagename", this.service.currentPackage);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						this.service.startActivity(intent);
					}
					this.service.sendStat(33, this.service.currentPackage);
				}
			}
		} else {
			// The toast tells the user the network has a problem. hideMenu is not called in this
			// branch.
			String msg = "亲，你的网络有问题哦！";
			Context ctx = this.service.context;
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
		}
		// sendStat(1, ...) runs on every click, including offline.
		this.service.sendStat(1, this.service.currentPackage);
	}
}
