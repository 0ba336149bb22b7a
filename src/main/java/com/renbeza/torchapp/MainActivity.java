/*
 * Toggles the device flashlight from one on-screen button and picks one of two hardware paths by
 * manufacturer. initUi wires the button to onClick, which reads the shared torch_status flag to
 * choose between switching on and switching off. When the manufacturer string contains "motorola",
 * the nested DroidLED reaches the platform hardware service through reflection. Otherwise the
 * Camera API lights the torch by keeping a camera open in torch flash mode with a running preview.
 * cam is opened on switch-on and released on switch-off, back press or destruction, and the button
 * colour and label follow the flag.
 */
package com.renbeza.torchapp;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends Activity implements
        View.OnClickListener {
    /**
     * Non-null only while the camera path holds the camera; switch-off releases and clears it, so
     * the next switch-on opens it again.
     */
    Camera cam;

    private ImageView torchButton;

    private TextView text;

    /**
     * Static, so every instance of this activity in the process shares the on/off state and a
     * recreated activity keeps it; onClick tests it to pick the direction.
     */
    private static boolean torch_status = false;
    /**
     * Lowercased once per instance so the contains("motorola") checks match whatever case the
     * device reports.
     */
    String manuName = Build.MANUFACTURER.toLowerCase();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        initUi();
    }

    @Override
    public void onClick(View v) {
        if (v == torchButton) {

            if (!torch_status) {

                // Constructing DroidLED throws when the reflective lookup fails; the catch then
                // skips the UI update and leaves torch_status false.
                if (manuName.contains("motorola")) {    // for motorola
                    try {
                        DroidLED led = new DroidLED();
                        led.enable(true);
                        torchButton
                                .setBackgroundResource(R.drawable.circle_red);
                        text.setText("Click to close torch");
                        torch_status = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (cam == null) {
                            try {
                                cam = Camera.open();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Parameters params = cam.getParameters();
                        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        // Infinity focus is set only when listed, because setParameters rejects
                        // values the camera doesn't support.
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        }
                        cam.setParameters(params);
                        List<String> flashModes = params.getSupportedFlashModes();
                        // getSupportedFlashModes returns null for a camera without flash; this
                        // check runs after the parameters are applied and only shows a toast, so
                        // the code still starts the preview and marks the torch on.
                        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            Toast.makeText(this, "Flash not supported", Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Starting the preview engages the camera with the torch flash mode
                        // already applied.
                        cam.startPreview();
                        // Shown as on only once the camera has taken the torch.
                        torchButton
                                .setBackgroundResource(R.drawable.circle_red);
                        text.setText("Click to close torch");
                        torch_status = true;
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            } else {                    //for closing torch
                if (manuName.contains("motorola")) {        // for motorola
                    try {
                        DroidLED led = new DroidLED();
                        led.enable(false);
                        torchButton
                                .setBackgroundResource(R.drawable.circle_green);
                        text.setText("Click to open torch");
                        torch_status = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The UI and flag are reset before any camera call, so they show off even
                        // if a call below throws and the exception is ignored.
                        torchButton
                                .setBackgroundResource(R.drawable.circle_green);
                        text.setText("Click to open torch");
                        torch_status = false;
                        Parameters params = cam.getParameters();
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        cam.setParameters(params);
                        cam.stopPreview();
                        // Releasing frees the camera for other apps; nulling cam makes the next
                        // switch-on reopen it.
                        cam.release();
                        cam = null;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void initUi() {
        torchButton = findViewById(R.id.tb);
        text = findViewById(R.id.text);
        torchButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {

        if (manuName.contains("motorola")) {
            try {
                DroidLED led = new DroidLED();    // for motorola
                led.enable(false);
            } catch (Exception e) {
            }
        } else {
            if (cam != null) {
                cam.release();
            }
        }
        this.finish();
        // Resetting the static flag makes a later launch in the same process start in the off
        // state.
        torch_status = false;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Frees a camera left open, which turns the torch off.
        if (cam != null) {
            cam.release();
            cam = null;
            torch_status = false;
        }
        super.onDestroy();
    }

    /**
     * Uses reflection to access hidden flashlight methods of the hardware service
     */
    class DroidLED {
        /**
         * Set by the constructor; callers build a new DroidLED on each use, so the lookup repeats
         * every time.
         */
        private Object service = null;
        private Method getFlashlightEnabled = null;
        private Method setFlashlightEnabled = null;

        /**
         * Gets the "hardware" binder from ServiceManager.getService, wraps it with
         * IHardwareService.Stub.asInterface, then finds both flashlight methods on that object;
         * any failure is rethrown as one generic exception without its cause.
         */
        public DroidLED() throws Exception {

            try {
                Class<?> serviceManagerClass = Class
                        .forName("android.os.ServiceManager");
                Method getService = serviceManagerClass.getMethod("getService",
                        String.class);
                Object hwBinder = getService.invoke(null, "hardware");
                Class<?> hwBinderClass = Class.forName("android.os.IHardwareService$Stub");
                Method asInterface = hwBinderClass.getMethod("asInterface",
                        IBinder.class);
                service = asInterface.invoke(null, hwBinder);
                Class receiverClass = service.getClass();
                getFlashlightEnabled = receiverClass.getMethod("getFlashlightEnabled");
                setFlashlightEnabled = receiverClass.getMethod("setFlashlightEnabled", boolean.class);
            } catch (Exception e) {
                throw new Exception("LED could not be initialized");
            }
        }


        public boolean isEnabled() {
            boolean enabled = false;
            try {
                // invoke returns a boxed Boolean; equals(true) compares it without unboxing, and
                // any exception leaves the result false.
                enabled = getFlashlightEnabled.invoke(service).equals(true);
            } catch (Exception e) {
            }
            return enabled;
        }

        public void enable(boolean enabled) {
            try {
                // The boolean is boxed for the reflective call; exceptions from it are caught here
                // and not passed to callers.
                setFlashlightEnabled.invoke(service, enabled);
            } catch (Exception e) {

            }
        }
    }

}
