/*
 * Pairs an app's ResolveInfo with its lock state; the adapters read the icon and label from it and
 * flip type when an app is locked or unlocked.
 */
package com.syvotor.applock.bean;

import android.content.pm.ResolveInfo;

/**
 * app实体类
 *
 */
public class CustomInfo {

	private ResolveInfo	ri;		//app资源文件

	private int			type;	//0: locked, 1: unlocked

	public void setResolveInfo(ResolveInfo ri) {

		this.ri = ri;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public ResolveInfo getRes(){
		return ri;
	}
	
	public int getType(){
		return type;
	}
}
