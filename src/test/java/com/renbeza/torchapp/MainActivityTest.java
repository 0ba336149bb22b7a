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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Each test leaves the static torch state off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final IHardwareService led = IHardwareService.Stub.asInterface(null);

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity startMotorola() {
        ShadowBuild.setManufacturer("Motorola");
        return start();
    }

    private static void tap(MainActivity activity) {
        activity.findViewById(R.id.tb).performClick();
    }

    private static void assertButton(MainActivity activity, int circle, String text) {
        assertEquals(circle, shadowOf(activity.findViewById(R.id.tb).getBackground()).getCreatedFromResId());
        assertEquals(text, ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void launchShowsGreenButtonWithoutTitle() {
        MainActivity activity = start();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    public void tapTurnsTorchOnThroughCamera() {
        // The device's camera lists torch among its flash modes.
        Camera device = Camera.open();
        shadowOf(device.getParameters()).setSupportedFlashModes(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
        device.release();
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
    public void secondTapTurnsTorchOffAndReleasesCamera() {
        MainActivity activity = start();
        tap(activity);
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
        MainActivity next = start();
        tap(next);
        assertButton(next, R.drawable.circle_red, "Click to close torch");
        tap(next);
    }

    @Test
    public void motorolaTapTurnsFlashlightOnWithoutCamera() {
        MainActivity activity = startMotorola();

        tap(activity);

        assertTrue(led.getFlashlightEnabled());
        assertNull(activity.cam);
        assertButton(activity, R.drawable.circle_red, "Click to close torch");
        tap(activity);
    }

    @Test
    public void motorolaSecondTapTurnsFlashlightOff() {
        MainActivity activity = startMotorola();
        tap(activity);

        tap(activity);

        assertFalse(led.getFlashlightEnabled());
        assertButton(activity, R.drawable.circle_green, "Click to open torch");
    }

    @Test
    public void motorolaBackTurnsFlashlightOffAndFinishes() {
        MainActivity activity = startMotorola();
        tap(activity);

        activity.onBackPressed();

        assertFalse(led.getFlashlightEnabled());
        assertTrue(activity.isFinishing());
    }
}
