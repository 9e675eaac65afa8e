/*
 * Touch-gesture detector contract: takes MotionEvents and reports gestures to a registered
 * OnGestureListener.
 */
package com.cyvonia.kzwlg.driverclient.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
