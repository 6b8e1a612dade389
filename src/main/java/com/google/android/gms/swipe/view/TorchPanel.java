package com.google.android.gms.swipe.view;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.AttributeSet;
import android.view.View;

import o.Logger;
import o.LoggerFactory;

/**
 * 手电筒: turns the camera torch on and off, and shows itself while it is on
 */
public class TorchPanel extends View {
    private static final Logger log = LoggerFactory.create(TorchPanel.class.getSimpleName());

    /**
     * Kept across openings of the swipe view.
     */
    private static boolean sTorchOn;

    public TorchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new panel shows at once when the torch was left on.
        setVisibility(sTorchOn ? VISIBLE : GONE);
    }

    /**
     * @return false where no camera has a flash or the torch could not be set
     */
    public boolean toggle() {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                // The key may be null; Boolean.TRUE.equals treats that as no flash.
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    // Only the first camera with a flash is used. The state flips only after
                    // setTorchMode returns without throwing.
                    manager.setTorchMode(id, !sTorchOn);
                    sTorchOn = !sTorchOn;
                    setVisibility(sTorchOn ? VISIBLE : GONE);
                    return true;
                }
            }
        } catch (Exception e) {
            // A failed camera call lands here and leaves sTorchOn unchanged.
            log.e("toggle: ", e);
        }
        return false;
    }
}
