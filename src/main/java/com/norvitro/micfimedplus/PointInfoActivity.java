/*
 * Shows two of a patient's numbered record folders side by side as horizontal thumbnail strips so
 * their images can be compared. onCreate reads the patient fields from the launching Intent and
 * lists the integer-named subfolders under the app directory plus name plus age. It sorts them
 * highest number first into FolderList and hands the first one or two to initActivity.
 * initActivity fills each strip through orderPathByDate, and a tap on a strip item stores its path
 * in selectFileName, which either compare view loads when tapped. The backward and forward menu
 * items move ncurrentIndex along FolderList to shift the shown pair, while two other items forward
 * the patient fields to RecordActivity or ReportActivity.
 */
package com.norvitro.micfimedplus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PointInfoActivity extends AppCompatActivity {

    /**
     * Patient fields copied from the launching Intent in onCreate and passed on under the same
     * extra keys by onOptionsItemSelected; username and userage together also form the patient
     * folder name.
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

    /**
     * Number of numeric subfolders found in onCreate, always equal to FolderList's size once
     * onCreate has run.
     */
    int nListItemCount = 0;
    /**
     * Index in FolderList of the folder shown in the front strip; the back strip shows index + 1.
     * It stays 0 unless there are more than two folders.
     */
    int ncurrentIndex = 0;

    /**
     * Absolute path of the last item tapped in either strip, null until something is tapped; both
     * compare views read it.
     */
    String selectFileName = null;

    public PhotoView compareImg1 = null ;
    public PhotoView compareImg2 = null ;

    public HorizontalListView hListViewFront = null;
    public HorizontalListViewAdapter hListViewAdapterFront = null;
    public List<String> frontFilePathList = new ArrayList<>();
    public List<String> frontFileNameList = new ArrayList<>();
    public HorizontalListView hListViewBack = null;
    public HorizontalListViewAdapter hListViewAdapterBack = null;
    public List<String> backFilePathList = new ArrayList<>();
    public List<String> backFileNameList = new ArrayList<>();

    /**
     * Full paths of the patient's record folders, highest folder number first; filled once in
     * onCreate and indexed by ncurrentIndex.
     */
    private final List<String> FolderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pointinfo);
        CustomToolBar pointinfotoolbar = findViewById(R.id.pointinfobar);
        setSupportActionBar(pointinfotoolbar);
        pointinfotoolbar.setToolBarTitle("ANALYSIS");        //标题文字的设置
        pointinfotoolbar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));  //左边按钮的图标
        pointinfotoolbar.setToolBarPopupThem(R.style.ToolBarPopupThem);                   //右边按钮的图标的主题
        pointinfotoolbar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));  //右边按钮的图标

        pointinfotoolbar.setToolBarTitleColor(Color.WHITE);     //10.文字颜色
        pointinfotoolbar.setToolBarTitleSize(24);                                  //11.文字大小

        //Toolblabar中几个按钮的监听事件
        pointinfotoolbar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置返回键的监听事件
                finish();
            }
        });
        // Tapping a compare view loads the currently selected thumbnail into that view, so the
        // user picks a file in a strip and then taps the side to show it on; with nothing selected
        // the tap does nothing.
        compareImg1=findViewById(R.id.CompareImg1);
        compareImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectFileName!= null && false == "".equals(selectFileName)) {
                    Uri imageUri = Uri.fromFile(new File(selectFileName));
                    compareImg1.setImageURI(imageUri);
                }
            }
        });
        compareImg2=findViewById(R.id.CompareImg2);
        compareImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectFileName!= null && false == "".equals(selectFileName)) {
                    Uri imageUri = Uri.fromFile(new File(selectFileName));
                    compareImg2.setImageURI(imageUri);
                }
            }
        });
        // Missing extras leave userid at 0 and the strings null; a null name or age becomes the
        // text "null" in the folder path built below.
        userid = getIntent().getIntExtra("userid", 0);
        username = getIntent().getStringExtra("name");
        userage = getIntent().getStringExtra("age");
        usermoboile = getIntent().getStringExtra("mobile");
        useremail = getIntent().getStringExtra("email");
        userimg = getIntent().getStringExtra("userimg");
        usertime = getIntent().getStringExtra("usertime");
        usersex = getIntent().getStringExtra("usersex");
        usernote = getIntent().getStringExtra("usernote");
        // For example, name "Ann" and age "30" give the folder <app dir>/MicFiMedical4/Ann30.
        String myrecordPATH= getAppDirectory() + username + userage;
        List<Integer> myFolderList = new ArrayList<>();
        // listFiles returns null when the folder does not exist, which the loop condition treats
        // as empty, leaving nListItemCount at 0 and both strips unfilled.
        File[] files = new File(myrecordPATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File fs = files[i];
            if (fs.isDirectory()) {
                // Each subfolder name must parse as an int; plain files are skipped.
                myFolderList.add(Integer.valueOf(fs.getName()));
            }
        }
        // Sorting as integers rather than strings keeps 10 ahead of 9 in descending order, so
        // index 0 is the highest-numbered folder.
        Collections.sort(myFolderList, Collections.<Integer>reverseOrder());
        nListItemCount = myFolderList.size();
        for (int i = 0; i < nListItemCount; i++) {
            String strPath = myrecordPATH + "/" + myFolderList.get(i).toString();
            FolderList.add(strPath);
        }
        int nFirstPathIndex = 0 ;
        int nSecondPathIndex = 1 ;
        // With one folder only the front strip is filled, because initActivity skips an empty back
        // path; with no folders neither strip is set up.
        if(nListItemCount > 0) {
            String PathList[] = new String[2];
            if(nListItemCount == 1) {
                PathList[0] = FolderList.get(nFirstPathIndex);
                PathList[1] = "";
            }
            else{
                PathList[0] = FolderList.get(nFirstPathIndex);
                PathList[1] = FolderList.get(nSecondPathIndex);
            }
            initActivity(PathList[0],PathList[1]) ;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both launch items forward every patient field. They differ only in the target
            // activity and the toreportactivity flag, 1 here and 0 for the report item, and both
            // pass an empty userTimeFolderName.
            case R.id.action_record:
                Intent recordIntent = new Intent(PointInfoActivity.this, RecordActivity.class);
                recordIntent.putExtra("userid", userid);
                recordIntent.putExtra("name", username);
                recordIntent.putExtra("age", userage);
                recordIntent.putExtra("mobile", usermoboile);
                recordIntent.putExtra("email", useremail);
                recordIntent.putExtra("userimg", userimg);
                recordIntent.putExtra("usertime", usertime);
                recordIntent.putExtra("usersex", usersex);
                recordIntent.putExtra("usernote", usernote);
                recordIntent.putExtra("userTimeFolderName", "");
                recordIntent.putExtra("toreportactivity", 1);
                startActivity(recordIntent);
                break;
            case R.id.backward_report:
                // Paging needs more than two folders; with exactly two, both are already shown and
                // the index stays 0.
                if(nListItemCount > 2 ) {
                    // Backward steps toward higher indexes, which are lower folder numbers, and
                    // shows folders (index, index+1). With 4 folders it stops at index 2 showing
                    // folders 2 and 3. An out-of-range step is undone so the index stays in
                    // bounds.
                    ncurrentIndex++;
                    if(ncurrentIndex + 1 < nListItemCount){
                        String strFirstPath = FolderList.get(ncurrentIndex);
                        String strSecondPath = FolderList.get(ncurrentIndex + 1);
                        initActivity(strFirstPath,strSecondPath);
                    }
                    else {
                        ncurrentIndex--;
                    }
                }
                break;
            case R.id.action_report:
                Intent reportIntent = new Intent(PointInfoActivity.this, ReportActivity.class);
                reportIntent.putExtra("userid", userid);
                reportIntent.putExtra("name", username);
                reportIntent.putExtra("age", userage);
                reportIntent.putExtra("mobile", usermoboile);
                reportIntent.putExtra("email", useremail);
                reportIntent.putExtra("userimg", userimg);
                reportIntent.putExtra("usertime", usertime);
                reportIntent.putExtra("usersex", usersex);
                reportIntent.putExtra("usernote", usernote);
                reportIntent.putExtra("userTimeFolderName", "");
                reportIntent.putExtra("toreportactivity", 0);
                startActivity(reportIntent);
                break;
            case R.id.forward_report:
                if(nListItemCount > 2 ) {
                    // Forward steps back toward index 0, the higher folder numbers; a step below 0
                    // is undone, so it stops at the pair (0, 1). Index + 1 is in range here
                    // because backward never lets it reach nListItemCount.
                    ncurrentIndex--;
                    if(ncurrentIndex >= 0){
                        String strFirstPath = FolderList.get(ncurrentIndex);
                        String strSecondPath = FolderList.get(ncurrentIndex+1);
                        initActivity(strFirstPath,strSecondPath);
                    }
                    else {
                        ncurrentIndex++;
                    }
                }
                break;
            default:
                break;
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the entries of inputPath, newest lastModified first, to the front lists when front
     * is true and to the back lists otherwise. Callers clear the target lists first, otherwise
     * entries pile up.
     */
    public void orderPathByDate(final String inputPath,boolean front) {
        File folder = new File(inputPath);
        File[] fs = folder.listFiles();
        // The comparator puts larger lastModified first. A file modified at 2000 ms sorts before
        // one at 1000 ms because diff 1000 > 0 returns -1. Files with equal times keep their
        // listing order, since Arrays.sort on objects is stable.
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                long diff = object1.lastModified() - object2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }
            public boolean equals(Object obj) {
                return true;
            }
        });
        // Each entry adds its absolute path and bare name at the same position, so the name and
        // path lists stay index-aligned for the adapter and the click handlers.
        for (File f : fs) {
            if (front) {
                frontFilePathList.add(f.getAbsolutePath());
                frontFileNameList.add(f.getName());
            }
            else {
                backFilePathList.add(f.getAbsolutePath());
                backFileNameList.add(f.getName());
            }
        }
    }

    /**
     * Rebuilds each strip whose folder path is non-empty and leaves the other strip as it was. The
     * lists are cleared first because orderPathByDate only appends.
     */
    public void initActivity(String frontPath, String backPath) {
        //添加第一个listview
        if(frontPath != null && false == "".equals(frontPath)) {
            frontFilePathList.clear();
            frontFileNameList.clear();
            orderPathByDate(frontPath,true);                                                              //通过时间排序
            //1.继承后的listViewHorizontal
            hListViewFront = findViewById(R.id.reportfont_listview);
            int count = frontFilePathList.size();
            //这里的参数值对应于构造函数中的三个参数
            hListViewAdapterFront = new HorizontalListViewAdapter(getApplicationContext(), frontFileNameList.toArray(new String[count]), frontFilePathList.toArray(new String[count]));
            hListViewFront.setAdapter(hListViewAdapterFront);
            hListViewFront.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selection is shared with the back strip, so the last tap in either strip
                    // decides what a compare view loads. Only this strip's adapter is told the new
                    // index, and the other strip keeps its own highlight.
                    selectFileName=frontFilePathList.get(position);
                    hListViewAdapterFront.setSelectIndex(position);
                    hListViewAdapterFront.notifyDataSetChanged();
                }
            });
        }
        //添加第二个listview
        if(backPath != null && false == "".equals(backPath)) {
            backFilePathList.clear();
            backFileNameList.clear();
            orderPathByDate(backPath,false);                                                              //通过时间排序
            hListViewBack = findViewById(R.id.reportback_listview);
            int count1 = backFilePathList.size();
            //这里的参数值对应于构造函数中的三个参数
            hListViewAdapterBack = new HorizontalListViewAdapter(getApplicationContext(), backFileNameList.toArray(new String[count1]), backFilePathList.toArray(new String[count1]));
            hListViewBack.setAdapter(hListViewAdapterBack);
            hListViewBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectFileName = backFilePathList.get(position);
                    hListViewAdapterBack.setSelectIndex(position);
                    hListViewAdapterBack.notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 给工具栏右边的按钮添加一个下拉的列表项
        getMenuInflater().inflate(R.menu.pointinfomenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the patient-data root with a trailing slash. Above API 29 it lies inside the app's
     * external files folder. Otherwise the loop climbs parent folders until the path no longer
     * contains "/Android", so /storage/emulated/0/Android/data/<pkg>/files climbs four levels to
     * /storage/emulated/0, giving /storage/emulated/0/MicFiMedical4/.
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
