/*
 * Runs a cloud-drive browser screen. On start it loads the user's root folder, the friends' share
 * list and the storage usage. The user can then open folders, page through results, search, and
 * act on single items. Network calls run in AsyncTask subclasses whose onPostExecute writes back
 * into the activity's shared lists, page counters and folder stacks, then notifies the matching
 * adapter. Navigation works as a stack: muluList and shareMuluList hold the open folder path,
 * setState or GetWpShareTask push onto it on forward loads, and they pop when the back key has set
 * isBack. selPos names the row a tap or menu acted on, and tasks read it themselves, so it must be
 * set before a task starts.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.CaiyunUseSize;
import com.ralsarex.mobile72.js.data.model.PublicUsers;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.data.model.WpCataLog;
import com.ralsarex.mobile72.js.data.model.WpContent;
import com.ralsarex.mobile72.js.data.model.WpContentPack;
import com.ralsarex.mobile72.js.data.model.WpDirList;
import com.ralsarex.mobile72.js.data.model.WpDirRet;
import com.ralsarex.mobile72.js.data.model.WpSearchFileRet;
import com.ralsarex.mobile72.js.data.model.WpShareData;
import com.ralsarex.mobile72.js.data.model.WpShareDataRet;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud-drive screen with two tabs: the user's own drive (contents, muluList, pageOfMy) and
 * friends' shares (shareContents, shareMuluList, pageOfShare). isFriendShare picks which set
 * every list action reads and writes.
 */
