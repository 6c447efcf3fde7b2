package com.norvitro.micfimedplus;

import static com.norvitro.micfimedplus.TestSupport.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The analysis screen: a patient's record folders two at a time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File patientFolder = new File(context.getExternalFilesDir(null), "MicFiMedical4/Ann30");

    /** Numbered record folders 1..count, each with two pictures, the second one newer. */
    private void makeFolders(int count) throws IOException {
        for (int n = 1; n <= count; n++) {
            for (int k = 0; k < 2; k++) {
                File picture = new File(patientFolder, n + "/p" + n + "_" + k + ".png");
                picture.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                picture.setLastModified(1_000_000L * (n * 2 + k));
            }
        }
    }

    private PointInfoActivity openAnalysis() {
        return Robolectric.buildActivity(PointInfoActivity.class, patient(new Intent())).setup().get();
    }

    private static List<String> strip(HorizontalListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(new File((String) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tapItem(HorizontalListView list, int position) {
        View child = list.getChildAt(position);
        float x = (child.getLeft() + child.getRight()) / 2f;
        float y = child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void analysisShowsTheNewestFoldersAndThePickedPicture() throws IOException {
        TestSupport.useCameraOnThisMachine();
        MjpegActivity camera = Robolectric.buildActivity(MjpegActivity.class, patient(new Intent())).setup().get();
        shadowOf(camera).clickMenuItem(R.id.action_analysis);
        Intent toAnalysis = shadowOf(camera).getNextStartedActivity();
        assertEquals("30", toAnalysis.getStringExtra("age"));
        PointInfoActivity empty = Robolectric.buildActivity(PointInfoActivity.class, toAnalysis).setup().get();
        shadowOf(empty).clickMenuItem(R.id.action_record);
        assertEquals("Ann", shadowOf(empty).getNextStartedActivity().getStringExtra("name"));
        shadowOf(empty).clickMenuItem(R.id.action_report);
        assertEquals(0, shadowOf(empty).getNextStartedActivity().getIntExtra("toreportactivity", -1));

        makeFolders(4);
        PointInfoActivity analysis = openAnalysis();
        HorizontalListView font = analysis.findViewById(R.id.reportfont_listview);
        HorizontalListView back = analysis.findViewById(R.id.reportback_listview);
        assertEquals(List.of("p4_1.png", "p4_0.png"), strip(font));
        assertEquals(List.of("p3_1.png", "p3_0.png"), strip(back));

        tapItem(back, 1);
        assertNotEquals(background(back.getChildAt(0)), background(back.getChildAt(1)));
        analysis.findViewById(R.id.CompareImg1).performClick();
        assertNotNull(analysis.compareImg1.getDrawable());
        tapItem(font, 0);
        analysis.findViewById(R.id.CompareImg2).performClick();
        assertEquals(40, analysis.compareImg2.getDrawable().getIntrinsicWidth());

        TestSupport.pressBack(analysis.findViewById(R.id.pointinfobar));
        assertTrue(analysis.isFinishing());
    }

    @Test
    public void pagingMovesOneFolderPerTapAndStopsAtTheEnds() throws IOException {
        assertNull(openAnalysis().hListViewAdapterFront);
        makeFolders(1);
        PointInfoActivity single = openAnalysis();
        shadowOf(single).clickMenuItem(R.id.backward_report);
        assertEquals(List.of("p1_1.png", "p1_0.png"), strip(single.findViewById(R.id.reportfont_listview)));
        assertNull(single.hListViewAdapterBack);

        makeFolders(4);
        PointInfoActivity analysis = openAnalysis();
        HorizontalListView font = analysis.findViewById(R.id.reportfont_listview);
        HorizontalListView back = analysis.findViewById(R.id.reportback_listview);
        int[] taps = {R.id.backward_report, R.id.backward_report, R.id.backward_report,
                R.id.forward_report, R.id.forward_report, R.id.forward_report};
        String[] pairs = {"32", "21", "21", "32", "43", "43"};
        for (int i = 0; i < taps.length; i++) {
            shadowOf(analysis).clickMenuItem(taps[i]);
            assertEquals("tap " + i, pairs[i], strip(font).get(0).charAt(1) + "" + strip(back).get(0).charAt(1));
        }
    }
}
