/*
 * Robolectric tests for the records list, the report screen and the points file. Each test builds
 * screens from an intent filled by TestSupport.patient and reads the patient folder on the app's
 * external files dir. RecordActivity lists the folder's XML files. Tapping a row starts
 * ReportActivity, and the test builds that screen from the captured intent and reads its two text
 * views. The second test starts from PointInfoActivity's report menu and saves before listing. The
 * third feeds PullXmlService.readXml a stream directly.
 */
package com.norvitro.micfimedplus;

import static com.norvitro.micfimedplus.TestSupport.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records, the report screen and the points file. */
@RunWith(RobolectricTestRunner.class)
public class RecordReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder name joins the "Ann" and "30" that patient() puts in the intent; the tests expect
     * records to be listed from and saved to this folder.
     */
    private final File patientFolder = new File(context.getExternalFilesDir(null), "MicFiMedical4/Ann30");

    /**
     * Takes exactly the first four points; fewer than four throws ArrayIndexOutOfBoundsException,
     * and any extra are ignored.
     */
    private static Person person(int id, String... points) {
        Person person = new Person();
        person.setId(id);
        person.setFirstPoint(points[0]);
        person.setSecondPoint(points[1]);
        person.setThirdPoint(points[2]);
        person.setForthPoint(points[3]);
        return person;
    }

    /**
     * Builds a fresh activity on every call, so the list holds only the files present when it is
     * set up; a list already built does not change.
     */
    private RecordActivity openRecords() {
        return Robolectric.buildActivity(RecordActivity.class, patient(new Intent())).setup().get();
    }

    /**
     * Reads the adapter rather than the laid-out views and casts each item to String, so every row
     * is expected to be a file name.
     */
    private static List<String> rows(RecordActivity records) {
        ListView list = records.findViewById(R.id.recordlistview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    /** Taps the first record and opens the report that it asks for. */
    private static String openFirstReport(RecordActivity records) {
        // Clicks row 0, so the list needs at least one row.
        shadowOf((ListView) records.findViewById(R.id.recordlistview)).performItemClick(0);
        Intent toReport = shadowOf(records).getNextStartedActivity();
        // The -1 default makes a missing "toreportactivity" extra fail here, as would any value
        // other than 1.
        assertEquals(1, toReport.getIntExtra("toreportactivity", -1));
        // The report is built from the captured intent, so it sees exactly the extras
        // RecordActivity passed on.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
        // Joins patient info and persons with a newline, so one contains() check can span both
        // views.
        return ((TextView) report.findViewById(R.id.reportuserinfo)).getText() + "\n"
                + ((TextView) report.findViewById(R.id.reportpersons)).getText();
    }

    @Test
    public void recordsListTheXmlFilesAndOpenTheirReport() throws Exception {
        // With nothing written yet the list is expected to be empty, even though the folder may
        // not exist.
        assertEquals(List.of(), rows(openRecords()));
        // A subfolder and a PNG are written as decoys; only visit.xml is expected as a row.
        new File(patientFolder, "1").mkdirs();
        new File(patientFolder, "a.png").createNewFile();
        new PullXmlService().write(Arrays.asList(person(7, "a1", "a2", "a3", "a4"), person(8, "b1", "b2", "b3", "b4")),
                new File(patientFolder, "visit.xml").getPath());
        RecordActivity records = openRecords();
        assertEquals(List.of("visit.xml"), rows(records));

        String shown = openFirstReport(records);
        assertTrue(shown, shown.contains("Name: Ann\nAge: 30\nSex: F"));
        assertTrue(shown, shown.contains("ID: 7\nfirstPoint: a1\nsecondPoint: a2\nthirdPoint: a3\nforthPoint: a4"));
        assertTrue(shown, shown.contains("ID: 8\nfirstPoint: b1\nsecondPoint: b2\nthirdPoint: b3\nforthPoint: b4"));

        // The row stays in the list already built, so the tap now reaches a missing file and is
        // expected to toast instead of starting the report.
        new File(patientFolder, "visit.xml").delete();
        shadowOf((ListView) records.findViewById(R.id.recordlistview)).performItemClick(0);
        assertEquals("the file no exist yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewReportIsSavedAndOpensFromRecords() {
        // The folder is made up front, and the save toast is expected to name it.
        patientFolder.mkdirs();
        PointInfoActivity analysis = Robolectric.buildActivity(PointInfoActivity.class, patient(new Intent())).setup().get();
        shadowOf(analysis).clickMenuItem(R.id.action_report);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(analysis).getNextStartedActivity()).setup().get();
        // The four fields get "p0" to "p3", which the record must show under ID 7, the userid from
        // patient().
        int[] fields = {R.id.firstPoint, R.id.secondPoint, R.id.thirdPoint, R.id.forthPoint};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) report.findViewById(fields[i])).setText("p" + i);
        }
        shadowOf(report).clickMenuItem(R.id.action_save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to " + patientFolder));

        RecordActivity records = openRecords();
        // The saved report should be the only file, hence exactly one row.
        assertEquals(1, rows(records).size());
        String shown = openFirstReport(records);
        assertTrue(shown, shown.contains("ID: 7\nfirstPoint: p0\nsecondPoint: p1\nthirdPoint: p2\nforthPoint: p3"));
    }

    @Test
    public void thePointsFileKeepsThePersonsBeforeABrokenOne() {
        // The second person's id "x" is not a number; readXml is expected to keep only person 1
        // and drop both "x" and the valid person 3 after it.
        String xml = "<persons><person id=\"1\"><firstPoint>a</firstPoint></person>"
                + "<person id=\"x\"><firstPoint>b</firstPoint></person>"
                + "<person id=\"3\"><firstPoint>c</firstPoint></person></persons>";
        List<Person> persons = new PullXmlService().readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, persons.size());
        assertEquals("a", persons.get(0).getFirstPoint());
    }
}