public class WPCaiyunActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Width in dp of the usage bar at 100 percent. GetWpSizeTask scales it by the reported
     * fraction, so 0.25 gives 49 dp.
     */
    private static final int TOTAO_DP = 196;
    /**
     * Display density read once in onCreate; getPx multiplies dp values by it.
     */
    private float density;
    /**
     * Screen width in pixels, used to right-align the per-item menu popup.
     */
    private int windowWidth;
    private Button btnNewOrUpload;
    private ImageView ivUse;
    private TextView tvCapacity;
    private EditText etSearch;
    private Button ivSearch;
    private ListView lvList;
    private Context context;

    private PopupWindow pwNewOrUpload;
    private PopupWindow pwMenu;
    private Button btnCaiyun;
    private Button btnFiendShare;
    private ProgressDialog mProgressDialog;
    private View footView;
    /**
     * The single list-loading task in flight (navigation, paging, search, share list). Most new
     * loads cancel it first, so a stale result cannot overwrite the list.
     */
    private AsyncTask<?, ?, ?>             task;
    /**
     * Own-drive rows, mixing WpCataLog folders and WpContent files. The adapter holds this same
     * list, so changes show after notifyDataSetChanged.
     */
    private List<Object>                   contents     = new ArrayList<Object>();
    private List<Object>                   shareContents = new ArrayList<Object>();
    /**
     * Maps a sharer key from keysOfsharer to that user, for the share label and the sharer lookup
     * when a shared file is tapped.
     */
    private Map<String, PublicUsers>       users;
    /**
     * Last page loaded into contents; tapping the footer requests pageOfMy + 1.
     */
    private int                            pageOfMy    = 0;
    private int                            pageOfShare = 0;
    private String useSize;
    private String totalSize;
    /**
     * True while contents holds search results. It switches footer paging to SearchFileTask,
     * changes how far the back key climbs, and stops setState from touching muluList.
     */
    private boolean                        isSearch;
    private WpListAdapter                  adapter;
    private WpListAdapter                  shareAdapter;
    private boolean                        isFriendShare;
    /**
     * Index of the row a tap or menu acted on, -1 for none. GetWpDetailTask and DoWorkTask read it
     * themselves to find their item, so it must still point at that row when they run.
     */
    private int                            selPos      = -1;
    /**
     * Set by the back key before a load so the load pops the folder stack instead of pushing.
     * GetWpDetailTask and GetWpShareTask clear it when they finish.
     */
    private boolean                        isBack;
    /**
     * Stack of opened own folders with the root at index 0. The last entry is the folder on screen
     * and the target for upload, new folder and search.
     */
    private List<WpCataLog>                muluList     = new ArrayList<WpCataLog>();
    /**
     * Folder stack for the share tab. GetWpShareTask puts a null placeholder at index 0 for the
     * share list itself, so size 1 means the top share list is showing.
     */
    private List<WpCataLog>                shareMuluList = new ArrayList<WpCataLog>();
    /**
     * Sharer key for each entry of shareContents, added in the same order and cleared with it on
     * page 1 (inside a shared folder, the folder's sharer for each entry).
     */
    private List<String>                   keysOfsharer = new ArrayList<String>();
    private View                           newOrUploadView;
    private View                           menuView;
    /**
     * Local directory picked for a download; DoWorkTask type 1 joins it with the file name.
     */
    private String selectFolderPath;
    /**
     * Friend ids picked for sharing; DoWorkTask type 3 sends them as one comma-separated string.
     */
    private List<Long>                     ids;
    /**
     * Target folder id for copy or move, taken from the picker's "file_path" extra.
     */
    public  String                         toCatalogId;
    /**
     * The single item-action task; onActivityResult and the menu cancel an unfinished one before
     * starting another.
     */
    private AsyncTask<Void, Void, Result>  workTask;
    private String                         newName;
    public  String desc;
    private String                         newFolderName;
    private String                         searchString;
    /**
     * Rows are either folders or files; anything that is not a WpCataLog is read as a WpContent.
     */
    private String getNameFromObj(Object obj){
        return obj instanceof WpCataLog? ((WpCataLog)obj).catalogName : ((WpContent)obj).contentName;
    }
    /**
     * Type code sent to NewOrLinkActivity: 0 for a folder, 1 for a file.
     */
    private int getTypeFromObj(Object obj){
        return obj instanceof WpCataLog ?0:1;
    }
    /**
     * Handles the new and upload entries of the top popup. It closes both popups and clears
     * selPos, so the task that follows does not act on a row picked earlier.
     */
    private View.OnClickListener oclForTopMenu = new View.OnClickListener() {
        public void onClick(View v) {
            doBackForPopWindow();
            selPos = -1;
            switch (v.getId()) {
                case R.id.upload:
                    // Upload needs the current folder id from muluList. Before the root has loaded
                    // the stack is empty and the tap does nothing.
                    if (muluList.size() != 0) {
                        showFileChoiceDialog();
                    }
                    break;
                case R.id.tv_new:
                    // The chosen name comes back in onActivityResult under REQUEST_NEW_FOLDER,
                    // which starts DoWorkTask type 7 in the current folder.
                    startActivityForResult(new Intent(context, NewOrLinkActivity.class).putExtra("start_type", 1), REQUEST_NEW_FOLDER);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to pick the
     * follow-up action, so each must be distinct.
     */
    private static final int REQUEST_GET_FOLDER_PATH = 34;
    private static final int REQUEST_SELECT_SHARE_FRIEND = 0;
    private static final int REQUEST_GET_COPY_PATH = 102;
    private static final int REQUEST_UPLOAD_FILE = 119;
    private static final int REQUEST_GET_MOVE_PATH = 51;
    private static final int REQUEST_NEW_FOLDER = 68;
    private static final int REQUEST_RENAME = 85;
    /**
     * Per-item menu, shown by a row's menu button after it set selPos. Each entry either opens a
     * picker whose result later starts a DoWorkTask, or starts one at once.
     */
    private View.OnClickListener oclForMenu = new View.OnClickListener() {
        public void onClick(View v) {
            doBackForPopWindow();
            switch (v.getId()) {
                case R.id.download:
                    // Folder picker; the chosen directory returns under REQUEST_GET_FOLDER_PATH
                    // and starts the download.
                    startActivityForResult(new Intent(context, SdDirActivity.class)
                            .putExtra("start_type", 1),  REQUEST_GET_FOLDER_PATH);
                    break;
                case R.id.delete:
                    new CustomDialog(context).setCustomTitle("系统提示").setMessage("确定删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Checked again because the dialog waits for the user, and a
                                    // search or other action may have reset selPos to -1 by then.
                                    if(selPos != -1) {
                                        cancleTask(workTask);
                                        workTask = new DoWorkTask(0).execute();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                case R.id.share:
                    startActivityForResult(new Intent(context, WpSearchShareFriendActivity.class),REQUEST_SELECT_SHARE_FRIEND);
                    break;
                case R.id.copy:
                    // Copy and move pickers are rooted at the drive root, muluList's first entry,
                    // so the root must have loaded.
                    startActivityForResult(new Intent(context, SdDirActivity.class)
                            .putExtra("start_type", 2).putExtra("base_catalog_id", muluList.get(0).catalogID), REQUEST_GET_COPY_PATH);
                    break;
                case R.id.outlink:
                    // Outlink needs no input, so DoWorkTask type 6 starts directly.
                    if(selPos != -1) {
                        cancleTask(workTask);
                        workTask = new DoWorkTask(6).execute();
                    }
                    break;
                case R.id.move:
                    startActivityForResult(new Intent(context, SdDirActivity.class)
                            .putExtra("start_type", 2).putExtra("base_catalog_id", muluList.get(0).catalogID), REQUEST_GET_MOVE_PATH);
                    break;
                case R.id.rename:
                    // Rename reads the own-drive list at selPos and passes the item's type and
                    // current name to the editor.
                    Intent intent = new Intent(context, NewOrLinkActivity.class).putExtra("start_type", 2).putExtra("type", getTypeFromObj(contents.get(selPos)))
                            .putExtra("name", getNameFromObj(contents.get(selPos)));
                    if(contents.get(selPos) instanceof WpContent) {
                        // A missing description is set to an empty string on the item itself, so
                        // the editor always receives a string.
                        if (((WpContent) contents.get(selPos)).contentDesc == null) {
                            ((WpContent) contents.get(selPos)).contentDesc = "";
                        }
                        intent.putExtra("desc",((WpContent) contents.get(selPos)).contentDesc);
                    }
                    startActivityForResult(intent, REQUEST_RENAME);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_wp_caiyun);
        density = getResources().getDisplayMetrics().density;
        windowWidth = getResources().getDisplayMetrics().widthPixels;
        context = this;
        initView();
        setView();
        getData();
    }

    private void setView() {
        footView = getLayoutInflater().inflate(R.layout.simplelistview_footer, null);

        findViewById(R.id.back_button).setOnClickListener(this);
        btnCaiyun.setOnClickListener(this);
        btnFiendShare.setOnClickListener(this);
        btnNewOrUpload.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        adapter = new WpListAdapter(this, contents);
        shareAdapter = new WpListAdapter(this, shareContents);
        // The footer row is added before setAdapter. A tap on it arrives with position equal to
        // the list size, which the item click handler treats as a request for the next page.
        lvList.addFooterView(footView);
        lvList.setAdapter(adapter);
        newOrUploadView.findViewById(R.id.tv_new).setOnClickListener(oclForTopMenu);
        newOrUploadView.findViewById(R.id.upload).setOnClickListener(oclForTopMenu);
        menuView.findViewById(R.id.outlink).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.delete).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.download).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.copy).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.share).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.move).setOnClickListener(oclForMenu);
        menuView.findViewById(R.id.rename).setOnClickListener(oclForMenu);
        // Any scroll closes the item menu, because the popup is placed against a row that moves.
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (pwMenu.isShowing()) {
                    pwMenu.dismiss();
                }
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Any load still running is cancelled, so only the newest tap's result reaches the
                // list.
                cancleTask(task);
                if(isFriendShare){
                    // With no rows, only the footer can be tapped, so there is nothing to page.
                    if(shareContents.size() == 0){
                        AlertUtil.showText(context, "没有更多了...");
                        return;
                    }
                    // The footer was tapped. At stack size 1 (the top share list) the next share
                    // page loads; deeper, the next page of the open shared folder loads, using its
                    // catalog id and path.
                    if(position == shareContents.size()) {
                        selPos = -1;
                        if(shareMuluList.size() == 1) {
                            task = new GetWpShareTask(pageOfShare + 1).execute();
                        } else if(shareMuluList.size() > 1) {
                            task = new GetWpDetailTask(2, shareMuluList.get(shareMuluList.size() - 1).catalogID, shareMuluList.get(shareMuluList.size() - 1).path, false, pageOfShare + 1).execute();
                        }
                    } else {
                        selPos = position;
                        // Opening a shared folder loads page 1. selPos lets onPreExecute capture
                        // the folder so setState can push it.
                        if (shareContents.get(position) instanceof WpCataLog) {
                            task = new GetWpDetailTask(2, ((WpCataLog) shareContents.get(position)).catalogID, ((WpCataLog) shareContents.get(position)).path, false, 1).execute();
                        } else {
                            // At the top level the path is built from the file's parent catalog id
                            // and its content id, so parent "p1" with content "c9" gives "p1/c9".
                            // Inside a shared folder the folder's own path is used.
                            String path = shareMuluList.size() == 1 ? ((WpContent)(shareContents.get(selPos))).parentCatalogId + "/" + ((WpContent)(shareContents.get(selPos))).contentID : shareMuluList.get(shareMuluList.size() - 1).path;
                            // The sharer's user id is found through keysOfsharer at the same
                            // position as the row; GetUserAndStartDetailTask fetches that user
                            // before opening the file.
                            new GetUserAndStartDetailTask(users.get(keysOfsharer.get(position)).id, (WpContent)shareContents.get(selPos),path).execute();
                        }
                    }
                } else {
                    if(contents.size() == 0){
                        AlertUtil.showText(context, "没有更多了...");
                        return;
                    }
                    if(position == contents.size()){
                        selPos = -1;
                        // Paging continues whatever fills the list: folder pages in normal mode,
                        // search result pages in search mode, both within the last folder on the
                        // stack.
                        if(!isSearch) {
                            task = new GetWpDetailTask(2, muluList.get(muluList.size() - 1).catalogID, null, false, pageOfMy + 1).execute();
                        } else {
                            task = new SearchFileTask(muluList.get(muluList.size() - 1).catalogID, searchString, pageOfMy + 1).execute();
                        }
                    } else {
                        selPos = position;
                        // Opening an own folder loads its first page; selPos lets GetWpDetailTask
                        // push it onto muluList.
                        if (contents.get(position) instanceof WpCataLog) {
                            cancleTask(task);
                            task = new GetWpDetailTask(2, ((WpCataLog) contents.get(position)).catalogID, null, false, 1).execute();
                        } else {
                            // Own files open directly in the detail screen as the current user; no
                            // extra lookup is needed.
                            startActivity(new Intent(context, WpFileDetailActivity.class).putExtra("stream_user", ChmobileApplication.mUser).putExtra("file", (WpContent) contents.get(selPos)));

                        }
                    }
                }
            }

        });
        // The clear button is shown only while the search field has focus.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    ivSearch.setVisibility(View.GONE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId,
                                          KeyEvent arg2) {
                // Runs only on the keyboard's search action: the keyboard and popups close, and
                // selPos is cleared before the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏掉输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    //隐藏两个PopWindow
                    doBackForPopWindow();
                    selPos= -1;
                    // An empty query is rejected with a toast and no request is sent.
                    if((etSearch.getText() != null)&&(etSearch.getText().toString().length() != 0)) {
                        searchString = etSearch.getText().toString();
                        cancleTask(task);
                        // The search is scoped to the folder on screen; before the root has loaded
                        // nothing is sent.
                        if(muluList.size() > 0) {
                            task = new SearchFileTask(muluList.get(muluList.size() - 1).catalogID, searchString, 1).execute();
                        }
                    } else {
                        AlertUtil.showText(context, "搜索内容不能为空");
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    /**
     * Popup sizes are given in dp and converted with getPx. Neither popup is focusable, so key
     * events still reach the activity and the back key can close them in onKeyDown.
     */
    private void initPopWindow() {
        newOrUploadView = LayoutInflater.from(context).inflate(R.layout.wp_popwindow_for_dir, null);
        pwNewOrUpload = new PopupWindow(newOrUploadView, getPx(117), getPx(57));
        pwNewOrUpload.setFocusable(false);
        // 通过布局加载器加载布局，创建PopupWindow
        menuView = LayoutInflater.from(context).inflate(R.layout.wp_for_menu, null);
        pwMenu = new PopupWindow(menuView, getPx(297), getPx(59));
        pwMenu.setFocusable(false);
    }

    /**
     * 进入页面时调用接口
     */
    private void getData() {
        // Type 1 loads the root. pageOfMy is still 0, so this asks for page 1. None of these three
        // tasks is stored in task, so navigation does not cancel them.
        new GetWpDetailTask(1, null, null, false, pageOfMy + 1).execute();
        new GetWpShareTask(pageOfShare+1).execute();
        new GetWpSizeTask().execute();
    }

    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        // The title feature must be requested before the dialog is first shown.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        btnNewOrUpload = (Button) findViewById(R.id.new_or_upload);
        ivUse = (ImageView) findViewById(R.id.use_size);
        tvCapacity = (TextView) findViewById(R.id.capacity);
        etSearch = (EditText) findViewById(R.id.wp_search);
        ivSearch = (Button) findViewById(R.id.wp_search_btn);
        lvList = (ListView) findViewById(R.id.wp_list);
        btnCaiyun = (Button) findViewById(R.id.caiyun);
        btnFiendShare = (Button) findViewById(R.id.friend_share);


        // The popups are built here because setView looks up their child views and attaches
        // listeners to them.
        initPopWindow();

    }

    /**
     * 取消task，如果task非null并且仍然Running
     *
     * @param task
     */
    private void cancleTask(AsyncTask<?, ?, ?> task) {
        // A cancelled AsyncTask skips onPostExecute, so a stale load never writes into the lists.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(doBackForPopWindow()){
                return true;
            }
            selPos = -1;
            isBack = true;
            cancleTask(task);
            if(isFriendShare) {
                // Stack [null, A] returns to the share list page 1. A deeper stack such as [null,
                // A, B] reopens A, the entry two from the end, and isBack makes setState pop B.
                if (shareMuluList.size() == 2) {
                    task = new GetWpShareTask(1).execute();
                    return true;
                } else if (shareMuluList.size() > 2) {
                    task = new GetWpDetailTask(2, shareMuluList.get(shareMuluList.size() - 2).catalogID, shareMuluList.get(shareMuluList.size() - 2).path, false, 1).execute();
                    return true;
                }
            } else {
                // Normally the parent is two from the end: [root, A, B] reopens A and pops B. In
                // search mode the stack was never pushed, so the last entry is the folder searched
                // in; reopening it ends the search. setState still sees isSearch true at that
                // point and leaves the stack as it is.
                int numToCompare = isSearch? 1:2;
                if (muluList.size() == numToCompare) {
                    // One step above the first level is the root, which only a type 1 load
                    // fetches.
                    task = new GetWpDetailTask(1, null, null, false, 1).execute();
                    return true;
                } else if (muluList.size() > numToCompare) {
                    task = new GetWpDetailTask(2, muluList.get(muluList.size() - numToCompare).catalogID, null, false, 1).execute();
                    return true;
                }
            }
        }
        //将该事件交给父类处理
        return super.onKeyDown(keyCode, event);
    }

    private int getPx(int dp) {
        // The result is truncated toward zero, so 117 dp at density 1.5 gives 175 px.
        return (int) (dp * density);
    }

    /**
     * Returns whether any popup was open, so onKeyDown can consume a back press that only closed a
     * popup.
     */
    private boolean doBackForPopWindow (){
        boolean result = false;
        result |= pwNewOrUpload.isShowing();
        if (pwNewOrUpload.isShowing()) {
            pwNewOrUpload.dismiss();
        }
        result |= pwMenu.isShowing();
        if (pwMenu.isShowing()) {
            pwMenu.dismiss();
        }
        return result;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.new_or_upload:
                if (pwNewOrUpload.isShowing()) {
                    pwNewOrUpload.dismiss();
                } else {
                    // The popup is anchored to the window's top-right corner, 8 dp in and 74 dp
                    // down.
                    pwNewOrUpload.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, getPx(8), getPx(74));
                }
                break;
            case R.id.wp_search_btn:
                // Clearing the field only resets text, focus and keyboard; the list keeps its
                // current results.
                etSearch.setText("");
                etSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                ivSearch.setVisibility(View.GONE);
                break;
            case R.id.caiyun:
                doBackForPopWindow ();
                // Switching tabs only swaps adapters and toggles views. Both lists and stacks are
                // kept, so each tab comes back where it was left.
                isFriendShare = false;
                lvList.setAdapter(adapter);
                findViewById(R.id.new_or_upload).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_capacity).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_search).setVisibility(View.VISIBLE);
                findViewById(R.id.caiyun).setBackgroundResource(R.drawable.v2_2);
                findViewById(R.id.friend_share).setBackgroundResource(R.drawable.v2_1);
                ((TextView)findViewById(R.id.titlebar_label)).setText("彩云网盘");
                break;
            case R.id.friend_share:
                doBackForPopWindow();
                // The share tab hides create/upload, capacity and search, because those act only
                // on the user's own drive.
                isFriendShare = true;
                lvList.setAdapter(shareAdapter);
                findViewById(R.id.new_or_upload).setVisibility(View.GONE);
                findViewById(R.id.frame_capacity).setVisibility(View.GONE);
                findViewById(R.id.frame_search).setVisibility(View.GONE);
                findViewById(R.id.caiyun).setBackgroundResource(R.drawable.v2_1);
                findViewById(R.id.friend_share).setBackgroundResource(R.drawable.v2_2);
                ((TextView)findViewById(R.id.titlebar_label)).setText("好友分享");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Popups are closed whenever the screen returns to the front, so a menu from before
        // leaving does not stay on screen.
        doBackForPopWindow();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results start work, and an unfinished item action is cancelled first.
        if(resultCode == Activity.RESULT_OK){
            cancleTask(workTask);
            switch (requestCode) {
                case REQUEST_SELECT_SHARE_FRIEND:
                    ids = (List<Long>) data.getSerializableExtra("select_ids");
                    // An empty selection sends no share request.
                    if(ids.size() != 0) {
                        workTask = new DoWorkTask(3).execute();
                    }
                    break;
                case REQUEST_GET_FOLDER_PATH:
                    selectFolderPath = data.getStringExtra("file_path");
                    // Download needs a selected file; without one the chosen folder is stored and
                    // nothing else happens.
                    if(selPos != -1) {
                        workTask = new DoWorkTask(1).execute();
                    }
                    break;
                case REQUEST_GET_MOVE_PATH:
                    // The picker returns a folder id under the same "file_path" key for both move
                    // and copy.
                    toCatalogId = data.getStringExtra("file_path");
                    workTask = new DoWorkTask(4).execute();
                    break;
                case REQUEST_NEW_FOLDER:
                    newFolderName = data.getStringExtra("new_folder_name");
                    workTask = new DoWorkTask(7).execute();
                    break;
                case REQUEST_RENAME:
                    newName = data.getStringExtra("name_new");
                    desc = data.getStringExtra("desc");
                    workTask = new DoWorkTask(5).execute();
                    break;
                case REQUEST_GET_COPY_PATH:
                    toCatalogId = data.getStringExtra("file_path");
                    workTask = new DoWorkTask(2).execute();
                    break;
                case REQUEST_UPLOAD_FILE:
                    // After an upload the current folder reloads as a refresh, so the stack is
                    // unchanged. The root uses type 1, deeper folders type 2.
                    selPos = -1;
                    cancleTask(task);
                    if(muluList.size() == 1) {
                        task = new GetWpDetailTask(1, null, null, true, 1).execute();
                    } else{
                        task = new GetWpDetailTask(2, muluList.get(muluList.size()-1).catalogID, null, true, 1).execute();
                    }
                    break;
                default:
            }
        }
    }

    private void showFileChoiceDialog(){
        // The list row index is passed to WpSendFileActivity as "type". Rows 0 and 1 both return
        // under REQUEST_UPLOAD_FILE; other rows do nothing.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.photeo_or_file_method));
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_file)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogA,
                                        int which) {
                        Intent intent = new Intent(context,WpSendFileActivity.class);
                        intent.putExtra("type", which);
                        intent.putExtra("cataLogId", muluList.get(muluList.size()-1).catalogID);
                        switch (which) {
                            case 0:
                                startActivityForResult(intent, REQUEST_UPLOAD_FILE);
                                break;
                            case 1:
                                startActivityForResult(intent, REQUEST_UPLOAD_FILE);
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 跳转到彩云网盘填写信息页面
     */
    private void gotoWeb() {
        // Opens the account sign-up page in a browser; GetWpDetailTask calls this when the drive
        // reports result code 3.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri
                .parse("https://www.cmpassport.com/umc/reg");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Appends folders first and then files. Either list may be missing from the response, and that
     * part is then skipped.
     */
    private void addItemContents(List<Object> ori,WpDirList result) {
        if ((result.catalogList!=null)&&(result.catalogList.catalogList != null)) {
            ori.addAll(result.catalogList.catalogList);
        }
        if ((result.contentList!=null)&&(result.contentList.contentList != null)) {
            ori.addAll(result.contentList.contentList);
        }
    }

    /**
     * Records the page just shown for the active tab. Only a first-page load that is not a refresh
     * changes the stack: it pops on back and pushes otherwise, so opening F from [root] gives
     * [root, F], while page 2 only updates the counter. In the own tab, search mode skips the
     * stack, and the size check stops a pop on an empty stack.
     */
    private void setState(boolean isRefresh,int page,WpCataLog cataLog){
        if (isFriendShare) {
            pageOfShare = page; //记录当前页。
            if (page <= 1 && !isRefresh) {
                if (isBack) {
                    shareMuluList.remove(shareMuluList.size() -1);
                } else {
                    shareMuluList.add(cataLog);
                }
            }
        } else {
            pageOfMy = page; //记录当前页。
            if (page <= 1 && !isRefresh && !isSearch) {
                if (isBack && muluList.size() >= 1) {
                    muluList.remove(muluList.size() - 1);
                } else {
                    muluList.add(cataLog);
                }
            }
        }
    }

    /**
     * 获取彩云详情
     */
    private class GetWpDetailTask extends
            AsyncTask<Void, Void, WpDirRet> {
        private WpCataLog wpCataLogSelected;
        private int type = -1;
        private int page = 1;
        private boolean isRefresh = false;
        private String catalogId;
        private String path;

        public GetWpDetailTask(int type, String catalogId, String path, boolean isRefresh, int page) {
            this.type = type;
            this.catalogId = catalogId;
            this.path = path;
            this.page = page;
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在加载...");
            mProgressDialog.show();
            super.onPreExecute();
            // The tapped folder is captured on the UI thread before the list can change, for
            // setState to push. Footer, back and refresh loads run with selPos -1 and leave it
            // null.
            if(selPos != -1) {
                wpCataLogSelected = isFriendShare ? (WpCataLog) shareContents.get(selPos) : (WpCataLog) contents.get(selPos);
            }
        }

        @Override
        protected WpDirRet doInBackground(Void... arg0) {
            WpDirRet ret = null;
            try {
                ret = null;
                switch (type) {
                    case 1:
                        ret = getApi().getMyWp(context);
                        break;
                    case 2:
                        ret = getApi().getFolderDetail(context, catalogId, path, page);
                        break;
                    default:
                        break;
                }
            } catch (ClientException e) {
                ret = null;
            }
            return ret;
        }


        @Override
        protected void onPostExecute(WpDirRet result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                if(result.resultCode == 200){
                    // The response counts as non-empty when either the folder list or the file
                    // list has at least one entry.
                    if (((result.result != null)&&((result.result.catalogList != null)&&(result.result.catalogList.catalogList != null)&&(result.result.catalogList.catalogList.size() > 0)||(result.result.contentList != null)&&(result.result.contentList.contentList != null)&&(result.result.contentList.contentList.size() > 0)))) {
                        if(isFriendShare){
                            // Everything inside a shared folder has the sharer of the folder that
                            // was opened (or of the rows shown), so keysOfsharer stays aligned.
                            String sharer = keysOfsharer.get(selPos != -1 ? selPos : 0);
                            // Page 1 replaces the rows and their sharer keys; later pages append
                            // to both.
                            if (page == 1) {
                                shareContents.clear();
                                keysOfsharer.clear();
                            }
                            addItemContents(shareContents,result.result);
                            // Pads keysOfsharer with the folder's sharer until it matches
                            // shareContents, keeping the two lists index-aligned.
                            while (keysOfsharer.size() < shareContents.size()) {
                                keysOfsharer.add(sharer);
                            }
                            shareAdapter.notifyDataSetChanged();//刷新
                        } else {
                            if(page == 1){
                                contents.clear();
                            }
                            addItemContents(contents,result.result);
                            adapter.notifyDataSetChanged();//刷新
                        }
                        // Type 1 pushes a catalog built from the response's root id; type 2 pushes
                        // the folder captured in onPreExecute. Either way a successful load ends
                        // search mode.
                        switch (type) {
                            case 1:
                                setState(isRefresh,page, new WpCataLog().setCatalogID(result.catalogId));
                                isSearch = false;
                                break;
                            case 2:
                                setState(isRefresh,page,wpCataLogSelected);
                                isSearch = false;
                                break;
                            default:
                                break;
                        }
                    } else{
                        // An empty shared folder leaves the list and stack unchanged, so the user
                        // stays where they were.
                        if(isFriendShare){
                            if(page == 1){
                                AlertUtil.showText(context, "该文件夹为空文件夹...");
                            } else{
                                AlertUtil.showText(context, "没有更多了...");
                            }
                        } else{
                            // An empty own folder still becomes the current folder: rows clear and
                            // the stack updates, so upload and new folder target it.
                            if(page == 1){
                                contents.clear();
                                adapter.notifyDataSetChanged();
                                setState(isRefresh,1,new WpCataLog().setCatalogID(result.catalogId));
                                isSearch = false;
                                AlertUtil.showText(context, "没有更多了...");
                            } else {
                                AlertUtil.showText(context, "没有更多了...");
                            }
                        }
                    }
                } else if(result.resultCode == 3){
                    if(!isFriendShare) {
                        AlertUtil.showText(context, "未开通彩云网盘，跳转至开通网页...");
                        gotoWeb();
                    }
                } else if (result.resultCode == 1){
                    if(!isFriendShare) {
                        AlertUtil.showText(context, "未绑定手机...");
                    }
                } else {
                    AlertUtil.showText(context, "查询失败...");
                }
            } else {
                // A failed request ends search mode, while the rows already on screen stay.
                isSearch = false;
                AlertUtil.showText(context, "加载失败，请检查网络...");
            }
            // Cleared whatever the outcome, so the next forward load pushes again.
            isBack = false;
        }
    }

    /**
     * 获取容量大小
     */
    class GetWpSizeTask extends
            AsyncTask<Void, Void, CaiyunUseSize> {

        @Override
        protected CaiyunUseSize doInBackground(Void... arg0) {
            CaiyunUseSize ret = null;
            try {
                ret = null;
                ret = getApi().getMyWpSize(context);
            } catch (ClientException e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(CaiyunUseSize result) {
            super.onPostExecute(result);
            if (result != null) {
                totalSize = result.total_size;
                useSize = result.used_size;
                // Shown as "used/total" using the strings the server returned.
                tvCapacity.setText(new StringBuilder(String.valueOf(useSize)).append('/').append(totalSize).toString());
                ivUse.setLayoutParams(ivUse.getLayoutParams());
                // The bar width is the fraction times 196 dp; a fraction of 0.5 gives 98 dp, which
                // is 196 px at density 2.
                ivUse.getLayoutParams().width = getPx((int)(result.percent * TOTAO_DP));
                ivUse.invalidate();
            }
        }
    }

    /**
     * 搜索文件
     */
    class SearchFileTask extends
            AsyncTask<Void, Void, WpSearchFileRet> {
        private String catalogId;
        private String searchName;
        private int page = 1;

        public SearchFileTask(String catalogId,String searchName,int page) {
            this.catalogId = catalogId;
            this.searchName = searchName;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only if no other load already shows it, and its current message
            // is kept.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected WpSearchFileRet doInBackground(Void... arg0) {
            WpSearchFileRet ret = null;
            try {
                ret = null;
                ret = getApi().searchFileWp(context, catalogId, searchName, page);
            } catch (ClientException e) {

            } catch (Exception e){
                ret = new WpSearchFileRet();
                ret.resultCode = 200;
                ret.result = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(WpSearchFileRet result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                if(result.resultCode ==  200){
                    if((result.result!=null)&&(result.result.size()) > 0){
                        if(page == 1){
                            contents.clear();
                        }
                        for(WpContentPack contentPack : result.result){
                            contents.add(contentPack.contentInfo);
                        }
                        adapter.notifyDataSetChanged();//刷新
                        // Search mode and the page counter change only when results arrived; an
                        // empty search leaves the previous listing and mode in place.
                        isSearch = true;
                        pageOfMy = page;//记录当前页
                    }else{
                        if(page == 1){
                            AlertUtil.showText(context, "未搜到相关文件...");
                        }else{
                            AlertUtil.showText(context, "没有更多了");
                        }
                    }
                } else{
                    AlertUtil.showText(context, "搜索失败...");
                }
            } else {
                AlertUtil.showText(context, "搜索失败，请检查网络...");
            }
        }
    }

    /**
     * Loads one page of the friends' share list. Each share record adds its folder, its file or
     * both to shareContents, and gets one sharer key per added row.
     */
    class GetWpShareTask extends
            AsyncTask<Void, Void, WpShareDataRet> {
        private int page = 1;

        public GetWpShareTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected WpShareDataRet doInBackground(Void... arg0) {
            WpShareDataRet ret = null;
            try {
                ret = null;
                ret = getApi().getFriendShareWp(context, page);
            } catch (ClientException e) {

            }
            return ret;
        }

        @Override
        protected void onPostExecute(WpShareDataRet result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                // An empty page changes no rows and shows no message.
                if((result.result == null)||(result.result.size() == 0)){
                } else {
                    if (page == 1) {
                        shareContents.clear();
                        keysOfsharer.clear();
                    }
                    for(WpShareData data: result.result) {
                        if(data.catalogInfo != null) {
                            shareContents.add(data.catalogInfo);
                        }
                        if(data.contentInfo != null) {
                            shareContents.add(data.contentInfo);
                        }
                        // Adds one sharer key for each item the share record added, so
                        // keysOfsharer stays aligned with shareContents.
                        while (keysOfsharer.size() < shareContents.size()) {
                            keysOfsharer.add(data.shareInfo.sharer);
                        }
                    }
                    // The sharer map is replaced on page 1; later pages add their users to it.
                    if (page == 1 || users == null) {
                        users = result.users;
                    } else if (result.users != null) {
                        Map<String, PublicUsers> merged = new HashMap<String, PublicUsers>(users);
                        merged.putAll(result.users);
                        users = merged;
                    }
                    shareAdapter.notifyDataSetChanged();//刷新
                    pageOfShare = page; //记录当前页。
                    // Back pops the stack. A first load onto an empty stack pushes the null
                    // placeholder, so size 1 marks the top share list.
                    if (isBack && shareMuluList.size() >= 1) {
                        shareMuluList.remove(shareMuluList.size() - 1);
                    }else if(shareMuluList.size() == 0){
                        shareMuluList.add(null);
                    }
                }
            } else {
                // A failed first page stays silent; a failed later page is reported as having no
                // more items.
                if(page != 1) AlertUtil.showText(context, "没有更多了...");
            }
            isBack = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancleTask(task);
        cancleTask(workTask);
    }

    /**
     * 从好友分享中点击文件或文件夹，需要先获取是用户名信息
     */
    class GetUserAndStartDetailTask extends AsyncTask<Void,Void,UserInfo>{
        private long id;
        private WpContent content;
        private String path;

        public GetUserAndStartDetailTask(long id,WpContent content, String path){
            this.id = id;
            this.content = content;
            this.path = path;
        }

        @Override
        protected UserInfo doInBackground(Void... voids) {
            UserInfo info = null;
            try {
                info = ChmobileApplication.client.getUserInfo(context, id);
            } catch (ClientException e) {
            }
            return info;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if(result != null && result.user != null) {
                Intent intent = new Intent(context, WpFileDetailActivity.class).putExtra("stream_user", result.user).putExtra("file", content).putExtra("is_share",true)
                        .putExtra("base_catalog_id",muluList.isEmpty() ? null : muluList.get(0).catalogID).putExtra("path", path);
                startActivity(intent);
            } else {
                Toast.makeText(context, "找不到分享用户信息",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs one action on the selected item. Type 0 deletes, 1 downloads, 2 copies, 3 shares, 4
     * moves, 5 renames, 6 gets an outside link, and 7 creates a folder in the current one.
     */
    private class DoWorkTask extends AsyncTask<Void, Void, Result>{
        private int type = -1;
        private Object cataOrCont;

        public DoWorkTask(int type)
        {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Download gets its own progress message; every other type shares one.
            String showMessage = "";
            switch (type){
                case 1:
                    showMessage = "正在下载...";
                    break;
                default:
                    showMessage = "正在提交...";
                    break;
            }
            mProgressDialog.setMessage(showMessage);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(Void... arg0) {
            Result ret = null;
            // The item is read from the active tab's list at selPos. With selPos -1, as for a new
            // folder, cataOrCont stays null.
            if(selPos != -1) {
                cataOrCont=  isFriendShare? shareContents.get(selPos) : contents.get(selPos);
            }
            try {
                switch (type) {
                    case 0:
                        ret = getApi().delFileWp(WPCaiyunActivity.this.context, ((WpContent)cataOrCont).contentID);
                        break;
                    case 1:
                        String fileWholePath = "";
                        // A name clash gets a millisecond timestamp prefix: if report.pdf exists,
                        // the file is saved as <millis>_report.pdf in the same folder.
                        if(new File(selectFolderPath+ "/" + ((WpContent)cataOrCont).contentName).exists()){
                            fileWholePath = selectFolderPath + "/" + System.currentTimeMillis() + "_" + ((WpContent)cataOrCont).contentName;
                        } else {
                            fileWholePath = selectFolderPath + "/" + ((WpContent)cataOrCont).contentName;
                        }
                        ret = getApi().downFileWp(context,((WpContent)cataOrCont).contentID, fileWholePath, null);
                        break;
                    case 2:
                        ret = getApi().copyFileWp(context, ((WpContent)cataOrCont).contentID, toCatalogId);
                        break;
                    case 3:
                        // A list of 1, 2 and 3 prints as "[1, 2, 3]"; dropping the first and last
                        // characters leaves "1, 2, 3".
                        ret = getApi().shareWp(context, cataOrCont, ids.toString().substring(1,ids.toString().length() - 1));
                        break;
                    case 4:
                        ret = getApi().moveFileWp(context, ((WpContent)cataOrCont).contentID, toCatalogId);
                        break;
                    case 5:
                        ret = getApi().renameWp(context, cataOrCont, newName, desc);
                        break;
                    case 6:
                        ret = getApi().getOutlinkWp(context,((WpContent)cataOrCont).contentID);
                        break;
                    case 7:
                        // The new folder goes into the folder on screen; with an empty stack no
                        // request is made and the result is null.
                        if(muluList.size() != 0) {
                            ret = getApi().CreateFolderWp(context, muluList.get(muluList.size() - 1).catalogID, newFolderName);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ClientException e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                if(result.success) {
                    if(type ==1) {
                        AlertUtil.showText(context, "下载完成");
                    } else {
                        AlertUtil.showText(context, "操作成功");
                    }
                    // Delete, move, rename and create change the current folder, so it reloads in
                    // place as a refresh, by type 1 at the root and type 2 deeper. Copy, download
                    // and outlink leave the listing as it is.
                    switch (type){
                        case 0:
                        case 4:
                        case 5:
                        case 7:
                            selPos = -1;
                            cancleTask(task);
                            if(muluList.size() == 1) {
                                task = new GetWpDetailTask(1, null, null, true, 1).execute();
                            } else{
                                task = new GetWpDetailTask(2, muluList.get(muluList.size()-1).catalogID, null, true, 1).execute();
                            }
                            break;
                        case 3://分享
                            // Only the local item is marked as shared (type 2, which getView
                            // labels as shared); no reload is needed.
                            if (cataOrCont instanceof WpContent){
                                ((WpContent)cataOrCont).shareType = 2;
                                if(isFriendShare) {
                                    shareAdapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case 6:
                            // The link is shown in NewOrLinkActivity with start type 0.
                            startActivity(new Intent(context,NewOrLinkActivity.class)
                                    .putExtra("start_type", 0).putExtra("link_address",result.url));
                            break;
                        default:
                            break;
                    }
                } else {
                    // Shows the server's reason when it gave one, and a generic failure message
                    // otherwise.
                    if(result.desc != null && result.desc.length() != 0){
                        AlertUtil.showText(context, result.desc);
                    } else {
                        AlertUtil.showText(context, "操作失败");
                    }
                }
            } else {
                AlertUtil.showText(context, "网络连接出错");
            }
        }
    }

    /**
     * 列表适配器，可同时给自己和好友分享文件用
     */
    class WpListAdapter extends BaseAdapter {

        private Context context;
        private List<Object> adapterContent;

        public WpListAdapter(Context context,List<Object> content) {
            this.context = context;
            this.adapterContent = content;
        }

        @Override
        public int getCount() {
            return adapterContent.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row layouts are inflated only when none is recycled; the menu button is hidden for
            // rows first built while the share tab is active.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.wp_list_item,null);
                if(isFriendShare) {
                    convertView.findViewById(R.id.menu).setVisibility(View.GONE);
                }
            }
            if(adapterContent.get(position) instanceof WpCataLog) {
                WpCataLog tmp = (WpCataLog)adapterContent.get(position);
                ((ImageView)convertView.findViewById(R.id.type_ico)).setImageResource(R.drawable.folder_ico);
                ((TextView)convertView.findViewById(R.id.name)).setText(tmp.catalogName);
                convertView.findViewById(R.id.name).setSelected(true);
                convertView.findViewById(R.id.share).setVisibility(View.GONE);
                // INVISIBLE keeps the size slot's space, so folder and file names line up; time is
                // removed with GONE.
                convertView.findViewById(R.id.size).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.time).setVisibility(View.GONE);
            } else {
                WpContent tmp = (WpContent)adapterContent.get(position);
                ((ImageView)convertView.findViewById(R.id.type_ico)).setImageResource(FileUtil.getResIdFromFileName(tmp.contentName));
                ((TextView) convertView.findViewById(R.id.name)).setText(tmp.contentName);
                convertView.findViewById(R.id.name).setSelected(true);
                convertView.findViewById(R.id.share).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.size).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.time)).setText(formatDate(tmp.uploadTime));
                ((TextView) convertView.findViewById(R.id.size)).setText(FileUtil.formatSize(tmp.contentSize));
                // The own tab shows shared for share types 2 and 3 and not shared otherwise. The
                // share tab names the sharer through keysOfsharer at the same position.
                if(!isFriendShare) {
                    ((TextView) convertView.findViewById(R.id.share)).setText(tmp.shareType == 2 || tmp.shareType == 3 ? "已分享" : "未分享");
                } else {
                    ((TextView) convertView.findViewById(R.id.share)).setText("由@"+users.get(keysOfsharer.get(position)).name+"分享");
                }
            }
            final View view = convertView;
            final int pos = position;
            // A listener is set on each bind and captures this row's position and view, so a
            // recycled row opens the menu for its current item.
            convertView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pwMenu.isShowing()) {
                        pwMenu.dismiss();
                    } else {
                        selPos = pos;
                        doBeforeShowMenu(adapterContent.get(pos));
                        // The menu is placed relative to the row's left edge so its right edge
                        // sits 12 dp from the screen edge. For a 720 px screen at density 2 with
                        // the 594 px file menu, the x offset is 720 - 24 - 594 = 102. The y offset
                        // 46 dp minus the row height lifts it over the row.
                        pwMenu.showAsDropDown(view, windowWidth - getPx(12) - pwMenu.getWidth(), getPx(46) - view.getHeight());
                    }
                }
            });
            return convertView;
        }
        /**
         * Splits a 14-digit timestamp into date and time parts, so "12345678901234" becomes
         * "1234-56-78 90:12:34". A shorter or null value throws inside the try and is returned
         * unchanged.
         */
        public  String  formatDate(String  date){
            try {
                date = new StringBuilder(date.substring(0,4)).append("-").append(date.substring(4,6)).append("-").append(date.substring(6, 8)).append(" ").append(date.substring(8, 10)).append(":").append(date.substring(10, 12)).append(":").append(date.substring(12, 14)).toString();
            } catch (Exception e){

            }
            return  date;
        }

        /**
         * Sets up the shared menu view for the tapped item. Folders get only share and rename at
         * 99 dp wide; files get all seven actions at 297 dp. The popup width is set to match,
         * since the caller positions the popup from getWidth.
         */
        private void doBeforeShowMenu(Object obj) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuView.findViewById(R.id.sv).getLayoutParams();
            if(obj instanceof WpCataLog) {
                menuView.findViewById(R.id.share).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.rename).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.outlink).setVisibility(View.GONE);
                menuView.findViewById(R.id.delete).setVisibility(View.GONE);
                menuView.findViewById(R.id.download).setVisibility(View.GONE);
                menuView.findViewById(R.id.copy).setVisibility(View.GONE);
                menuView.findViewById(R.id.move).setVisibility(View.GONE);
                layoutParams.width = getPx(99);
                menuView.findViewById(R.id.sv).setLayoutParams(layoutParams);
                menuView.findViewById(R.id.sv).setBackgroundResource(R.drawable.wp_menu1_bg);
                pwMenu.setWidth(getPx(99));

            } else {
                menuView.findViewById(R.id.share).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.rename).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.outlink).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.download).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.copy).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.move).setVisibility(View.VISIBLE);
                layoutParams.width = getPx(297);
                menuView.findViewById(R.id.sv).setLayoutParams(layoutParams);
                menuView.findViewById(R.id.sv).setBackgroundResource(R.drawable.wp_menu2_bg);
                pwMenu.setWidth(getPx(297));
            }
        }
    }

}
