/*
 * Shows a full-screen splash image named in the activity's meta-data, then launches MyQtActivity
 * and finishes itself. onCreate picks the portrait or landscape drawable by comparing screen
 * height with width, falls back to a generic key, and waits for the first drawn frame before
 * calling startMain. When no drawable is configured or anything throws, startMain is called right
 * away instead.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity {
    /**
     * Set in onCreate so the draw listener can reach startMain.
     */
    public static MySplashScreenActivity m_instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_instance = this;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Display d = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);
            // A screen taller than it is wide picks the portrait key; a square screen counts as
            // landscape.
            String splash_id = (dm.heightPixels > dm.widthPixels) ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";
            if(info.metaData.containsKey(splash_id) == false) { splash_id = "android.app.splash_screen_drawable"; }
            if(info.metaData.containsKey(splash_id)) {
                int splashscreen_ID = info.metaData.getInt(splash_id);
                ImageView m_splashScreen = new ImageView(this);
                m_splashScreen.setImageDrawable(getResources().getDrawable(splashscreen_ID, getTheme()));
                // FIT_XY stretches the image to fill the window without keeping its aspect ratio.
                m_splashScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                m_splashScreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setContentView(m_splashScreen); //< this call shows the splash screen
                Log.d(MyConstants.LOG_TAG, "m_splashScreen created and set!");
                // Start the main activity once the splash screen is drawn
                getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        Log.d(MyConstants.LOG_TAG, "onDraw");
                        // Only the first frame starts it. A listener can't be removed while the
                        // frame is drawn, so it is removed right after.
                        handler.post(() -> getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnDrawListener(this));
                        m_instance.startMain();
                    }
                });
            }
            else { startMain(); }
        } catch (Exception e) { e.printStackTrace(); Log.d(MyConstants.LOG_TAG, "m_splashScreen NOT created and set!"); m_instance.startMain(); }
    }

    public void startMain() {
        // Waits 40 ms on the main looper, then starts MyQtActivity without animation, clearing any
        // activities above it. The splash then finishes, so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }, 40);//last number is in  millisec
    }
}
