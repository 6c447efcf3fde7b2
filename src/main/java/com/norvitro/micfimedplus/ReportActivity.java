package com.norvitro.micfimedplus;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows a patient's report. With toreportactivity 1 it reads the points file at
 * userTimeFolderName; with 0 it is a new report whose four typed points are saved to a new xml
 * file in the patient folder.
 */
public class ReportActivity extends AppCompatActivity {

    int userid = 0;
    String username = null;
    String userage = null;
    int toreportactivity = 0;

    EditText[] pointEdits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MjpegActivity.setUpScreen(this, R.layout.activity_report, R.id.reportbar, "REPORT");

        userid = getIntent().getIntExtra("userid", 0);
        username = getIntent().getStringExtra("name");
        userage = getIntent().getStringExtra("age");
        toreportactivity = getIntent().getIntExtra("toreportactivity", 0);
        String userimg = getIntent().getStringExtra("userimg");
        ((TextView) findViewById(R.id.reportuserinfo)).setText("Name: " + username
                + "\nAge: " + userage
                + "\nSex: " + getIntent().getStringExtra("usersex")
                + "\nMobile: " + getIntent().getStringExtra("mobile")
                + "\nEmail: " + getIntent().getStringExtra("email")
                + "\nTime: " + getIntent().getStringExtra("usertime")
                + "\nNote: " + getIntent().getStringExtra("usernote"));
        if (userimg != null && new File(userimg).exists()) {
            ((ImageView) findViewById(R.id.reportuserimg)).setImageURI(Uri.fromFile(new File(userimg)));
        }

        pointEdits = new EditText[]{findViewById(R.id.firstPoint), findViewById(R.id.secondPoint),
                findViewById(R.id.thirdPoint), findViewById(R.id.forthPoint)};
        if (toreportactivity == 1) {
            for (EditText pointEdit : pointEdits) {
                pointEdit.setVisibility(View.GONE);
            }
            List<Person> persons = null;
            try (InputStream inputStream = new FileInputStream(getIntent().getStringExtra("userTimeFolderName"))) {
                persons = new PullXmlService().readXml(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            StringBuilder text = new StringBuilder();
            if (persons != null) {
                for (Person person : persons) {
                    text.append("ID: ").append(person.getId())
                            .append("\nfirstPoint: ").append(person.getFirstPoint())
                            .append("\nsecondPoint: ").append(person.getSecondPoint())
                            .append("\nthirdPoint: ").append(person.getThirdPoint())
                            .append("\nforthPoint: ").append(person.getForthPoint())
                            .append("\n\n");
                }
            }
            ((TextView) findViewById(R.id.reportpersons)).setText(text.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toreportactivity == 0) {
            getMenuInflater().inflate(R.menu.reportmenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Person person = new Person();
            person.setId(userid);
            person.setFirstPoint(pointEdits[0].getText().toString());
            person.setSecondPoint(pointEdits[1].getText().toString());
            person.setThirdPoint(pointEdits[2].getText().toString());
            person.setForthPoint(pointEdits[3].getText().toString());
            String folder = MjpegActivity.getAppDirectory(this) + username + userage + "/";
            new File(folder).mkdirs();
            String path = folder + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".xml";
            if (new PullXmlService().write(Collections.singletonList(person), path)) {
                Toast.makeText(this, "Saved to " + path, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "The report could not be saved.", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
