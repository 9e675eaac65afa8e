/*
 * Stand-in for the Wintone OCR camera screen as the newer authentication screens import it: the same
 * device as more.auth.wentongocr.ScanCameraActivity (photo by the system camera, recognition never
 * succeeds, result "fromocr" / "path" / "isOcrSuccess" false).
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.wentongocr;

public class ScanCameraActivity extends com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity {
}
