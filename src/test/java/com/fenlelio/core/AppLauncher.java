package com.fenlelio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device does, doing the host's part only: grants the permissions a user
 * grants, starts each activity the app starts, runs the main looper so the app can reach the
 * servers, then writes a PNG of the screen on top and prints its visible text.
 * Run: mvn -q test -Dtest=AppLauncher -Ddevice=ID [-Dseconds=15] [-Dpng=target/screen-ID.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher
{
    @Test public void launch() throws Exception
    {
        String sDevice = System.getProperty("device", "device-1");
        long lSeconds = Long.parseLong(System.getProperty("seconds", "15"));
        String sPng = System.getProperty("png", "target/screen-" + sDevice + ".png");

        CTestHost.setUpDevice(sDevice, true);
        Activity pTop = CTestHost.launch();

        long lEnd = System.currentTimeMillis() + lSeconds * 1000;
        while (System.currentTimeMillis() < lEnd)
        {
            Intent pNext = CTestHost.nextStarted();
            if (pNext != null && pNext.getComponent() != null)
            {
                System.out.println("[launcher] start " + pNext.getComponent().getClassName());
                pTop = CTestHost.start(pNext);
            }
            CTestHost.idleFor(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Dialog pDialog = ShadowDialog.getLatestDialog();
        View pScreen = (pDialog != null && pDialog.isShowing()) ? pDialog.getWindow().getDecorView() : pTop.getWindow().getDecorView();
        System.out.println("[launcher] device " + sDevice + ", top activity " + pTop.getClass().getSimpleName()
                + (pDialog != null && pDialog.isShowing() ? ", dialog " + pDialog.getClass().getSimpleName() : ""));
        for (String sLine : CAppTestCase.textOf(pScreen).split("\n"))
        {
            if (!sLine.isEmpty())
            {
                System.out.println("[screen] " + sLine);
            }
        }

        Bitmap pBitmap = Bitmap.createBitmap(pScreen.getWidth(), pScreen.getHeight(), Bitmap.Config.ARGB_8888);
        pScreen.draw(new Canvas(pBitmap));
        File pFile = new File(sPng);
        pFile.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream pOutput = new FileOutputStream(pFile))
        {
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, pOutput);
        }
        System.out.println("[launcher] screenshot " + pFile.getAbsolutePath());
    }
}
