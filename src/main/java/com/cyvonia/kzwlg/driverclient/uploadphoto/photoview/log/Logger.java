/*
 * Logging sink with one pair of methods per level (w, v, d, i, e), each taking a tag and a message
 * and optionally a Throwable, and returning an int.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.photoview.log;

public interface Logger {

    public int w(String TAG, String msg);

    public int w(String TAG, String msg, Throwable tr);

    public int v(String TAG, String msg);

    public int v(String TAG, String msg, Throwable tr);

    public int d(String TAG, String msg);

    public int d(String TAG, String msg, Throwable tr);

    public int i(String TAG, String msg);

    public int i(String TAG, String msg, Throwable tr);

    public int e(String TAG, String msg);

    public int e(String TAG, String msg, Throwable tr);
}
