/*
 * Robolectric tests that host a near-far face fragment in a plain activity and check its
 * scan-frame sizing, hole animation, reported face region and hole drawing on fixed screen
 * qualifiers. Each test gets a new activity set as the shared context and a null client config.
 * Static UI parameters are reset afterwards. Region reports collect in a list through the
 * fragment's callback, and RecordService lines are read back from the shadow log.
 */
package com.veldavan.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.ui.UICustomParams;
import com.veldavan.face.verify.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class qualifier gives a 360×800 dp screen, which the fixed pixel values below rely on;
 * single tests override it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NearFarFaceShowFragmentTest {

    /**
     * Each map the fragment passes to its region callback, in order.
     */
    private final List<Map<String, Object>> regions = new ArrayList<>();
    private NearFarFaceShowFragment fragment;

    @Before
    public void openScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToygerConfig.getInstance().setContext(activity);
        // Clears any config a previous test left in the singleton, so the default region tolerance
        // applies.
        ToygerConfig.getInstance().setAndroidClientConfig(null);
        fragment = new NearFarFaceShowFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs work posted to the main looper while the fragment was attached, so its views exist
        // before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetCustomParams() {
        // These are static fields that outlive a test, so values set in one test would leak into
        // the next.
        UICustomParams.TOP_TIP_TEXT = "";
        UICustomParams.FACE_PROGRESS_COLOR = "";
    }

    private void fitCameraAndIdle() {
        // Registered before the size change so that change's region report is captured.
        fragment.mDTCallBack = regions::add;
        fragment.onCameraSizeChanged(480, 640);
        // Lets posted layout and callback work finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches by prefix because RecordService appends each key=value pair after the event name.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("RecordService").stream().anyMatch(item -> item.msg.startsWith(message));
    }

    @Test
    public void opensTheNearFarLayout() {
        assertTrue(fragment.getView().isAttachedToWindow());
        // The scan frame must be a direct child of the root view.
        assertSame(fragment.getView(), fragment.findViewById(R.id.toger_main_scan_frame).getParent());
    }

    @Test
    public void onlyFactorOneRevealsTheCamera() {
        // A factor other than 1 keeps the camera container fully transparent; only 1 makes it
        // opaque.
        fragment.onCameraPreviewBegin(2);
        assertEquals(0f, fragment.getCameraContainer().getAlpha(), 0f);
        fragment.onCameraPreviewBegin(1);
        assertEquals(1f, fragment.getCameraContainer().getAlpha(), 0f);
    }

    @Test
    public void fitsTheFrameToATallScreenAndReportsTheRegion() {
        fitCameraAndIdle();
        assertEquals(324, fragment.mainScanWidth);
        // 432 keeps the camera's 640/480 ratio: 324 × 640 / 480 = 432.
        assertEquals(432, fragment.mainScanHeight);
        assertEquals(291, fragment.maxHoleWidth);
        assertEquals(299f, fragment.getCircleHoleView().getHeightAttr(), 0f);
        View page = fragment.findViewById(R.id.toyger_face_eye_loading_page);
        int[] hole = new int[2];
        fragment.getCircleHoleView().getLocationOnScreen(hole);
        // The loading page's top padding sits 149 pixels, half of 299 truncated, below the hole
        // view's top on screen.
        assertEquals(hole[1] + 149, page.getPaddingTop());
        assertEquals(0, page.getPaddingRight());
        assertEquals(1, regions.size());
        // Exactly one report, equal to recomputing the region for the 324×432 frame.
        assertEquals(fragment.getFaceRegion(324, 432), regions.get(0));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void keepsTheFrameInsideTheFreeHeightOfAShortScreen() {
        // No callback and no looper idling here; the frame must still be sized at once.
        fragment.onCameraSizeChanged(480, 640);
        assertEquals(358, fragment.mainScanHeight);
        // Height is limited first and width follows: 358 × 480 / 640 = 268.5, truncated to 268.
        assertEquals(268, fragment.mainScanWidth);
        // Reporting without a callback is logged rather than thrown.
        assertTrue(logged("nearFarEx errMsg=mDTCallBack is null"));
    }

    @Test
    public void faceTipsAnimateTheHoleAndReportWhenDone() {
        fitCameraAndIdle();
        Bundle bundle = new Bundle();
        bundle.putFloat("targetFaceRatio", 0.3f);
        // The animation target is the width ratio for the requested face area plus 0.02.
        float target = fragment.areaToWidthRation(0.3f) + 0.02f;
        fragment.onFaceTipsUpdateFace("tip", "Move closer", bundle);
        assertEquals("Move closer", fragment.getLivenessMessageView().getText().toString());
        assertTrue(logged("nearFarAnimStart"));
        bundle.putFloat("targetFaceRatio", 0.6f);
        // A second target while the first animation runs must not change where it ends.
        fragment.onFaceTipsUpdateFace("tip", "Move away", bundle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(target, fragment.currentMaskAnimValue, 0f);
        assertTrue(logged("nearFarAnimEnd currentMaskAnimValue=" + target));
        // One report from the size change and one when the animation ends.
        assertEquals(2, regions.size());

        UICustomParams.TOP_TIP_TEXT = "Custom";
        fragment.onFaceTipsUpdateFace("tip", "Hold still", null);
        // With a custom top tip set, the message view keeps its earlier text.
        assertEquals("Move away", fragment.getLivenessMessageView().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null bundle animates the hole back to the default width ratio.
        assertEquals(fragment.defaultActionWidthRatio, fragment.currentMaskAnimValue, 0f);
        Object settled = fragment.maskValueAnimator;
        fragment.onFaceTipsUpdateFace("tip", null, null);
        // With the hole already at the default, a further null update starts no new animator and
        // sends no report.
        assertSame(settled, fragment.maskValueAnimator);
        assertEquals(3, regions.size());
    }

    @Test
    public void faceRegionWidensOnlyByAFourEntryTolerance() {
        fragment.maxHoleWidth = 100;
        fragment.nearFarCircleRatio = 1.25f;
        fragment.currentMaskAnimValue = 0.8f;
        // Hole width is 100 × 0.8 = 80 and height 80 × 1.25 = 100; in a 100×200 frame that gives
        // left 0.1, top 0.25, right 0.9, bottom 0.75.
        assertEquals("[0.1,0.25,0.9,0.75]", fragment.getFaceRegion(100, 200).get("faceRegion"));
        ToygerConfig.getInstance().setAndroidClientConfig(JSON.parseObject(
                "{\"algorithm\":{\"near_far\":{\"faceRegionTolerance\":[0.05,0.05,0.05,0.05,0.05]}}}", AndroidClientConfig.class));
        // A tolerance array with five entries is ignored.
        assertEquals("[0.1,0.25,0.9,0.75]", fragment.getFaceRegion(100, 200).get("faceRegion"));
        ToygerConfig.getInstance().setAndroidClientConfig(JSON.parseObject(
                "{\"algorithm\":{\"near_far\":{\"faceRegionTolerance\":[0.05,0.25,0.05,0.25]}}}", AndroidClientConfig.class));
        // Four entries widen each edge: 0.1 − 0.05, 0.25 − 0.25, 0.9 + 0.05, 0.75 + 0.25.
        assertEquals("[0.05,0.0,0.95,1.0]", fragment.getFaceRegion(100, 200).get("faceRegion"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void holeViewCoversAllButAnOutlinedHoleAtTheReportedRegion() {
        // The outline colour comes from this parameter, and the pixel checks below expect it.
        UICustomParams.FACE_PROGRESS_COLOR = "#FFFF0000";
        fitCameraAndIdle();
        View hole = fragment.getCircleHoleView();
        Bitmap bitmap = Bitmap.createBitmap(hole.getWidth(), hole.getHeight(), Bitmap.Config.ARGB_8888);
        hole.draw(new Canvas(bitmap));
        // Just inside the bottom-left corner lies outside the hole, so it carries the opaque white
        // mask colour.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(2, hole.getHeight() - 2));
        // The centre lies inside the hole and stays fully transparent.
        assertEquals(0, bitmap.getPixel(hole.getWidth() / 2, hole.getHeight() / 2));
        JSONArray region = JSON.parseArray((String) regions.get(0).get("faceRegion"));
        // The reported region's left and top edges must land on the red outline, so the region
        // matches what is drawn.
        assertEquals(0xFFFF0000, bitmap.getPixel((int) (region.getFloatValue(0) * hole.getWidth()), hole.getHeight() / 2));
        assertEquals(0xFFFF0000, bitmap.getPixel(hole.getWidth() / 2, (int) (region.getFloatValue(1) * hole.getHeight())));
    }
}
