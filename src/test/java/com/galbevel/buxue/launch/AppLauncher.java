package com.galbevel.buxue.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevel.buxue.MainActivity;
import com.galbevel.buxue.net.ApiClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

/**
 * The app's start under Robolectric (README, ./start): opens MainActivity, then the Activity asked
 * for (if another) with the Intent extras given, prints the texts on its screen and writes a PNG of its window.
 * Run only by name (-Dtest=AppLauncher); its name keeps it out of the test suite. The stand-in
 * server (stubs/server) runs on this machine for the while, and the base-URL setting points at it.
 * Properties: launch.activity (class name), launch.extras ("key=v;key:int=1;key:long=2;
 * key:bool=true;key:com.x.Bean={json};key:com.x.Bean[]=[{json}]"), launch.png (output path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() reports the one chosen.
        StubServer server = StubServer.start(0);
        // Set before open(), since MainActivity's start already requests the app config.
        System.setProperty(ApiClient.BASE_URL_KEY, server.baseUrl());
        try {
            open();
        } finally {
            server.stop();
        }
    }

    private void open() throws Exception {
        String name = System.getProperty("launch.activity", "");
        // An empty property means MainActivity itself.
        if (name.isEmpty()) name = "com.galbevel.buxue.MainActivity";
        // A bare class name is looked up in the ui.activity package: "Foo" becomes
        // com.galbevel.buxue.ui.activity.Foo.
        if (!name.contains(".")) name = "com.galbevel.buxue.ui.activity." + name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String extras = System.getProperty("launch.extras", "");
        // Items split on ';', so no value can hold one; an item without '=' throws in substring
        // below.
        for (String item : extras.split(";")) {
            if (item.trim().isEmpty()) continue;
            int eq = item.indexOf('=');
            // Only the first '=' splits, so "q=a=b" gives key q and value "a=b"; the key is
            // trimmed, the value is not.
            String key = item.substring(0, eq).trim(), value = item.substring(eq + 1);
            String type = "";
            int colon = key.indexOf(':');
            // colon > 0, so a key that starts with ':' stays whole and untyped.
            if (colon > 0) { type = key.substring(colon + 1); key = key.substring(0, colon); }
            switch (type) {
                case "": intent.putExtra(key, value); break;
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "long": intent.putExtra(key, Long.parseLong(value)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default:
                    // Gson reads an array of the element class, then it is copied into an
                    // ArrayList, which an Intent can carry as Serializable.
                    if (type.endsWith("[]")) { // a list: key:com.x.Bean[]=[{json},...]
                        Class<?> element = Class.forName(type.substring(0, type.length() - 2));
                        Object[] items = (Object[]) new Gson().fromJson(value, Array.newInstance(element, 0).getClass());
                        intent.putExtra(key, new ArrayList<>(Arrays.asList(items)));
                    } else {
                        // Any other type is a class name; the cast throws unless that class is
                        // Serializable.
                        intent.putExtra(key, (Serializable) new Gson().fromJson(value, Class.forName(type)));
                    }
            }
        }
        // As a user's launch does, MainActivity opens first (it loads the app config), then the
        // screen asked for.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        if (cls != MainActivity.class) {
            // The parsed extras go only to this second Activity; MainActivity starts with none.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + " ==");
        printTexts(root);
        // At least 1×1, because createBitmap refuses a zero size if the window was never laid out.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/screen.png")).getAbsoluteFile();
        // Makes the output folder first; the default path is target/screen.png.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }

    /** Runs the main looper for a while, so that the server's answers arrive and show. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 100 ms looper time plus 50 ms real sleep, about one second of wall time for
        // server answers to land.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children, so only what is on screen prints.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
