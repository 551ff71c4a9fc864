/*
 * Base fragment for a face-scan screen that inflates a subclass-chosen layout and looks up the
 * camera container, message view and scan frame by fixed ids. Subclasses supply the layout and
 * react to preview start and face tips. onCameraSizeChanged resizes the scan frame from the screen
 * width and the camera's aspect ratio.
 */
package com.veldavan.face.ui.toyger;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.verify.R;

import java.util.Map;

public abstract class FaceShowFragment extends Fragment {

    /**
     * Fraction of the screen width the scan frame takes; the default of 1 gives the full width.
     */
    public double cameraSurfaceViewRate = 1d;
    /**
     * Public so callers can assign a listener that receives face-region parameters as a map.
     */
    public DTCallBack mDTCallBack;
    protected View mRootView;

    public interface DTCallBack {
        void onFaceRegionChange(Map<String, Object> regionParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutID(), container, false);
        return mRootView;
    }

    public abstract int getLayoutID();

    public abstract void onCameraPreviewBegin(int previewFactor);

    public abstract void onFaceTipsUpdateFace(String faceTips, String tipString, Bundle logBundle);

    /**
     * Returns null before onCreateView has run, so the id helpers below do too.
     */
    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public FrameLayout getCameraContainer() {
        return (FrameLayout) findViewById(R.id.toyger_face_camera_container);
    }

    public TextView getLivenessMessageView() {
        return (TextView) findViewById(R.id.toyger_face_liveness_message);
    }

    /**
     * Sizes the scan frame to cameraSurfaceViewRate of the screen width, with the camera's
     * height/width ratio.
     */
    public void onCameraSizeChanged(double cameraWidth, double cameraHeight) {
        View scanFrame = findViewById(R.id.toger_main_scan_frame);
        ViewGroup.LayoutParams lp = scanFrame.getLayoutParams();
        // Example: a 360-pixel-wide screen at rate 1 with a 480×640 camera gives width 360 and
        // height 360 × 640 / 480 = 480; both casts truncate.
        lp.width = (int) (DisplayUtil.getScreenMetrics(getActivity()).x * cameraSurfaceViewRate);
        lp.height = (int) (lp.width * cameraHeight / cameraWidth);
        scanFrame.setLayoutParams(lp);
    }
}
