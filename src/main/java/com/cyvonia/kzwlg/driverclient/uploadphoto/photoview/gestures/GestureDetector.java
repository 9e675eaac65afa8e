/*
 * Contract for a touch-event consumer that exposes a scaling flag and takes an OnGestureListener.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
