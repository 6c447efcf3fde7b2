/*
 * Shows a landscape settings screen for a network camera and sends the user's choices to it over
 * HTTP. onCreate hides all twelve radio buttons, reads the camera's settings page text from the
 * launching intent and hands it to setLayoutView. setLayoutView parses that text into resolution
 * options, the current frame rate and the brightness and contrast control values, shows and checks
 * the matching buttons, and installs the listeners. Each user action sets resultOperation and the
 * current* fields, then starts DoRead, which reads those shared fields to build and enqueue the
 * request. A progress dialog is shown before each request, and posted Runnables close it later.
 * The menu can also restore files from shared storage into the app's own storage on a background
 * thread.
 */
package com.norvitro.micfimedplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity keeps all camera state in fields. DoRead runs after a listener or menu action has
 * set them and reads them from its background thread, so the fields must be set before the task is
 * started.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Six fixed slots for resolution options. setLayoutView fills them in order, so slot n is used
     * only if slots 1 to n-1 are used too.
     */
    private RadioButton resolutionradio1 = null, resolutionradio2 = null,resolutionradio3 = null,resolutionradio4 = null,resolutionradio5 = null,resolutionradio6 = null;
    /**
     * Six fixed frame rate slots. They are labelled 30, 25, 20, 15, 10 and 5 fps in that order,
     * and as many are shown as there are shown resolutions.
     */
    private RadioButton rateradio1 = null, rateradio2 = null, rateradio3 = null, rateradio4 = null, rateradio5 = null, rateradio6 = null;
    /**
     * Raw resolution entries from the settings text, split on '#'. Hidden entries stay in the
     * array, so an index here is not a radio slot number.
     */
    private String[] Resolution;
    /**
     * The dialog that setLoading(true) opened last. setLoading(false) dismisses whatever this
     * field holds at that moment.
     */
    private ProgressDialog pausedialog;
    /**
     * Taken from the intent extra; the value 1 blocks the restore action.
     */
    private int usermode = 0;
    /**
     * Index into Resolution, not a radio slot. DoRead sends it as video_idx and video_idx_sel.
     */
    private int currentresolution = 0;
    /**
     * Parsed from the settings text first, then overwritten by the number in the chosen frame rate
     * label.
     */
    private int currentfps = 0;
    /**
     * An id and a value for each of two controls, taken from the first two objects in the
     * bracketed list of the settings text. Only the default-settings request sends them back.
     */
    private int brightnessid=0;
    private int brightnessvalue=0;
    private int contrastid=0;
    private int contrastvalue=0;
    /**
     * Chooses the request DoRead builds: 1 for resolution, 2 for frame rate, 4 for defaults.
     */
    int resultOperation =0;
    /**
     * When set, DoRead sends the brightness and contrast requests in place of the single apply
     * request, then clears the flag.
     */
    boolean defualtsetting =false;

    /**
     * Milliseconds between a reply or failure and the closing of the progress dialog.
     */
    int dismissDelay = 8000;
    /**
     * Sent back to the caller when the back icon is used. They change only when a resolution
     * button is chosen, so they keep 640 by 480 otherwise.
     */
    public int IMG_WIDTH = 640;
    public int IMG_HEIGHT = 480;
    String cameraHost = null;
    /**
     * Created while the activity is built on the main thread, so Runnables posted from OkHttp
     * callback threads run on the main thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Closes the progress dialog. It is posted with dismissDelay after each reply or failure, and
     * by defaultSetButton.
     */
    Runnable loadHandler = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    setLoading(false);
                }
            });
        }
    };
    /** Tells the user that the camera could not be reached or refused a setting. */
    Runnable failedHandler = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(SettingActivity.this,"The camera did not apply the setting.",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and requests full screen before setContentView, because window
        // features must be requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // Sets up the custom toolbar with a back icon on the left and an info icon on the right.
        CustomToolBar toolbar = findViewById(R.id.settingActivitybar);
        setSupportActionBar(toolbar);
        toolbar.setToolBarTitle("SETTINGS");
        toolbar.setToolBarLeftIcon(this.getResources().getDrawable(R.drawable.back));
        toolbar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        toolbar.setToolBarRightIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_info));
        toolbar.setToolBarTitleColor(Color.WHITE);
        toolbar.setToolBarTitleSize(24f);
        toolbar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click back button.
                Intent intent = new Intent(SettingActivity.this, MjpegActivity.class);
                // Returns the current image size as the result, so the caller can adjust to a new
                // resolution.
                intent.putExtra("IMG_WIDTH", IMG_WIDTH);
                intent.putExtra("IMG_HEIGHT", IMG_HEIGHT);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // All option buttons start hidden. setLayoutView shows only those it fills, and buttons
        // stay hidden if no settings text arrives.
        resolutionradio1 = findViewById(R.id.resolutionradio1);
        resolutionradio1.setVisibility(View.INVISIBLE);
        resolutionradio2 = findViewById(R.id.resolutionradio2);
        resolutionradio2.setVisibility(View.INVISIBLE);
        resolutionradio3 = findViewById(R.id.resolutionradio3);
        resolutionradio3.setVisibility(View.INVISIBLE);
        resolutionradio4 = findViewById(R.id.resolutionradio4);
        resolutionradio4.setVisibility(View.INVISIBLE);
        resolutionradio5 = findViewById(R.id.resolutionradio5);
        resolutionradio5.setVisibility(View.INVISIBLE);
        resolutionradio6 = findViewById(R.id.resolutionradio6);
        resolutionradio6.setVisibility(View.INVISIBLE);

        rateradio1 = findViewById(R.id.fpsradio1);
        rateradio1.setVisibility(View.INVISIBLE);

        rateradio2 = findViewById(R.id.fpsradio2);
        rateradio2.setVisibility(View.INVISIBLE);

        rateradio3 = findViewById(R.id.fpsradio3);
        rateradio3.setVisibility(View.INVISIBLE);

        rateradio4 = findViewById(R.id.fpsradio4);
        rateradio4.setVisibility(View.INVISIBLE);

        rateradio5 = findViewById(R.id.fpsradio5);
        rateradio5.setVisibility(View.INVISIBLE);

        rateradio6 = findViewById(R.id.fpsradio6);
        rateradio6.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        String SettingContent = intent.getStringExtra("SettingContent");
        // Defaults to 0 when the extra is absent, which leaves restore allowed.
        usermode = intent.getIntExtra("usermode",0);
        // The camera host comes from shared preferences and has a default. Every request URL below
        // is built from it.
        cameraHost = PreferenceManager.getDefaultSharedPreferences(this).getString("camera_host", "10.10.1.1");
        // With a null SettingContent, setLayoutView returns at once, no buttons are shown and no
        // listeners are set.
        setLayoutView(SettingContent);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settingactivitymenu, menu);
        // Menu actions are handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids outside the three cases fall through to the superclass with no action.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_defualt:
                defaultSetButton();
                break;
            case R.id.action_internet:
                internetSetButton();
                break;
            case R.id.action_restore:
                restoreDataButton();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the settings text in one fixed order: resolution list, current size, current frame
     * rate, brightness and contrast. It also sets both group listeners before it checks any
     * buttons. Each step uses indexOf and substring with no bounds checks, so text without the
     * expected markers throws.
     */
    public void setLayoutView(String settingContent) {
        if(settingContent == null){
            return;
        }
        String resolutionString = null, frequencyString = null, videoFrameString = null;
        int width = 0, height = 0;
        // Takes the text from the "var cameraList = " marker up to "var ctrlList". Spaces are
        // removed and it is split on ';', so each of the first three pieces is one assignment.
        int indexOf = settingContent.indexOf("var cameraList = ");
        int lastIndexOf = settingContent.indexOf("var ctrlList");
        String substring = settingContent.substring(indexOf, lastIndexOf);
        String[] split = substring.replace(" ", "").split(";");
        // For each of the first three statements, keeps only the text between its first and last
        // double quote.
        for (int i = 0; i < 3; i++) {
            int firstPos = split[i].indexOf("\"");
            int lastPos = split[i].lastIndexOf("\"");
            split[i] = split[i].substring(firstPos + 1, lastPos);
        }
        // Piece 0 is the '#'-separated resolution list; pieces 1 and 2 are the current width and
        // height as integers.
        resolutionString = split[0];
        Resolution = resolutionString.split("#");
        frequencyString = split[1];
        width = Integer.parseInt(frequencyString);
        videoFrameString = split[2];
        height = Integer.parseInt(videoFrameString);
        int size = 0;

        // An entry is offered only if it contains ",1," and field 2 lies from 320 to 1280. For
        // example, an entry "0,1,640,480" splits into fields 640 and 480 and becomes the label
        // "640X480" in the next free slot. Entries past the sixth match are not shown.
        for (String name : Resolution) {
            if (name.contains(",1,")) {
                String[] separat = name.split(",");
                if (Integer.parseInt(separat[2]) <= 1280 && Integer.parseInt(separat[2]) >= 320) {
                    if (size == 0) {
                        resolutionradio1.setVisibility(View.VISIBLE);
                        resolutionradio1.setText(separat[2] + "X" + separat[3]);
                        size++;
                    } else if (size == 1) {
                        resolutionradio2.setText(separat[2] + "X" + separat[3]);
                        resolutionradio2.setVisibility(View.VISIBLE);
                        size++;
                    } else if (size == 2) {
                        resolutionradio3.setText(separat[2] + "X" + separat[3]);
                        resolutionradio3.setVisibility(View.VISIBLE);
                        size++;
                    } else if (size == 3) {
                        resolutionradio4.setText(separat[2] + "X" + separat[3]);
                        resolutionradio4.setVisibility(View.VISIBLE);
                        size++;
                    } else if (size == 4) {
                        resolutionradio5.setText(separat[2] + "X" + separat[3]);
                        resolutionradio5.setVisibility(View.VISIBLE);
                        size++;
                    } else if (size == 5) {
                        resolutionradio6.setText(separat[2] + "X" + separat[3]);
                        resolutionradio6.setVisibility(View.VISIBLE);
                        size++;
                    }
                }
            }
        }

        // The current frame rate is the quoted number between the "var video_frame_save" and "var
        // only_stream" markers.
        String msg;
        int start = settingContent.indexOf("var video_frame_save");
        int end = settingContent.indexOf("var only_stream");
        msg = settingContent.substring(start, end);
        start = msg.indexOf("\"");
        end = msg.lastIndexOf("\"");
        currentfps = Integer.parseInt(msg.substring(start + 1, end));

        // one frame rate option per shown resolution
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                rateradio1.setText("30 fps");
                rateradio1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                rateradio2.setText("25 fps");
                rateradio2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                rateradio3.setText("20 fps");
                rateradio3.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                rateradio4.setText("15 fps");
                rateradio4.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                rateradio5.setText("10 fps");
                rateradio5.setVisibility(View.VISIBLE);
            } else if (i == 5) {
                rateradio6.setText("5 fps");
                rateradio6.setVisibility(View.VISIBLE);
            }
        }
        // Both listeners are set before the setChecked calls below. Those programmatic checks
        // still call onCheckedChanged, but the isPressed test makes them return early, so setting
        // up the screen sends no request.
        RadioGroup radioGroup = findViewById(R.id.resolutionradiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a check caused by the user's touch reaches the request code.
                RadioButton radiobutton = SettingActivity.this.findViewById(checkedId);
                if (radiobutton.isPressed() == false) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        setLoading(true);
                    }
                });
                // Splits a label such as "640X480" back into width and height.
                String nums = radiobutton.getText().toString();
                // get resolution number
                String[] separat = nums.split("X");

                for (int j = 0; j < Resolution.length; j++) {
                    // An entry matches when it contains ",1," and both numbers as substrings. A
                    // match sets the size to return to the caller and the index that DoRead sends.
                    if (Resolution[j].contains(",1,") && Resolution[j].contains(separat[0]) && Resolution[j].contains(separat[1])) {
                        IMG_WIDTH = Integer.parseInt(separat[0]);
                        IMG_HEIGHT = Integer.parseInt(separat[1]);
                        currentresolution = j;

                        resultOperation = 1;
                        defualtsetting = false;
                        // DoRead builds its own URL from the fields, so the string passed to
                        // execute is not what gets requested.
                        new DoRead().execute("http://"+cameraHost+":8899");
                    }
                }
            }
        });

        radioGroup = findViewById(R.id.rateradiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radiobutton = SettingActivity.this.findViewById(checkedId);
                // As with resolution, programmatic checks return here without a request.
                if (radiobutton.isPressed() == false) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        setLoading(true);
                    }
                });
                String nums = radiobutton.getText().toString();
                // get frame rate number
                String[] separat = nums.split(" ");
                // Takes the number before the space, e.g. "25 fps" gives 25. That number is sent
                // together with the current resolution index.
                currentfps = Integer.parseInt(separat[0]);
                resultOperation = 2;
                defualtsetting = false;
                new DoRead().execute("http://"+cameraHost+":8899");
            }
        });

        // Brightness and contrast come from the first two {...} objects inside the first [...] of
        // the whole text. In each object the comma-separated fields at index 1 and index 6 hold
        // the id and the value.
        String strtemp = settingContent.substring(settingContent.indexOf("[")+1,settingContent.indexOf("]"));
        int index1 = strtemp.indexOf("{");
        int index2 = strtemp.indexOf("}");
        String strtemp1 = strtemp.substring(index1+1,index2);
        String[] separate = strtemp1.split(",");
        String[] separate1 = separate[1].split(":");
        // The text after ':' has its first two characters and its last character removed before
        // parsing. The field must therefore have this exact framing, or parseInt throws.
        brightnessid = Integer.parseInt(separate1[1].substring(2,separate1[1].length()-1));
        separate1 = separate[6].split(":");
        brightnessvalue = Integer.parseInt(separate1[1].substring(2,separate1[1].length()-1));

        // The second object runs from the first '{' after the end of the first object to the next
        // '}'.
        strtemp1 = strtemp.substring(strtemp.indexOf("{",index2)+1,strtemp.indexOf("}",index2+1));
        separate = strtemp1.split(",");
        separate1 = separate[1].split(":");
        contrastid = Integer.parseInt(separate1[1].substring(2,separate1[1].length()-1));
        separate1 = separate[6].split(":");
        contrastvalue = Integer.parseInt(separate1[1].substring(2,separate1[1].length()-1));

        // Checks the resolution button whose label contains both the current width and height as
        // substrings. Hidden buttons have empty labels and can never match a nonzero size.
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                if (resolutionradio1 != null) {
                    String text = resolutionradio1.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio1.setChecked(true);
                }
            }
            if (i == 1) {
                if (resolutionradio2 != null) {
                    String text = resolutionradio2.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio2.setChecked(true);
                }
            }

            if (i == 2) {
                if (resolutionradio3 != null) {
                    String text = resolutionradio3.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio3.setChecked(true);
                }
            }

            if (i == 3) {
                if (resolutionradio4 != null) {
                    String text = resolutionradio4.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio4.setChecked(true);
                }
            }

            if (i == 4) {
                if (resolutionradio5 != null) {
                    String text = resolutionradio5.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio5.setChecked(true);
                }
            }
            if (i == 5) {
                if (resolutionradio6 != null) {
                    String text = resolutionradio6.getText().toString();
                    if (text.contains(String.valueOf(width)) && text.contains(String.valueOf(height)))
                        resolutionradio6.setChecked(true);
                }

            }
        }

        // Checks each frame rate button whose label contains the current rate as a substring.
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                if (rateradio1 != null) {
                    String text = rateradio1.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio1.setChecked(true);
                }
            }
            if (i == 1) {
                if (rateradio2 != null) {
                    String text = rateradio2.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio2.setChecked(true);
                }
            }

            if (i == 2) {
                if (rateradio3 != null) {
                    String text = rateradio3.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio3.setChecked(true);
                }
            }

            if (i == 3) {
                if (rateradio4 != null) {
                    String text = rateradio4.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio4.setChecked(true);
                }
            }

            if (i == 4) {
                if (rateradio5 != null) {
                    String text = rateradio5.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio5.setChecked(true);
                }
            }
            if (i == 5) {
                if (rateradio6 != null) {
                    String text = rateradio6.getText().toString();
                    if (text.contains(String.valueOf(currentfps)))
                        rateradio6.setChecked(true);
                }
            }
        }

        // Sets currentresolution to the first matching entry in Resolution, so a frame rate change
        // sent before any resolution change still carries the camera's current index.
        for(int i = 0; i<Resolution.length; i++){
            if(Resolution[i].contains(",1,") && Resolution[i].contains(String.valueOf(width)) && Resolution[i].contains(String.valueOf(height))){
                currentresolution = i;
                break;
            }
        }

    }

    public void restoreDataButton(){
        // Restore is refused while usermode is 1.
        if(usermode == 1){
            Toast.makeText(SettingActivity.this,"Please switch to preview mode and try again.",Toast.LENGTH_LONG).show();
            return;
        }
        // The source folder is on shared storage; the target is under the app's external files
        // folder, and getAppDirectory creates that target if it is missing.
        String externalFolder = getExternalStorageDirectory();
        String appFolder = getAppDirectory();
        final File f = new File(externalFolder);
        // The copy proceeds whenever the source path exists.
        if (!f.exists() && !f.isDirectory()) {

            Toast.makeText(SettingActivity.this,"Recovery cannot be completed without data.",Toast.LENGTH_LONG).show();
        }
        else{
            runOnUiThread(new Runnable() {
                public void run() {
                    setLoading(true);
                }
            });
            // The copy runs off the main thread. Only the dialog and the result toast go back to
            // the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new File(appFolder).mkdirs();
                    int failed = 0;
                    // Files at the top level are copied straight in. Each subfolder goes through
                    // copyDirectory, and any IOException inside it stops that subfolder and counts
                    // as one failed item.
                    File[] fileNames1 = new File(externalFolder).listFiles();
                    for(int i=0;i<fileNames1.length;i++){
                        if(fileNames1[i].isFile()){
                            try {
                                        /* 将数据复制到data目录的文件夹内 */
                                CopyFile(fileNames1[i], new File(appFolder + fileNames1[i].getName()));
                            } catch (IOException e) {
                                // If one file fails, the error is logged, counted and the loop
                                // goes on.
                                failed++;
                                e.printStackTrace();
                            }
                        }
                        if(fileNames1[i].isDirectory()){
                            String sourceDir = externalFolder+File.separator+fileNames1[i].getName();
                            String objectDir = appFolder+File.separator+fileNames1[i].getName();
                            try {
                                copyDirectory(sourceDir,objectDir);
                            } catch (IOException e) {
                                failed++;
                                e.printStackTrace();
                            }
                        }
                    }

                    // Reports either full success or the number of top-level items that failed.
                    final String result = failed == 0 ? "Recovery complete" : "Recovery incomplete: " + failed + " item(s) could not be copied.";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setLoading(false);
                            Toast.makeText(SettingActivity.this,result,Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });

            thread.start();
        }
    }

    public void internetSetButton(){
        Intent intent = new Intent(SettingActivity.this, InternetActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the camera to reapply the brightness and contrast values parsed from the settings text.
     * A dialog dismissal is also scheduled here, independent of the replies.
     */
    public void defaultSetButton(){
        runOnUiThread(new Runnable() {
            public void run() {
                setLoading(true);
            }
        });
        // Code 4 together with the flag makes DoRead send the two control requests.
        resultOperation = 4;
        defualtsetting = true;
        new DoRead().execute("http://"+cameraHost+":8899");
        mHandler.postDelayed(loadHandler, dismissDelay);
    }

    /**
     * 复制单个文件
     * @param oldPathFile 旧文件
     * @param newPathFile     新文件名
     */

    public void CopyFile(File oldPathFile, File newPathFile) throws IOException {

        // An existing target file is overwritten. The streams are closed on error too.
        try (FileInputStream fileInputStream = new FileInputStream(oldPathFile);
             BufferedInputStream inbuff = new BufferedInputStream(fileInputStream);
             FileOutputStream fileOutputStream = new FileOutputStream(newPathFile);
             BufferedOutputStream oribuff = new BufferedOutputStream(fileOutputStream)) {
            // Copies in 5 KB chunks until read returns -1 at end of file; flush pushes the last
            // buffered bytes out before the streams close.
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inbuff.read(b)) != -1) {
                oribuff.write(b, 0, len);
            }
            oribuff.flush();
        }
    }

    /**
     * 复制整个文件夹内容
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public void copyDirectory(String oldPath, String newPath) throws IOException {
        // Creates the target folder and any missing parents, then mirrors the source tree. Files
        // are copied with CopyFile and subfolders recurse.
        File file = new File(newPath);
        file.mkdirs();
        File[] fileNames = new File(oldPath).listFiles();
        for(int i=0;i<fileNames.length;i++){
            if (fileNames[i].isFile()) {
                File newpath = new File(file.getAbsolutePath()
                        + File.separator + fileNames[i].getName());
                CopyFile(fileNames[i], newpath);
            }
            // Recursion ends at folders with no subfolders. An IOException from any file
            // propagates up and ends the whole call.
            if(fileNames[i].isDirectory()){//如果是目录,递归复制
                copyDirectory(oldPath+"/"+fileNames[i].getName(), newPath+"/"+fileNames[i].getName());
            }
        }

    }

    /**
     * Finds the shared storage root by climbing from the app's external files folder while the
     * path still contains "/Android". For example, <root>/Android/data/<pkg>/files climbs to
     * <pkg>, data, Android and then <root>, where the loop stops and the folder name is appended.
     */
    String getExternalStorageDirectory() {

        File externalFilesDir = getExternalFilesDir(null);
        do {
            externalFilesDir = Objects.requireNonNull(externalFilesDir).getParentFile();
        } while (Objects.requireNonNull(externalFilesDir).getAbsolutePath().contains("/Android"));
        return Objects.requireNonNull(externalFilesDir).getAbsolutePath() + "/MicFiMedical4/";
    }

    /**
     * Returns the app-side folder path ending in '/', creating the last folder level if it is
     * missing.
     */
    String getAppDirectory() {
        String BasePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/MicFiMedical4/";
        File cacheFolder = new File(BasePath);
        if (!cacheFolder.exists())
            cacheFolder.mkdir();

        return BasePath;
    }

    /**
     * true opens a new indeterminate dialog and must be called on the UI thread, which every
     * caller ensures. false dismisses the stored dialog on the UI thread, so it may be called from
     * any thread.
     */
    private void setLoading(boolean isLoading) {
        if(isLoading){
            this.pausedialog = ProgressDialog.show(
                    this,
                    "Processing",
                    "Please wait...",
                    true);
        }
        else{
            runOnUiThread(new Runnable() {
                public void run() {
                    pausedialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds and sends the camera requests on a background thread. The calls are enqueued with
     * OkHttp, so doInBackground returns null before any reply; the results arrive in the
     * callbacks.
     */
    public class DoRead extends AsyncTask<String, Void, MjpegInputStream> {
        @Override
        protected MjpegInputStream doInBackground(String... uri) {
            String action_url = null;
            // For a resolution change, the frame rate in the URL is always 30.
            if(resultOperation == 1){//set resolution
                action_url = "http://"+cameraHost+"/apply.cgi?submit_button=wizardvideo&video_idx="+Integer.toString(currentresolution)+"&video_frame=30&action=video_idx&video_idx_sel="+Integer.toString(currentresolution)+"&video_frame_sel=30";
            }else if(resultOperation == 2){//set frame
                // For a frame rate change, video_idx is left empty and the current resolution
                // index is sent only as video_idx_sel.
                action_url = "http://"+cameraHost+"/apply.cgi?submit_button=wizardvideo&video_idx=&video_frame="+Integer.toString(currentfps)+"&action=video_frame&video_idx_sel="+Integer.toString(currentresolution)+"&video_frame_sel="+Integer.toString(currentfps);
            }else if(resultOperation == 4){//defual setting
                defualtsetting = true;
            }
            // The default path sends two requests in turn: brightness first, then contrast. Each
            // reuses action_url.
            if(defualtsetting){
                for(int i=0;i<2;i++){
                    if(i==0){//brightness
                        action_url = "http://"+cameraHost+":8899/?action=command&dest=0&plugin=0&id="+Integer.toString(brightnessid)+"&group=01&value="+Integer.toString(brightnessvalue);
                    }else if(i==1){//contrast
                        action_url = "http://"+cameraHost+":8899/?action=command&dest=0&plugin=0&id="+Integer.toString(contrastid)+"&group=01&value="+Integer.toString(contrastvalue);
                    }

                    // Every request carries an HTTP Basic Authorization header built from fixed
                    // credentials.
                    String credential = Credentials.basic("admin", "admin");
                    Request request = new Request.Builder()
                            .addHeader("Authorization",credential)
                            .url(action_url)
                            .get()
                            .build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Call call = okHttpClient.newCall(request);
                    // Each of the two calls schedules its own delayed dismissal, so one dialog
                    // gets two dismiss requests.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.post(failedHandler);

                            // The dialog is closed only after dismissDelay, 8000 ms,
                            // following the reply or failure, not right away.
                            mHandler.postDelayed(loadHandler, dismissDelay);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx reply shows the failure toast. The response is closed in
                            // either case to free the connection.
                            if (!response.isSuccessful())
                                mHandler.post(failedHandler);
                            response.close();
                            mHandler.postDelayed(loadHandler, dismissDelay);
                        }
                    });
                }
                // Cleared after both calls are enqueued, so a later resolution or frame rate
                // action takes the single-request path.
                defualtsetting = false;
            }else{
                String credential = Credentials.basic("admin", "admin");
                Request request = new Request.Builder()
                        .addHeader("Authorization",credential)
                        .url(action_url)
                        .get()
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Call call = okHttpClient.newCall(request);
                // Same handling as the default path: a toast on failure or a non-2xx reply, and
                // the dialog closes dismissDelay after the outcome.
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.post(failedHandler);

                        mHandler.postDelayed(loadHandler, dismissDelay);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful())
                            mHandler.post(failedHandler);
                        response.close();
                        mHandler.postDelayed(loadHandler, dismissDelay);
                    }
                });
            }

            // The returned stream is always null, and onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(MjpegInputStream result) {

        }
    }

}
