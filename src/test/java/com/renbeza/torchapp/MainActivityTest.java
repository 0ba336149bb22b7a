/*
 * Drives MainActivity under Robolectric by tapping its torch button and checking the button's
 * drawable and label, toasts, and the camera shadow's flash mode, focus mode, preview and release
 * state. Two shadows replace the camera: one whose open always throws, and one that rejects modes
 * it doesn't list. torchCamera seeds the supported modes before the activity opens its own camera.
 * The startMotorola tests read the flashlight flag from the hardware-service stub instead of a
 * camera. Tests that end with the torch on tap once more to switch it off.
 */
package com.renbeza.torchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IHardwareService;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Each test leaves the static torch state off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Replaces the static Camera.open, so the activity's attempt to get a camera fails with an
         * exception and activity.cam stays null.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A camera that rejects a flash or focus mode that it doesn't list. */
    @Implements(Camera.class)
    public static class StrictCamera extends ShadowCamera {
        @Implementation
        protected void setParameters(Parameters parameters) {
            // Both modes must appear in their supported lists; otherwise nothing is stored and the
            // exception reaches the activity's tap handling.
            if (!parameters.getSupportedFlashModes().contains(parameters.getFlashMode())
                    || !parameters.getSupportedFocusModes().contains(parameters.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /**
     * Gets the stub's single shared instance, so this reads the same flag the activity's
     * flashlight path sets.
     */
    private final IHardwareService led = IHardwareService.Stub.asInterface(null);

    private static MainActivity start() {
        // setup() runs the activity through create, start and resume, so the button and label are
        // laid out and clickable.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity startMotorola() {
        // Must run before start(), so the activity already sees this manufacturer when it launches
        // and when the button is tapped.
        ShadowBuild.setManufacturer("Motorola");
        return start();
    }

    private static void tap(MainActivity activity) {
        activity.findViewById(R.id.tb).performClick();
    }

    private static void assertButton(MainActivity activity, int circle, String text) {
        // The background's source resource id tells which circle drawable the activity last set.
        assertEquals(circle, shadowOf(activity.findViewById(R.id.tb).getBackground()).getCreatedFromResId());
        assertEquals(text, ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void launchShowsGreenButtonWithoutTitle() {
        MainActivity activity = start();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    /** The device's camera lists torch among its flash modes. */
    private static void torchCamera(String... focusModes) {
        // The supported lists set on this camera are also seen by the one the activity opens
        // later, so this must run before start() and tap().
        Camera device = Camera.open();
        shadowOf(device.getParameters()).setSupportedFlashModes(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
        shadowOf(device.getParameters()).setSupportedFocusModes(focusModes);
        device.release();
    }

    @Test
    @Config(shadows = StrictCamera.class)
    public void tapTurnsTorchOnThroughCamera() {
        torchCamera(Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_INFINITY);
        MainActivity activity = start();

        tap(activity);

        Parameters parameters = activity.cam.getParameters();
        assertEquals(Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(Parameters.FOCUS_MODE_INFINITY, parameters.getFocusMode());
        assertTrue(shadowOf(activity.cam).isPreviewing());
        assertNull(ShadowToast.getLatestToast());
        assertButton(activity, R.drawable.circle_red, "Click to close torch");
        tap(activity);
    }

    @Test
    @Config(shadows = StrictCamera.class)
    public void cameraWithoutInfinityFocusStillLightsTorch() {
        // With only auto focus listed, StrictCamera would throw on an infinity request, so the
        // torch lights only if the activity leaves focus unchanged.
        torchCamera(Parameters.FOCUS_MODE_AUTO);
        MainActivity activity = start();

        tap(activity);

        assertTrue(shadowOf(activity.cam).isPreviewing());
        assertButton(activity, R.drawable.circle_red, "Click to close torch");
        tap(activity);
    }

    @Test
    @Config(shadows = StrictCamera.class)
    public void cameraRejectingTorchLeavesButtonOff() {
        // Without torchCamera the torch mode is not listed, so StrictCamera throws on
        // setParameters and the button must stay green.
        MainActivity activity = start();

        tap(activity);

        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraLeavesButtonOff() {
        MainActivity activity = start();

        tap(activity);

        assertNull(activity.cam);
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    public void secondTapTurnsTorchOffAndReleasesCamera() {
        MainActivity activity = start();
        tap(activity);
        // Kept here because the second tap sets activity.cam to null, yet the released camera
        // still has to be inspected.
        Camera camera = activity.cam;

        tap(activity);

        assertEquals(Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(activity.cam);
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    public void cameraWithoutTorchModeWarnsAndStillStartsPreview() {
        MainActivity activity = start();

        tap(activity);

        assertEquals("Flash not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.cam).isPreviewing());
        tap(activity);
    }

    @Test
    public void backReleasesCameraFinishesAndResetsTorch() {
        MainActivity activity = start();
        tap(activity);
        Camera camera = activity.cam;

        activity.onBackPressed();

        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        // A new activity whose first tap turns the button red shows that the back press left the
        // torch state off.
        MainActivity next = start();
        tap(next);
        assertButton(next, R.drawable.circle_red, "Click to close torch");
        tap(next);
    }

    @Test
    public void recreatingWhileTorchIsOnReleasesCamera() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get());
        Camera camera = controller.get().cam;

        // Recreating tears down the old instance, which has to release the camera it held; tapping
        // the new instance then lights the torch again.
        controller.recreate();

        assertTrue(shadowOf(camera).isReleased());
        tap(controller.get());
        assertButton(controller.get(), R.drawable.circle_red, "Click to close torch");
        tap(controller.get());
    }

    @Test
    public void motorolaTapTurnsFlashlightOnWithoutCamera() {
        MainActivity activity = startMotorola();

        tap(activity);

        assertTrue(led.getFlashlightEnabled());
        // On this manufacturer the torch goes through the hardware service, so no camera is ever
        // opened.
        assertNull(activity.cam);
        assertButton(activity, R.drawable.circle_red, "Click to close torch");
        tap(activity);
    }

    @Test
    public void motorolaSecondTapTurnsFlashlightOff() {
        MainActivity activity = startMotorola();
        tap(activity);

        tap(activity);

        // The second tap has already left the flag off, so no closing tap is needed.
        assertFalse(led.getFlashlightEnabled());
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    public void motorolaBackTurnsFlashlightOffAndFinishes() {
        MainActivity activity = startMotorola();
        tap(activity);

        activity.onBackPressed();

        // Going back has to clear the flag as well as finish the activity.
        assertFalse(led.getFlashlightEnabled());
        assertTrue(activity.isFinishing());
    }
}
