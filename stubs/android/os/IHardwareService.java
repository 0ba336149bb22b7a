/*
 * Stand-in for the hidden hardware service of older Motorola phones, which MainActivity.DroidLED
 * finds by reflection. It keeps the flashlight's on/off state in memory. Test class path only:
 * the device has the real service.
 */
package android.os;

public interface IHardwareService {
    boolean getFlashlightEnabled();

    void setFlashlightEnabled(boolean on);

    class Stub implements IHardwareService {
        private static final Stub SERVICE = new Stub();
        private boolean flashlight;

        /**
         * Ignores binder, returns one shared instance; AIDL stubs return null for null.
         */
        public static IHardwareService asInterface(IBinder binder) {
            return SERVICE;
        }

        public boolean getFlashlightEnabled() {
            return flashlight;
        }

        public void setFlashlightEnabled(boolean on) {
            flashlight = on;
        }
    }
}
