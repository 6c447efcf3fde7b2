package com.norvitro.micfimedplus;

import static com.norvitro.micfimedplus.TestSupport.patient;
import static com.norvitro.micfimedplus.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;

/** Camera screen, settings, default, restore and internet, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private static final int[] RESOLUTION_IDS = {R.id.resolutionradio1, R.id.resolutionradio2, R.id.resolutionradio3,
            R.id.resolutionradio4, R.id.resolutionradio5, R.id.resolutionradio6};
    private static final int[] RATE_IDS = {R.id.fpsradio1, R.id.fpsradio2, R.id.fpsradio3,
            R.id.fpsradio4, R.id.fpsradio5, R.id.fpsradio6};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MjpegActivity>> cameraScreens = new ArrayList<>();
    private CameraStandIn camera = new CameraStandIn();
    private ShadowActivity.IntentForResult settingRequest;

    @Before
    public void setUp() throws IOException {
        camera.start(80, 8899);
        TestSupport.useCameraOnThisMachine();
    }

    @After
    public void tearDown() {
        for (ActivityController<MjpegActivity> screen : cameraScreens) {
            screen.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    private MjpegActivity startCamera(Intent intent) {
        ActivityController<MjpegActivity> screen = Robolectric.buildActivity(MjpegActivity.class, intent).setup();
        cameraScreens.add(screen);
        return screen.get();
    }

    private SettingActivity openSettings(MjpegActivity screen) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.action_setting);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        settingRequest = shadowOf(screen).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SettingActivity.class, settingRequest.intent).setup().get();
    }

    private static int frameWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static String[] shownLabels(Activity activity, int[] ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            RadioButton radio = activity.findViewById(id);
            if (radio.getVisibility() == View.VISIBLE) {
                labels.add(radio.getText() + (radio.isChecked() ? "*" : ""));
            }
        }
        return labels.toArray(new String[0]);
    }

    private static void tap(Activity activity, int id) {
        RadioButton radio = activity.findViewById(id);
        radio.setPressed(true);
        radio.performClick();
        radio.setPressed(false);
    }

    @Test
    public void launcherShowsFramesAtTheSizeSettingsReturns() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MjpegActivity screen = startCamera(launch);
        ImageView view = screen.findViewById(R.id.mjpegview);
        waitFor(() -> frameWidth(view) == 640);

        SettingActivity settings = openSettings(screen);
        assertEquals(0, settingRequest.intent.getIntExtra("usermode", -1));
        tap(settings, R.id.resolutionradio2);
        waitFor(() -> camera.width() == 320);
        TestSupport.pressBack(settings.findViewById(R.id.settingActivitybar));
        assertTrue(settings.isFinishing());
        shadowOf(screen).receiveResult(settingRequest.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        waitFor(() -> frameWidth(view) == 320);
    }

    @Test
    public void settingsShowTheCameraOptionsAndTapsChangeTheCamera() throws Exception {
        SettingActivity settings = openSettings(startCamera(new Intent()));
        assertArrayEquals(new String[]{"640X480*", "320X240", "1280X720"}, shownLabels(settings, RESOLUTION_IDS));
        assertArrayEquals(new String[]{"30 fps*", "25 fps", "20 fps"}, shownLabels(settings, RATE_IDS));

        tap(settings, R.id.resolutionradio3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> camera.width() == 1280 && camera.height() == 720);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            return !dialog.isShowing();
        });

        tap(settings, R.id.fpsradio2);
        waitFor(() -> camera.frameRate == 25);
    }

    @Test
    public void defaultSendsBrightnessAndContrastBack() throws Exception {
        SettingActivity settings = openSettings(startCamera(new Intent()));
        camera.controlValues[0] = 10;
        camera.controlValues[1] = 20;
        shadowOf(settings).clickMenuItem(R.id.action_defualt);
        waitFor(() -> camera.controlValues[0] == 128 && camera.controlValues[1] == 32);
    }

    @Test
    public void restoreCopiesTheBackupTreeAndIsRefusedForAPatient() throws Exception {
        SettingActivity settings = openSettings(startCamera(new Intent()));
        shadowOf(settings).clickMenuItem(R.id.action_restore);
        assertEquals("Recovery cannot be completed without data.", ShadowToast.getTextOfLatestToast());

        File root = new File(context.getExternalFilesDir(null).getAbsolutePath().split("/Android")[0]);
        File picture = new File(root, "MicFiMedical4/Ann30/1/a.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(root, "MicFiMedical4/list.txt").toPath(), new byte[]{4});
        shadowOf(settings).clickMenuItem(R.id.action_restore);
        waitFor(() -> "Recovery complete".equals(ShadowToast.getTextOfLatestToast()));
        File app = new File(context.getExternalFilesDir(null), "MicFiMedical4");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(app, "Ann30/1/a.jpg").toPath()));
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(app, "list.txt").toPath()));

        SettingActivity patientSettings = openSettings(startCamera(patient(new Intent())));
        assertEquals(1, settingRequest.intent.getIntExtra("usermode", -1));
        shadowOf(patientSettings).clickMenuItem(R.id.action_restore);
        assertEquals("Please switch to preview mode and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internetOpensTheWifiSettings() throws Exception {
        SettingActivity settings = openSettings(startCamera(new Intent()));
        shadowOf(settings).clickMenuItem(R.id.action_internet);
        InternetActivity internet = Robolectric.buildActivity(InternetActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(internet).getNextStartedActivity().getAction());
        assertTrue(internet.isFinishing());
    }

    @Test
    public void settingsOpenWithEveryOptionHiddenWhenTheCameraIsAway() throws Exception {
        camera.stop();
        camera = null;
        SettingActivity settings = openSettings(startCamera(new Intent()));
        assertNull(settingRequest.intent.getStringExtra("SettingContent"));
        assertEquals(0, shownLabels(settings, RESOLUTION_IDS).length + shownLabels(settings, RATE_IDS).length);
    }
}
