/*
 * Hosts a one-to-one chat screen: a chat view widget shows the messages, and this activity adds
 * broadcast messages to it, sends photos from the gallery or camera, and records hold-to-talk
 * voice clips. The static start method opens the screen at once when a cluster task id is stored
 * for the buddy. Otherwise it first fetches a task id in the background, stores it, and then opens
 * the screen with the buddy_id, type and task_id extras. On creation the screen reads those
 * extras, clears the buddy's unread count and drops the buddy from the service's user id set. A
 * touch down on the talk button starts recording, with an amplitude poll updating the volume
 * image, and the matching touch up ends it. Destroying the screen deletes every file under the
 * photo directory.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ClusterDaoImpl;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.im.app.SoundMeter;
import com.ralsarex.mobile72.js.im.app.V2ChatView;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.Mobile72Client;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 两人端聊天Activity
 */
public class ChatOnetoOneActivity extends BaseActivity2 {
	/**
	 * Chat widget that owns the message list and its adapter; this activity appends broadcast
	 * messages to it and passes photos and voice clips to it for sending.
	 */
	private V2ChatView mChatView;
	/**
	 * Type codes passed in the type extra; resolveIntent falls back to CHAT_TYPE_SINGLE when the
	 * extra is missing.
	 */
	public static final int CHAT_TYPE_SINGLE = 1;
	public static final int CHAT_TYPE_GROUP = 2;
	/**
	 * Delay in milliseconds between amplitude polls; with 0, each poll is re-posted to run as soon
	 * as the handler is free.
	 */
	private static final int POLL_INTERVAL = 0;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;
	private View rcChat_popup;
	private ImageView volume;
	private TextView mTalk;
	/**
	 * Elapsed-real-time stamps of touch down and touch up, used to compute the clip length.
	 */
	private long startVoiceT, endVoiceT;

	private SoundMeter mSensor;
	private long buddyId;
	private int type;
	/**
	 * Set when a clip is rejected as too short, so the delayed switch from the loading hint to the
	 * recording hint does not run; it is cleared 100 ms later when the hint hides.
	 */
	private boolean isShosrt = false;
	private String voiceName;
	Mobile72Client mobile72Client;
	private String filePath;

	InputStream in;
	/**
	 * Set to buddyId in onResume and to 0 in onPause, so it is nonzero only while a chat screen is
	 * in the foreground.
	 */
	public static long curSessionId = 0;// 当前会话id
	/**
	 * 已打开会话的id全局变量,存入该容器
	 */
	public static Set<Long> sessionIds = new HashSet<Long>();

	public static final String SDPATH = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Width of the talk button, captured on each touch of it and used for the horizontal bounds
	 * test on touch down.
	 */
	int mTalk_Width;
	private static final int REQUEST_LIBRARY_PHOTO = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;
	/**
	 * Camera output target, and also the file read back after capture.
	 */
	private File mTempFile;
	private String voiceFilePath;
	private String taskId;
	private int time;
	/**
	 * 1 means idle and ready to record on touch down; 2 means a recording is running and the next
	 * touch up ends it.
	 */
	private int flag = 1;
	private Handler mHandler = new Handler();
	/**
	 * Y coordinates at touch down and touch up; an upward move of more than 50 pixels cancels the
	 * recording.
	 */
	float ddel_y1 = 0, ddel_y2 = 0;

