/*
 * Lets the user write a growth-record entry and send it through getApi().addGrowingup. The entry
 * holds text, emoticons shown as image spans, @-mentions picked from a contacts screen, and at
 * most one photo from the camera or gallery. A chosen photo is copied and compressed into
 * FileUtil.PHOTO, and its path goes into photoPaths, which PicAdapter and the upload read. The
 * target growingId comes from the user's class when the user type is 1. For other users it is the
 * first student loaded by GetParentStudentInfo, and the user can change it from a popup list.
 * Cancel and back ask for confirmation while the text is not empty.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single onItemClick serves both the photo grid and the emoticon grid, telling them apart by the
 * parent view.
 */
public class YxtGrowingupNewActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    /**
     * 界面最多图片数目
     */
    private static final int MAX_PIC_NUM = 1;
    /**
     * Request code for the photo-deletion screen; an OK result removes the first entry of
     * photoPaths.
     */
    private static final int PIC_SHOW = 34;
    // 照相保存图片
    private File sdcardTempFile;
    // 图片名字
    private String mfilename;
    /**
     * Both constants are zero, but one is an activity request code and the other a dialog id, so
     * they never meet in the same switch.
     */
    private static final int REQUEST_CODE_fORAT = 0;
    private static final int DIALOG_CANCEL = 0;
    /**
     * File paths under FileUtil.PHOTO; onItemClick stops adding once the size reaches MAX_PIC_NUM,
     * and only index 0 is uploaded.
     */
    private List<String> photoPaths = new ArrayList<String>();
    private PicAdapter adapter;
    private EditText etContent;
    private GridView gvPics;
    private GridView gv_mood;
    private MoodAdapter moodAdapter;
    private String content;
    private AsyncTask<?, ?, ?> task;

    /**
     * Mentions gathered across every return from the contacts screen; setIds keeps each id from
     * being stored twice here, though its text is appended again.
     */
    public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
    private Set<Long> setIds = new HashSet<Long>();
    private Face face;

    // 表情面板是否打开
    private boolean openflag;
    
    private TextView curStudentTextView;
    private RelativeLayout chooseStudentLayout;
    private List<V2User> students;
    private V2User curStudent;
    /**
     * Stays -1 until a class or a student supplies an id; WriteTask sends whatever value it holds.
     */
    private long growingId = -1;
    private PopupWindow mPopupWin;
    /**
     * Set to true only when more than one student is loaded, so the chooser popup is toggled only
     * then.
     */
    private boolean isDisplayWin = false;

    // 话题类
    private class Topic {
        /**
         * Bounds are yyyyMMdd numbers, so comparing them as numbers matches comparing the calendar
         * days.
         */
        public Topic(String name, int startTime, int endTime) {
            super();
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String name;
        public long startTime;
        public long endTime;
    }

    // 新年话题
    private final Topic[] topics = {new Topic("#晒年味儿#", 20140131, 20140206),
            new Topic("#晒寒假#", 20140207, 20140228)};

    @Override
    protected void setMainView() {
        setContentView(R.layout.shuoshuo_write_new);
    }

    @Override
    protected void initParmas() {
        face = Face.getinstance();
    }

    @Override
    protected void initView() {
        etContent = (EditText) findViewById(R.id.content);
        gvPics = (GridView) findViewById(R.id.pic_grid);
        gv_mood = (GridView) this.findViewById(R.id.gv_mood);
        curStudentTextView = (TextView) findViewById(R.id.curStudentTextView);
        chooseStudentLayout = (RelativeLayout) findViewById(R.id.chooseStudentLayout);
        ((TextView) findViewById(R.id.title)).setText("写记录");
    }

    @Override
    protected void setView() {
        // 新年话题默认写上
        for (int i = 0; i < topics.length; ++i) {
            // 如果当前时间处于话题时间，将话题写入content
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            String text = f.format(new Date());
            try {
                if ((Long.parseLong(text) >= topics[i].startTime) && (Long.parseLong(text) <= topics[i].endTime)) {
                    etContent.setText(topics[i].name);
                    break;
                }
            } catch (Exception e) {
            }
        }
        findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
        findViewById(R.id.titlebtn_send).setOnClickListener(this);
        findViewById(R.id.face).setOnClickListener(this);
        findViewById(R.id.at).setOnClickListener(this);
        etContent.setOnClickListener(this);
        adapter = new PicAdapter();

        gvPics.setAdapter(adapter);
        gvPics.setOnItemClickListener(this);

        moodAdapter = new MoodAdapter(this);
        gv_mood.setAdapter(moodAdapter);//为gv_mood绑定适配器
        gv_mood.setOnItemClickListener(this);
        
        // Type-1 users post to the class at classIndex; all other users need a student, chosen
        // through the popup below.
        if(ChmobileApplication.mUser.type != 1) {
            chooseStudentLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // mPopupWin is built only after students load and isDisplayWin turns true only
                    // there, so this check keeps a tap made before loading from touching a null
                    // popup.
                    if( isDisplayWin ) {
                        boolean isShow = mPopupWin.isShowing();
                        if (isShow) {
                            mPopupWin.dismiss();
                        } else {
                            mPopupWin.showAtLocation(v, Gravity.CENTER, 0, 0);
                        }
                    }
                }
            });
        } else {
            growingId = ChmobileApplication.mUser.clazz.get(classIndex).id;
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Matches the type check in setView: only non-type-1 users see the chooser and trigger the
        // student fetch.
        if(ChmobileApplication.mUser.type != 1) {
            chooseStudentLayout.setVisibility(View.VISIBLE);
            new GetParentStudentInfo().execute();
        }
    }
    
    /**
     * 选表情或图片
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes face.imagename, and that name is the key into face.map for the
        // drawable id.
        if (parent == gv_mood) {
            editInsertBitmap(face.map.get(face.imagename[position]),
                    face.imagename[position]);
        } else if (position == photoPaths.size()) {
            if (photoPaths.size() < MAX_PIC_NUM) {
                showPhotoChoiceDialog();
            }
        } else {
            // 删除照片
            Intent mIntent = new Intent(context, ShuoShuoDeletePic.class);
            mIntent.putExtra("file_name", photoPaths.get(position));
            startActivityForResult(mIntent, PIC_SHOW);
        }
    }

    private void showPhotoChoiceDialog() {
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.getResources().getStringArray(
                R.array.takePhoto_method));
        new AlertDialog.Builder(this).setTitle(R.string.takePhoto).setAdapter(adapter2, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which indexes the takePhoto_method array: 0 starts the camera, 1 opens the
                // gallery picker.
                switch (which) {
                case 0:
                    startTakePhoto();
                    break;
                case 1:
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY_PHOTO);
                    break;
                default:
                    break;
                }
            }
        }).create().show();
    }

    /**
     * 在输入框光标处插入表情
     * 
     * @param id
     */
    public void editInsertBitmap(int id, String name) {
        // The span covers the whole emoticon name, so the editable text keeps the name while the
        // field draws the image.
        SpannableString ss = new SpannableString(name);
        Drawable d = getResources().getDrawable(id);
        // The left and top bounds start at 5, so the drawn image is 5 pixels smaller than
        // intrinsic on each axis.
        d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        ss.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index = etContent.getSelectionStart();

        Editable edit = etContent.getEditableText();
        edit.insert(index, ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebtn_cancel:
            // Only text triggers the confirmation; a chosen photo with empty text exits without
            // asking.
            if ((etContent.getText().toString() != null) && (etContent.getText().toString().length() > 0)) {
                showDialog(DIALOG_CANCEL);
            } else {
                finish();
            }
            break;
        case R.id.titlebtn_send:
            send();
            break;
        case R.id.at:
            // The shared map is cleared first so that after the picker returns it holds only this
            // round's selections.
            ChmobileApplication.chooseAtIds.clear();
            Intent mIntent = new Intent();
            mIntent.setAction("com.ralsarex.mobile72.gxchild.contacts.forat");
            mIntent.setClass(this, FriendgroupActivity.class);
            startActivityForResult(mIntent, REQUEST_CODE_fORAT);
            break;
        case R.id.content:
            gv_mood.setVisibility(View.GONE);
            break;
        case R.id.face:
            // The keyboard is hidden before the emoticon panel is toggled, and openflag tracks the
            // panel's state for the back key.
            closeInput(v);
            gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
            openflag = !openflag;
            break;
        }
    }

    private void send() {
        // The text is copied into a field on the UI thread because WriteTask reads content from
        // its background thread.
        content = etContent.getText().toString();
        // Sending is refused only when both the text and the photo list are empty.
        if ((TextUtils.isEmpty(etContent.getText().toString())) && (photoPaths.size() == 0)) {
            AlertUtil.showText(context, "发送内容不能为空!");
        } else {
            // Any earlier write is cancelled before a new one starts, so taps on send don't stack
            // up requests.
            CleanUtil.cancelTask(task);
            task = new WriteTask().execute();
        }
    }

    /**
     * 隐藏输入法
     * 
     * @param v
     */
    public void closeInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The first back press closes an open emoticon panel; otherwise it asks to confirm or
        // finishes. The event is always consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (openflag) {
                gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
                openflag = !openflag;
            } else {
                if (!TextUtils.isEmpty(etContent.getText())) {
                    showDialog(DIALOG_CANCEL);
                } else {
                    this.finish();
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // showDialog builds this once and the Activity reuses the instance on later calls.
        case DIALOG_CANCEL:
            CustomDialog dCustomDialog = new CustomDialog(context);
            dialog = dCustomDialog;
            dCustomDialog.setCustomTitle("提示").setMessage("还没有发送，您确定退出吗?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving clears the shared mention map so the next screen starts without
                    // these picks.
                    ChmobileApplication.chooseAtIds.clear();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case REQUEST_CODE_fORAT:
            Editable editable = etContent.getEditableText();
            Set<Long> KeyS = ChmobileApplication.chooseAtIds.keySet();
            Iterator<Long> i = KeyS.iterator();
            while (i.hasNext()) {
                Long key = i.next();
                // Each mention is appended at the end of the text, not at the cursor, as
                // @name(id).
                editable.append("@" + ChmobileApplication.chooseAtIds.get(key) + "(" + key + ")");
                if (!setIds.contains(key)) {
                    setIds.add(key);
                    mChooseAtIds.put(key, ChmobileApplication.chooseAtIds.get(key));
                }
            }
            break;
        case REQUEST_TAKE_PHOTO:
            // The camera wrote into sdcardTempFile; saveImage copies it to a new named file and
            // sets mfilename, which is then recorded.
            if (sdcardTempFile != null && sdcardTempFile.exists()) {
                saveImage(Uri.fromFile(sdcardTempFile));
            }
            photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
            adapter.notifyDataSetChanged();
            break;
        case REQUEST_LIBRARY_PHOTO:
            // A gallery pick gives a content Uri, read through the content resolver.
            saveImage(data.getData());
            adapter.notifyDataSetChanged();
            photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
            break;
        case PIC_SHOW:
            photoPaths.remove(0);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Opens the Uri, names the copy FileUtil.getfilename() plus ".jpg" in FileUtil.PHOTO, copies
     * the bytes and compresses the copy with 480 and 60. On either exception mfilename becomes
     * null, and only a missing source shows a toast.
     */
    private void saveImage(Uri uri) {
        try {
            InputStream myInput = getContentResolver().openInputStream(uri);
            mfilename = FileUtil.getfilename() + ".jpg";
            File file = new File(FileUtil.PHOTO, mfilename);
            FileOutputStream myOutput = new FileOutputStream(file);
            FileUtil.copy(myInput, myOutput);
            BitmapUtil.compress(file, 480, 60);
        } catch (FileNotFoundException e) {
            mfilename = null;
            Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            mfilename = null;
        }
    }

    private void startTakePhoto() {
        // Every capture reuses the same file name, so each new photo overwrites the last one.
        sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
        // The camera is launched only when external storage is mounted; otherwise only a toast
        // appears.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Uri uri = Uri.fromFile(sdcardTempFile);
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground makes the network call, and
     * onPostExecute dismisses the dialog and reports the result.
     */
    private class WriteTask extends AsyncTask<Void, Void, Result2> {

        @Override
        protected Result2 doInBackground(Void... params) {
            Result2 resultS = null;
            try {
                String image = null;
                // Only the first path is uploaded; with no photo the image argument is null.
                if (photoPaths.size() != 0)
                    image = photoPaths.get(0);
                // Any exception is printed and leaves resultS null, which onPostExecute treats as
                // a failure.
                resultS = getApi().addGrowingup(context, content, image, growingId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultS;
        }

        @Override
        protected void onPostExecute(Result2 result) {
            mProgressDialog.dismiss();
            // A non-null result with code 0 counts as success; it then raises hasChanged on three
            // other activities and closes this one.
            if (result != null && result.code == 0) {
                AlertUtil.showText(context, "发送成功!");
                UserSpaceActivity.hasChanged = true;
                ClassDynamicActivity.hasChanged = true;
                ShuoShuoListActivity.hasChanged = true;
                finish();
            } else {
                AlertUtil.showText(context, "发送失败!");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
            super.onPreExecute();
        }

    }

    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 如果满了，不再增加 +
            return (photoPaths.size() == MAX_PIC_NUM) ? photoPaths.size() : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = YxtGrowingupNewActivity.this.getLayoutInflater().inflate(R.layout.shuoshuo_pic_grid_item, null);
            }
            // The add cell shows a fixed drawable; photo cells decode from disk on each bind.
            if (position == photoPaths.size()) {
                ((ImageView) convertView.findViewById(R.id.img)).setImageResource(R.drawable.shuoshuo_pic_add_sel);
            } else {
                try {
                    // The file read is the one named by mfilename, the image saved most recently,
                    // not the entry at this position.
                    FileInputStream fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
                    ((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeStream(fis));
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }
    
    /**
     * Fetches the students linked to the current user id. On a ClientException the trace is
     * printed and students keeps its old value.
     */
    private class GetParentStudentInfo extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                students = getApi().getParentStudentInfo(context, ChmobileApplication.mUser.id);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no students loaded, growingId stays -1 and no popup is built.
            if(students != null && students.size() >= 1) {
                if(students.size() > 1) {
                    isDisplayWin = true;
                }
                // The first student is the default target; the popup lets the user switch when
                // there are more.
                curStudent = students.get(0);
                curStudentTextView.setText(curStudent.nickname);
                growingId = curStudent.id;
                setupPopWindow();
            }
        } 
    }
    
    private void setupPopWindow() {
        mPopupWin = new PopupWindow(context);
        mPopupWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
        mPopupWin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许在外点击消失
        mPopupWin.setOutsideTouchable(true);
        mPopupWin.setTouchable(true);
        mPopupWin.setFocusable(true);
        
        View contentView = getLayoutInflater().inflate(R.layout.popup_listview, null);
        mPopupWin.setContentView(contentView);
        
        ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
        MenuAdapter menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                V2User item = (V2User)parent.getItemAtPosition(position);
                // Students are matched by id; picking the current one only dismisses the popup.
                if(item.id != curStudent.id) {
                    curStudent = item;
                    curStudentTextView.setText(curStudent.nickname);
                    growingId = curStudent.id;
                }
                mPopupWin.dismiss();
            }
        });
    }

    /**
     * Reads the activity's students list directly, so it has to be built after that list is
     * loaded. getItem returns the V2User that the popup's listener casts.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, and shows the
            // student's nickname.
            TextView tv = (TextView)getLayoutInflater().inflate(R.layout.popup_listview_item, null);
            tv.setText(students.get(position).nickname);
            return tv;
        }
        
    }
}
