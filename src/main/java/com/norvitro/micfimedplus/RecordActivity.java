/*
 * Lists the .xml record files in one patient's folder and opens ReportActivity for a tapped file.
 * onCreate copies the patient fields from the launching Intent, builds recordPATH from the app
 * directory, name and age, and initlistview fills the ListView from getData. The click handler
 * rebuilds the tapped file's path from the same parts and passes it, with every patient field, as
 * userTimeFolderName.
 */
package com.norvitro.micfimedplus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecordActivity extends AppCompatActivity {

    /**
     * Patient fields read from the Intent in onCreate and forwarded under the same keys; username
     * and userage together name the patient folder.
     */
    int userid = 0;
    String username = null;
    String userage = null;
    String usermoboile = null;
    String useremail = null;
    String userimg = null;
    String usertime = null;
    String usersex = null;
    String usernote = null;
    String userTimeFolderName = null;

    /**
     * Patient folder with a trailing slash, for example <app dir>/MicFiMedical4/Ann30/. It must be
     * set before initlistview, which reads it through getData.
     */
    private String recordPATH = null;
    /**
     * File names shown in the list, in listing order; a ListView position indexes straight into
     * it.
     */
    private List<String> myFolderList = new ArrayList<>();

    ListView listview;
    private RecordAdapter adapter;

    public static int num = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record);
        CustomToolBar recordtoolbar = findViewById(R.id.recordbar);
        setSupportActionBar(recordtoolbar);
        recordtoolbar.setToolBarTitle("PATIENT RECORDS");        //标题文字的设置
        recordtoolbar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));  //左边按钮的图标
        recordtoolbar.setToolBarPopupThem(R.style.ToolBarPopupThem);                   //右边按钮的图标的主题
        recordtoolbar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));  //右边按钮的图标

        recordtoolbar.setToolBarTitleColor(Color.WHITE);     //10.文字颜色
        recordtoolbar.setToolBarTitleSize(24);                                  //11.文字大小

        //Toolblabar中几个按钮的监听事件
        recordtoolbar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置返回键的监听事件
                finish();
            }
        });
        listview = findViewById(R.id.recordlistview);
        // The listener is attached before the patient fields are read, which works because it
        // reads them only when an item is tapped.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String myFolderName = Objects.requireNonNull(myFolderList.get(position));
                // Builds the same path as recordPATH plus the file name. A file removed since the
                // list was built gets a toast instead of the report screen.
                String mypath = getAppDirectory() + username + userage + "/" + myFolderName;
                File myrecordPATH = new File(mypath);
                if (myrecordPATH.exists()) {
                    Intent intent = new Intent(RecordActivity.this, ReportActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("name", username);
                    intent.putExtra("age", userage);
                    intent.putExtra("mobile", usermoboile);
                    intent.putExtra("email", useremail);
                    intent.putExtra("userimg", userimg);
                    intent.putExtra("usertime", usertime);
                    intent.putExtra("usersex", usersex);
                    intent.putExtra("usernote", usernote);
                    intent.putExtra("userTimeFolderName", mypath);
                    // The flag is 1 here, while the report item in PointInfoActivity sends 0.
                    intent.putExtra("toreportactivity", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "the file no exist yet", Toast.LENGTH_SHORT).show();
                }

            }
        });

        userid = getIntent().getIntExtra("userid", 0);
        username = getIntent().getStringExtra("name");
        userage = getIntent().getStringExtra("age");
        usermoboile = getIntent().getStringExtra("mobile");
        useremail = getIntent().getStringExtra("email");
        userimg = getIntent().getStringExtra("userimg");
        usertime = getIntent().getStringExtra("usertime");
        usersex = getIntent().getStringExtra("usersex");
        usernote = getIntent().getStringExtra("usernote");

        recordPATH = getAppDirectory() + username + userage + "/";

        initlistview();

    }

    private void initlistview() {
        // The adapter gets both the count and this same list, so any later change to myFolderList
        // must keep the two consistent.
        myFolderList = getData();//获取ListView的数据
        int Folderlength = myFolderList.size();//listview的长度
        adapter = new RecordAdapter(Folderlength, this, myFolderList);
        listview.setAdapter(adapter);
    }

    private List<String> getData() {
        List<String> data = new ArrayList<>();
        // A missing folder makes listFiles return null, which the loop treats as an empty folder.
        File[] files = new File(recordPATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String fileName = files[i].getName();
            // The suffix is the text after the last dot, matched ignoring case. "a.b.XML" gives
            // "XML" and is kept, while a name with no dot yields the whole name.
            String suffixName = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (suffixName.equalsIgnoreCase("xml")) {

                data.add(files[i].getName());
            }
        }
        return data;
    }

    /**
     * Returns the same root as in PointInfoActivity: inside the app's external files folder above
     * API 29, otherwise the nearest ancestor of that folder outside the "/Android" subtree, with
     * /MicFiMedical4/ appended.
     */
    String getAppDirectory() {
        if(Build.VERSION.SDK_INT> 29){
            return Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/MicFiMedical4/";
        }else {
            // walk up from the app files dir until leaving the "/Android" subtree
            File external = getExternalFilesDir(null);
            do {
                external = Objects.requireNonNull(external).getParentFile();
            } while (Objects.requireNonNull(external).getAbsolutePath().contains("/Android"));
            return Objects.requireNonNull(external).getAbsolutePath() + "/MicFiMedical4/";
        }
    }
}
