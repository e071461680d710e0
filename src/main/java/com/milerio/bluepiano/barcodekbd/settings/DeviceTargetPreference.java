/*
 * Extends a policy item with a mutable output target, which defaults to SEND_TO_KEYBOARD when the
 * constructor is given none.
 */
package com.milerio.bluepiano.barcodekbd.settings;

import com.milerio.android.barcodekbd.preference.PolicyItem;

public class DeviceTargetPreference extends PolicyItem {

	private OutputTarget target;

	public DeviceTargetPreference(String pkgName, String label, boolean ignoreLayout, boolean start) {
		super(pkgName, label, ignoreLayout, start);
		target = OutputTarget.SEND_TO_KEYBOARD;
    }

	/**
	 * The target is stored exactly as passed, so it can be null.
	 */
	public DeviceTargetPreference(String pkgName, String label, boolean ignoreLayout, boolean start, OutputTarget t) {
		super(pkgName, label, ignoreLayout, start);
		target = t;
    }
	
	public void setTarget(OutputTarget target){
		this.target = target;
	}
	
	public OutputTarget getTarget(){
		return target;
	}
}
