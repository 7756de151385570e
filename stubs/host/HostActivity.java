/*
 * Stand-in for the Flutter host activity (the embedding is not served here): on create it makes
 * the engine and hands it to configureFlutterEngine; on destroy it hands it to
 * cleanupNativeSessions, the app's engine clean-up hook. Both hooks are empty here.
 */
package host;

import android.app.Activity;
import android.os.Bundle;

import engine.Engine;

public class HostActivity extends Activity {
    public Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine();
        configureFlutterEngine(engine);
    }

    @Override
    protected void onDestroy() {
        cleanupNativeSessions(engine);
        super.onDestroy();
    }

    public void configureFlutterEngine(Engine flutterEngine) {
    }

    public void cleanupNativeSessions(Engine flutterEngine) {
    }
}
