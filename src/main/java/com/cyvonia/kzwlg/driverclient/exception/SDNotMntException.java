/*
 * Checked exception that adds nothing to Exception, so callers can tell it apart only by its type.
 */
package com.cyvonia.kzwlg.driverclient.exception;

/**
 * 内存卡不存在异常
 * 
 * 
 */
public class SDNotMntException extends Exception {
	private static final long serialVersionUID = -2415317225848323245L;

}
