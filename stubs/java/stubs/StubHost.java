/*
 * Part of the Robolectric host that stands in for a phone (README): runs before the app's code in
 * every Robolectric run, tests and start alike. It makes Retrofit hand its callbacks to the main
 * thread as on Android, installs the stand-in Android keystore and starts the stand-in servers.
 */
package stubs;

import java.security.Security;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class StubHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            StubServer.launch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", "Dalvik");
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