	/**
	 * Appends the application's most recent received message only when the broadcast's
	 * chat_task_id extra equals the buddy id; the message comes from a static field, not from the
	 * intent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {

			if (intent.getLongExtra("chat_task_id", 0) == buddyId) {
				mChatView.chatMessagelist
						.add(ChmobileApplication.receive_Message);
				mChatView.mMessageAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Fetches cluster info for a contact in the background. On the main thread it then stores a
	 * row linking the contact, the current user and the returned task id, and opens the chat with
	 * the same extras start uses. Any exception during the fetch gives null, so nothing is stored
	 * and no screen opens. toUserId and type must be decimal strings, since they are parsed back
	 * with Long.parseLong and Integer.parseInt.
	 */
	public static class SetUpClusterTask extends
			AsyncTask<String, Void, V2Cluster> {
		private Context context;
		private String toUserId;
		private String type;

		public SetUpClusterTask(Context context, String toUserId, String type) {
			this.context = context;
			this.toUserId = toUserId;
			this.type = type;
		}

		@Override
		protected V2Cluster doInBackground(String... Params) {
			V2Cluster cluster = null;
			try {
				cluster = ChmobileApplication.client.getClusterInfo(context,
						toUserId, type);
			} catch (Exception e) {
			}

			return cluster;
		}

		@Override
		protected void onPostExecute(V2Cluster result) {
			super.onPostExecute(result);
			if (result != null) {
				V2ClusterDaoImpl clusterDao = new V2ClusterDaoImpl(context);
				V2Cluster v2Cluster = new V2Cluster();
				v2Cluster.setContackerId(toUserId);
				v2Cluster.setUserId(Long.toString(ChmobileApplication.mUser.id));
				v2Cluster.setTaskId(result.taskId);
				clusterDao.insert(v2Cluster);

				Intent intent = new Intent(context, ChatOnetoOneActivity.class);
				intent.putExtra("buddy_id", Long.parseLong(toUserId));
				intent.putExtra("type", Integer.parseInt(type));
				intent.putExtra("task_id", result.taskId);
				context.startActivity(intent);
			}

		}
	}

	/**
	 * On a locally stored cluster the chat opens immediately with the stored task id; otherwise
	 * SetUpClusterTask obtains and saves one first, so later calls for the same buddy skip the
	 * network.
	 */
	public static void start(Context ctx, long buddyId, int type) {
		V2ClusterDaoImpl clusterDao = new V2ClusterDaoImpl(ctx);
		V2Cluster cluster = clusterDao.getV2ClusterByContackerid(buddyId);
		if (cluster == null) {
			new SetUpClusterTask(ctx, String.valueOf(buddyId), String
					.valueOf(type)).execute();
		} else {

			Intent intent = new Intent(ctx, ChatOnetoOneActivity.class);
			intent.putExtra("buddy_id", buddyId);
			intent.putExtra("type", type);
			intent.putExtra("task_id", cluster.taskId);
			ctx.startActivity(intent);
		}
	}

	/**
	 * After reading the launch extras, zeroes the stored unread count for this buddy's session and
	 * subtracts it from the service-wide counter; for example, a counter of 7 with 3 unread here
	 * becomes 4. Database errors are only printed.
	 */
	@Override
	protected void initParmas() {

		ImageDownloader.detelefile(AppUtils
				.getUserProfileSmallUrl(ChmobileApplication.mUser.id));
		ImageDownloader.detelefile(AppUtils.getUserProfileUrl(buddyId));

		mTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		mSensor = new SoundMeter();
		resolveIntent(getIntent());
		try {
			PushMsgImpl mPushMsgImpl = new PushMsgImpl(context);
			List<MsgBean> mlist = mPushMsgImpl.find(null, "session_id="
					+ buddyId + " and user_id="
					+ ChmobileApplication.mUser.id, null, null, null, null,
					null);
			// Only the first matching row is adjusted.
			if (mlist != null && mlist.size() != 0) {
				IMChatService.msgCount = IMChatService.msgCount
						- mlist.get(0).unReadNum;
				mlist.get(0).unReadNum = 0;
				mPushMsgImpl.update(mlist.get(0));
			}
			if (IMChatService.userIds.contains(this.buddyId)) {
				IMChatService.userIds.remove(this.buddyId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing extras leave buddyId at 0, type at CHAT_TYPE_SINGLE and taskId null.
	 */
	void resolveIntent(Intent intent) {
		buddyId = intent.getLongExtra("buddy_id", 0);
		type = intent.getIntExtra("type", CHAT_TYPE_SINGLE);
		taskId = intent.getStringExtra("task_id");
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_chatview);
	}

	@Override
	protected void initView() {
		mChatView = (V2ChatView) findViewById(R.id.chatViewOnetoOne);
		mTalk = (TextView) findViewById(R.id.btnTalk);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
	}

	@Override
	protected void setView() {

		// The listener only records the button's width and returns false, so it does not consume
		// the touch.
		mTalk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mTalk_Width = mTalk.getWidth();
				return false;

			}
		});
		// Needs buddyId, taskId and type already resolved from the intent.
		mChatView.initChat(buddyId, taskId, type);
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(
				"com.ralsarex.mobile72.gxchild.intent.action.chat_message");
		registerReceiver(receiver, filter);
	}

