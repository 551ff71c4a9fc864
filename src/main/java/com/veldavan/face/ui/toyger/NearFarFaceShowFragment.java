/*
 * Sizes a scanning frame and an oval hole overlay from the screen and camera dimensions, then
 * animates the hole's width toward a target built from a face-area ratio that arrives with each
 * tip update. onCameraSizeChanged computes mainScanWidth and mainScanHeight, initCircleHoleView
 * derives maxHoleWidth from them, areaToWidthRation turns an area share into a fraction of
 * maxHoleWidth, and initNearFarUI draws the hole at that default. currentMaskAnimValue holds the
 * settled fraction; getFaceRegion turns it into a normalised region that is sent to mDTCallBack
 * after layout and after each animation ends. initCircleHoleView must run before
 * areaToWidthRation, because that method divides by maxHoleWidth.
 */
package com.veldavan.face.ui.toyger;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.UICustomParams;
import com.veldavan.face.ui.widget.NearFarHoleView;
import com.veldavan.face.utils.CustomConfigUtil;
import com.veldavan.face.verify.R;

import java.util.HashMap;
import java.util.Map;

public class NearFarFaceShowFragment extends FaceShowFragment {

    /**
     * The hole width used when no target face ratio is given, as a fraction of maxHoleWidth.
     * onCameraSizeChanged replaces the 0.9 with areaToWidthRation(0.5f).
     */
    public float defaultActionWidthRatio = 0.9f;// 宽度
    /**
     * Used both to limit the scan frame's shape and as the hole's height-to-width ratio.
     */
    public float nearFarCircleRatio = 1.285f;// 高宽比
    public long nearFarAnimDuration = 800L;
    /**
     * The fraction of maxHoleWidth the hole last settled at. It changes only when an animation
     * ends, not on each frame.
     */
    public float currentMaskAnimValue = defaultActionWidthRatio;
    public NearFarHoleView circleHoleView;
    public int mainScanWidth;
    public int mainScanHeight;
    /**
     * Hole width for a mask value of 1, capped so the hole's height still fits inside the scan
     * frame.
     */
    public int maxHoleWidth;// 最大遮盖宽度
    public ValueAnimator maskValueAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Besides the camera surface, this 0.9 sets the share of the scan width that
        // initCircleHoleView allows for maxHoleWidth.
        cameraSurfaceViewRate = 0.9d;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_activity_toyger_near_far;
    }

    @Override
    public void onCameraPreviewBegin(int previewFactor) {
        // The container is made fully opaque only when the factor is exactly 1; other values leave
        // its alpha as it was.
        if (previewFactor == 1) {
            FrameLayout camera = getCameraContainer();
            if (camera != null) {
                camera.setAlpha(1);
            }
        }
    }

    @Override
    public void onCameraSizeChanged(double cameraWidth, double cameraHeight) {
        FrameLayout cameraContainer = getCameraContainer();
        if (cameraContainer != null) {
            ViewGroup.LayoutParams layoutParams = cameraContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cameraContainer.setLayoutParams(layoutParams);

        } else {
            RecordService.getInstance().recordEvent(Log.DEBUG, "nearFarEx", "errMsg", "cameraContainer is null");
        }
        super.onCameraSizeChanged(cameraWidth, cameraHeight);

        // 确保扫描框高度不会填充满屏幕！
        View view = findViewById(R.id.toger_main_scan_frame);
        float screenWidth = DisplayUtil.getScreenMetrics(getActivity()).x;
        // Usable height is the screen height minus 112 dp (42 + 70).
        float screenHeight = DisplayUtil.getScreenMetrics(getActivity()).y - DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 42 + 70);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        float screenRatio = screenHeight / screenWidth;
        // If the usable area is flatter than the hole ratio, the frame takes the full usable
        // height and its width follows the ratio. For example, 1080 x 1300 gives 1.2037 < 1.285,
        // so the frame becomes 1011 x 1300. Otherwise the layout keeps its own size.
        if (screenRatio < nearFarCircleRatio) {
            lp.height = (int) screenHeight;
            lp.width = (int) (lp.height / nearFarCircleRatio);
            view.setLayoutParams(lp);
        }
        mainScanWidth = lp.width;
        // The frame height follows the camera's aspect ratio. With width 1011 and a 480 x 640
        // camera this gives 1348, which exceeds 1300, so the height is clamped to 1300 and the
        // width becomes 1300 / 640 * 480 = 975.
        mainScanHeight = (int) ((mainScanWidth / cameraWidth) * cameraHeight);
        if (mainScanHeight > screenHeight) {
            mainScanHeight = (int) screenHeight;
            mainScanWidth = (int) ((mainScanHeight / cameraHeight) * cameraWidth);
            lp.height = mainScanHeight;
            lp.width = mainScanWidth;
            view.setLayoutParams(lp);
        }
        initCircleHoleView(mainScanWidth, mainScanHeight);
        // 默认值设置
        defaultActionWidthRatio = areaToWidthRation(0.5f);
        currentMaskAnimValue = defaultActionWidthRatio;
        initNearFarUI();
        LinearLayout eyeLoadingPage = (LinearLayout) findViewById(R.id.toyger_face_eye_loading_page);
        if (eyeLoadingPage != null) {
            float holeHeightAttr = circleHoleView.getHeightAttr();
            int[] circleHole = new int[2];
            circleHoleView.getLocationOnScreen(circleHole);
            // Places the loading page content half the hole's default height below the hole
            // view's top. A negative screen Y counts as 0.
            int top = Math.max(circleHole[1], 0) + (int) (holeHeightAttr / 2F);
            eyeLoadingPage.setPadding(eyeLoadingPage.getPaddingLeft(), top, eyeLoadingPage.getPaddingRight(), eyeLoadingPage.getPaddingBottom());
        }
        // Reports the initial region, based on the default mask value.
        if (mDTCallBack != null) {
            mDTCallBack.onFaceRegionChange(getFaceRegion(mainScanWidth, mainScanHeight));
        } else {
            RecordService.getInstance().recordEvent(Log.DEBUG, "nearFarEx", "errMsg", "mDTCallBack is null");
        }
    }


    /**
     * Looks the view up on first use and caches it in the field.
     */
    public NearFarHoleView getCircleHoleView() {
        if (circleHoleView == null) {
            circleHoleView = (NearFarHoleView) findViewById(R.id.toyger_face_circle_hole_view);
        }
        return circleHoleView;
    }

    public void initCircleHoleView(int mainScanWidth, int mainScanHeight) {
        circleHoleView = getCircleHoleView();
        ViewGroup.LayoutParams lp = circleHoleView.getLayoutParams();
        lp.width = mainScanWidth;
        lp.height = mainScanHeight;
        circleHoleView.setLayoutParams(lp);
        // With a 975-wide frame this is 877, and 877 * 1.285 = 1126 fits in 1300. When the height
        // does not fit, the width is derived from the frame height instead.
        maxHoleWidth = (int) (mainScanWidth * cameraSurfaceViewRate);
        if ((int) (maxHoleWidth * nearFarCircleRatio) > mainScanHeight) {
            maxHoleWidth = (int) (mainScanHeight / nearFarCircleRatio);
        }
    }

    public void initNearFarUI() {
        // The height attribute is set only here, from the default ratio. Animations later change
        // only the width attribute, so the loading-page padding still reads the default-based
        // height.
        int holeWidth = (int) (maxHoleWidth * defaultActionWidthRatio);
        int maxHoleHeight = (int) (holeWidth * nearFarCircleRatio);
        circleHoleView.setRatio(nearFarCircleRatio);
        circleHoleView.setWidthAttr(holeWidth);
        circleHoleView.setHeightAttr(maxHoleHeight);
        RecordService.getInstance().recordEvent(Log.DEBUG, "nearFarUI", "maxHoleWidth", String.valueOf(holeWidth), "maxHoleHeight", String.valueOf(maxHoleHeight));
        circleHoleView.invalidate();
        int normalColor =
                CustomConfigUtil.faceConfig.getFaceProgressStartColor(getActivity(), R.color.dtf_toyger_circle_progress_background);
        int highlightColor =
                CustomConfigUtil.faceConfig.getFaceProgressEndColor(getActivity(), R.color.toyger_circle_progress_foreground);
        // The stroke is 7 dp. A non-empty FACE_PROGRESS_COLOR string replaces the configured
        // highlight colour.
        circleHoleView.setStokeStyle(DisplayUtil.dip2px(getActivity(), 7F),
                TextUtils.isEmpty(UICustomParams.FACE_PROGRESS_COLOR) ? highlightColor : Color.parseColor(UICustomParams.FACE_PROGRESS_COLOR), normalColor);
    }

    public void startNearFarAnim(final float endValue) {
        // Compares floats exactly, so only an identical target is skipped.
        if (currentMaskAnimValue == endValue) return;
        // While an animation is running, a new target is dropped rather than queued. A later tip
        // update can request it again.
        if (maskValueAnimator == null || !maskValueAnimator.isRunning()) {
            maskValueAnimator = ValueAnimator.ofFloat(currentMaskAnimValue, endValue);
            maskValueAnimator.setDuration(nearFarAnimDuration);
            maskValueAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            // Each frame sets the hole's width in pixels. currentMaskAnimValue
                            // keeps its start value until the animation ends, so getFaceRegion
                            // reports the old width while the animation runs.
                            setCircleWidth(value * maxHoleWidth);
                        }
                    });
            maskValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    RecordService.getInstance().recordEvent(Log.VERBOSE, "nearFarAnimStart", "currentMaskAnimValue", String.valueOf(currentMaskAnimValue), "endValue", String.valueOf(endValue));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                      // Records the settled value and reports the new region, so the callback sees
                      // the hole at its final size.
                      currentMaskAnimValue = endValue;
                      if (mDTCallBack != null) {
                          mDTCallBack.onFaceRegionChange(getFaceRegion(mainScanWidth, mainScanHeight));
                      }
                      RecordService.getInstance().recordEvent(Log.VERBOSE, "nearFarAnimEnd", "currentMaskAnimValue", String.valueOf(currentMaskAnimValue));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            maskValueAnimator.start();
        }
    }

    /**
     * Looks the view up if needed, because this can be called before the field has been filled.
     */
    public void setCircleWidth(final float width) {
        if (circleHoleView == null) {
            circleHoleView = (NearFarHoleView) findViewById(R.id.toyger_face_circle_hole_view);
        }
        circleHoleView.setWidthAttr(width);
        circleHoleView.invalidate();
    }

    /**
     * 根据人脸指定占比计算mask宽度
     *
     * @param ratio 人脸框像素占扫描框面积比例
     */
    public float areaToWidthRation(float ratio) {
        // The hole is nearFarCircleRatio times as tall as it is wide, so its area is w * w *
        // 1.285. Solving for w gives sqrt(area / 1.285). For a 975 x 1300 frame with ratio 0.5,
        // that is sqrt(633750 / 1.285) ≈ 702.3, and 702.3 / 877 ≈ 0.80. Large ratios can return
        // more than 1; for example, 1.0 gives about 1.13.
        float area = mainScanWidth * mainScanHeight * ratio;
        // nearFarCircleRatio是高宽比
        double targetCircleWidth = Math.sqrt(area / nearFarCircleRatio);
        return (float) (targetCircleWidth / maxHoleWidth);
    }

    @Override
    public void onFaceTipsUpdateFace(String faceTips, String tipString, Bundle logBundle) {
        TextView messageView = getLivenessMessageView();
        if (messageView != null) {
            // The tip text is written only when no custom top tip text is set.
            if (!TextUtils.isEmpty(tipString) && TextUtils.isEmpty(UICustomParams.TOP_TIP_TEXT)) {
                messageView.setText(tipString);
            }
        }
        float area = 0f;
        if (logBundle != null) {
            // A missing key yields 0, which selects the default width below.
            area = logBundle.getFloat("targetFaceRatio", 0);
        }
        if (area > 0) {
            // mask比目标略大
            startNearFarAnim(areaToWidthRation(area) + 0.02f);
        } else {
            startNearFarAnim(defaultActionWidthRatio);
        }
    }

    public Map<String, Object> getFaceRegion(int width, int height) {
        Map<String, Object> parameters = new HashMap<>();
        // 闭区间+-容忍度
        JSONArray faceRegionTolerance = new JSONArray();
        JSONObject nearFar = null;
        AndroidClientConfig config = ToygerConfig.getInstance().getAndroidClientConfig();
        if (config != null && config.getAlgorithm() != null) {
            nearFar = config.getAlgorithm().getJSONObject("near_far");
            if (nearFar != null) {
                faceRegionTolerance = nearFar.getJSONArray("faceRegionTolerance");
                // A configured tolerance array is used only if it has exactly four entries; any
                // other array is replaced by an empty one.
                if (faceRegionTolerance == null || faceRegionTolerance.size() != 4) {
                    faceRegionTolerance = new JSONArray();
                }
            }
        }
        // An empty array, whether from missing config or a rejected entry, is filled with four
        // zeros, so the reads below at indices 0 to 3 have values.
        if (faceRegionTolerance.size() < 4) {
            faceRegionTolerance.add(0f);
            faceRegionTolerance.add(0f);
            faceRegionTolerance.add(0f);
            faceRegionTolerance.add(0f);
        }
        JSONArray faceRegion = new JSONArray();
        // The region is the drawn hole, centred and normalised to 0..1 of the frame: the mask
        // value is a fraction of maxHoleWidth, and the hole is nearFarCircleRatio times as tall.
        float holeWidth = maxHoleWidth * currentMaskAnimValue;
        float horizontalMargin = (width - holeWidth) / 2.0F;
        float left = horizontalMargin / width;
        float right = (width - horizontalMargin) / width;
        // Continuing the example (975 x 1300, value 0.8008): the hole is 702.3 wide and 902.4
        // tall, which gives left 0.140, right 0.860, top 0.153 and bottom 0.847.
        float verticalMargin = (height - holeWidth * nearFarCircleRatio) / 2.0F;
        float top = verticalMargin / height;
        float bottom = (height - verticalMargin) / height;
        // The tolerances widen the region outward: they are subtracted from left and top, and
        // added to right and bottom.
        faceRegion.add(left - faceRegionTolerance.getFloatValue(0));
        faceRegion.add(top - faceRegionTolerance.getFloatValue(1));
        faceRegion.add(right + faceRegionTolerance.getFloatValue(2));
        faceRegion.add(bottom + faceRegionTolerance.getFloatValue(3));
        // The four bounds are stored as a JSON array string under the faceRegion key.
        parameters.put("faceRegion", faceRegion.toString());
        return parameters;
    }

}
