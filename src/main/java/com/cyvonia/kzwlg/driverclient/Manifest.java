package com.cyvonia.kzwlg.driverclient;

/**
 * Automatically generated file. DO NOT MODIFY Manifest
 */
public final class Manifest {
	/**
	 * The full name is the push prefix joined with this package name.
	 */
	public static final class permission {
		public static final String driverclient = "baidu.push.permission.WRITE_PUSHINFOPROVIDER"
				+ ".com.cyvonia.kzwlg.driverclient";
	}
}