	/**
	 * 0 opens a gallery chooser, 1 starts camera capture, and other values do nothing; results
	 * arrive in onActivityResult under REQUEST_LIBRARY_PHOTO or REQUEST_TAKE_PHOTO.
	 */
	public void chosePhoto(int method) {
		switch (method) {
		case 0:
			try {
				startActivityForResult(Intent.createChooser(new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						"选择图片库"), REQUEST_LIBRARY_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				takePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The camera writes its image to mTempFile through EXTRA_OUTPUT, and onActivityResult reads
	 * that file back.
	 */
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		boolean sdCardExist = SDState.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri uri = Uri.fromFile(mTempFile);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);

		} else {
			Toast.makeText(ChatOnetoOneActivity.this, "请插入sd卡",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Both branches compress the image off the main thread with BitmapUtil.compressImage, storing
	 * its output path in filePath, then hand the file to the chat view on the main thread; results
	 * other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_LIBRARY_PHOTO) {
			// 来自图库
			if (resultCode == RESULT_OK) {
				// A gallery result carries the image's content uri in the returned intent's data.
				final Uri uri = data.getData();
				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... params) {
						filePath = BitmapUtil.compressImage(
								ChatOnetoOneActivity.this, uri);
						return new File(filePath);
					}

					@Override
					protected void onPostExecute(File result) {
						if (result != null) {
							mChatView.sendPhoto(result);
						} else {
							Toast.makeText(ChatOnetoOneActivity.this, "获取图片失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();

			}
		} else if (requestCode == REQUEST_TAKE_PHOTO) {

			if (resultCode == RESULT_OK) {
				// A camera result is read from the temp file given as EXTRA_OUTPUT, not from the
				// returned intent.
				final Uri uri = Uri.fromFile(mTempFile);
				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... params) {
						filePath = BitmapUtil.compressImage(
								ChatOnetoOneActivity.this, uri);
						return new File(filePath);
					}

					@Override
					protected void onPostExecute(File result) {
						if (result != null) {
							mChatView.sendPhoto(result);
						} else {
							Toast.makeText(ChatOnetoOneActivity.this, "获取图片失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();

			}

		}
	}

	/**
	 * Implements hold-to-talk at the activity level: a touch down inside the talk button's area
	 * starts recording and sets flag to 2. The matching touch up then cancels the clip, rejects it
	 * by length, or sends it. Early storage checks and the rejected-clip branch return false;
	 * every other path passes the event to the superclass.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(ChatOnetoOneActivity.this, "No SDCard",
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			int[] mTalk_location = new int[2];
			mTalk.getLocationInWindow(mTalk_location); // 获取在当前窗口内的绝对坐标，含通知栏的高度
			int tv_Y = mTalk_location[1];
			int tv_X = mTalk_location[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {

				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatOnetoOneActivity.this, "No SDCard",
							Toast.LENGTH_LONG).show();
					return false;
				}

				ddel_y1 = event.getY();

				float y = event.getY();
				float x = event.getX();
				// The down point counts as inside when it is below the button's top edge and
				// between its left and right edges.
				if (y > tv_Y && x > tv_X && x < tv_X + mTalk_Width) {
					mTalk.setBackgroundResource(R.drawable.v2_talkbtn2);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the popup switches from the loading hint to the recording hint,
					// unless the clip has already been marked too short.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					startVoiceT = SystemClock.elapsedRealtime();
					voiceName = FileUtil.getfilename() + ".amr";
					// voiceFilePath joins the photo directory with the name handed to the
					// recorder; it is the path later sent, or deleted on cancel.
					voiceFilePath = FileUtil.PHOTO + File.separator + voiceName;
					try {
						start(voiceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					flag = 2; // 已经长按而终会产生语音就设为2
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 手指松开，停止录音
				mTalk.setBackgroundResource(R.drawable.v2_talkbtn1);
				ddel_y2 = event.getY();
				// Example: a touch down at y=800 and a touch up at y=700 give 100 > 50, so the
				// clip is discarded and its file deleted.
				if (ddel_y1 - ddel_y2 > 50) {
					Toast.makeText(this, "向上滑取消录音", Toast.LENGTH_SHORT).show();
					rcChat_popup.setVisibility(View.GONE);
					stop();
					flag = 1; // 长按后，向上滑终致不会产生语音就设为1
					File file = new File(voiceFilePath);

					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = SystemClock.elapsedRealtime();
					flag = 1;
					// Durations are counted in half-second units, so a press shorter than 500 ms
					// gives time 0 and is rejected as too short. The clock is elapsed real time.
					time = (int) ((endVoiceT - startVoiceT) / 500);
					int voicetime = (int) ((endVoiceT - startVoiceT) / 1000) + 1; // 保留时间，大于或小于的判断标准
					// A press of 0.4 s gives time 0 and is rejected as too short. A press of 59.2
					// s gives voicetime 60 and is sent, while 60.0 s or more gives at least 61 and
					// is rejected. The over-one-minute toast appears only once time passes 120,
					// which is from 60.5 s.
					if (time < 1 || voicetime > 60) {
						if (time > 120) {
							Toast.makeText(ChatOnetoOneActivity.this,
									"录音超过1分钟", Toast.LENGTH_LONG).show();
						} else if (time < 1) {
							isShosrt = true;
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						}

						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						// Hides the too-short hint and the popup after 100 ms and clears isShosrt,
						// so the delayed hint switch works again on the next recording.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 100);
						return false;
					}
					rcChat_popup.setVisibility(View.GONE);
					if (voiceFilePath != null) {

						try {
							File vocefile = new File(voiceFilePath);
							// voicetime is truncated seconds plus one, so a clip of 3.2 s is sent
							// with length 4.
							mChatView.sendVoice(vocefile, voicetime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}

		return super.onTouchEvent(event);

	}

	/**
	 * Starts the recorder and schedules the first amplitude poll, which keeps re-posting itself
	 * until stop removes it.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes pending poll and sleep callbacks before stopping the sensor, so no poll reads it
	 * afterwards, then resets the volume image to its lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.v2_amp1);
	}

	/**
	 * Truncates the amplitude to an int and maps it to seven images in pairs: 0–1 gives the first,
	 * 2–3 the second, up to 10–11 for the sixth; 12 and above, or any negative value, gives the
	 * seventh. For example, 4.9 becomes 4 and shows v2_amp3.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.v2_amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.v2_amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.v2_amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.v2_amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.v2_amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.v2_amp6);
			break;
		default:
			volume.setImageResource(R.drawable.v2_amp7);
			break;
		}
	}

	/**
	 * Runnable that stops recording; stop also removes any pending post of it.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {

			stop();
		}
	};

	/**
	 * Reads the current amplitude, updates the volume image and re-posts itself, forming a loop
	 * that only stop breaks.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {

			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Marks this buddy as the foreground session and adds it to the static set of opened sessions
	 * shared by every instance.
	 */
	@Override
	protected void onResume() {
		curSessionId = buddyId;
		if (!sessionIds.contains(curSessionId)) {
			sessionIds.add(curSessionId);
		}
		super.onResume();
		mChatView.onResume();
	}

	/**
	 * Resets curSessionId so no session counts as foreground while paused; sessionIds keeps the
	 * id.
	 */
	@Override
	protected void onPause() {
		curSessionId = 0;
		mChatView.onPause();
		super.onPause();
	}

	/**
	 * Unregisters the receiver from setView and releases the chat view. It then deletes everything
	 * under the photo directory, including the camera temp file and the voice clips whose paths
	 * point there.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		mChatView.onDestory();
		deleteAllFile();
		super.onDestroy();
	}

	public static void deleteAllFile() {
		String path = FileUtil.PHOTO;
		// 删除该目录下的所有文件
		deleteFile(new File(path));
	}

	/**
	 * Deletes recursively: each child is emptied first and then deleted, while the directory
	 * passed in remains. A plain file is deleted directly, and failed deletions are ignored.
	 */
	public static void deleteFile(File oldPath) {

		if (oldPath.isDirectory()) {
			File[] files = oldPath.listFiles();
			// listFiles returns null when the directory cannot be read.
			if (files == null)
				return;
			for (File file : files) {
				deleteFile(file);
				file.delete();
			}
		} else {
			oldPath.delete();
		}
	}

}
