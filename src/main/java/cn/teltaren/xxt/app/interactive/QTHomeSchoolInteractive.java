/*
 * Shows the signed-in user's message conversations in a pull-to-refresh list, with one row per
 * personal chat or group send, loaded page by page from a local database through MessageInfoDao.
 * Refreshes, paging and network results reach the backing list by posting codes to the static
 * MyHandler, so the list is rebuilt on the thread that created the handler, even when the request
 * comes from a delete worker thread. Pulling down asks QTInteractiveService to update the
 * database, and the service reports back through onResult; pulling up loads the next page. Tapping
 * a row opens a chat or a group-send detail screen, and a long press offers to delete it.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.NewNavigateMessageResponse;
import cn.teltaren.xxt.net.service.interactive.QTInteractiveService;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.TimeUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QTHomeSchoolInteractive extends Activity implements AsyncDatabaseUpdater.DatabaseUpadterCallback {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing rows for the adapter. REFRESH_MESSAGE clears and refills it, MORE_MESSAGE appends to
     * it and handleNavMessage edits it in place, so every adapter position indexes straight into
     * it.
     */
    private List<MessageInfo> mMessageInfoList;
    private MessageListAdapter mMessageListAdapter;

    @Deprecated
    public static final int NOTIFY_DATASET_INVALIDATED = 1;
    /**
     * Codes handled by MyHandler. refreshMessages, moreMessage and onResult post these codes
     * instead of touching the list directly.
     */
    public static final int NOTIFY_DATASET_CHANGED = 2;
    public static final int REFRESH_COMPLETE = 3;
    public static final int REFRESH_MESSAGE = 4;
    public static final int MORE_MESSAGE = 5;
    /**
     * Offset of the last page loaded. It starts at 0 and grows by 15 on each MORE_MESSAGE, and
     * REFRESH_MESSAGE reloads every page up to it, so a refresh keeps the rows already paged in.
     */
    private int mPageIndex = 0;
    private DisplayImageOptions mHeadOptions;

    private MessageInfoDao mMessageInfoDao;
    private DatabaseProvider mDatabaseProvider;
    /**
     * Static so other code can post to it; each onCreate replaces it with a handler bound to the
     * new instance.
     */
    public static MyHandler mHandler;
    private UserInfo loginUser;

    /**
     * Turns the navMessageString extra of a broadcast into summary rows through handleNavMessage.
     */
    private BroadcastReceiver navigateMessageReceiver;

    public static class MyHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity alive; once the
         * activity is collected, the null check below drops its messages.
         */
        private WeakReference<QTHomeSchoolInteractive> mActivity;

        public MyHandler(QTHomeSchoolInteractive activity) {
            mActivity = new WeakReference<QTHomeSchoolInteractive>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QTHomeSchoolInteractive activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case NOTIFY_DATASET_INVALIDATED:
                        activity.mMessageListAdapter.notifyDataSetInvalidated();
                        break;

                    case NOTIFY_DATASET_CHANGED:
                        activity.mMessageListAdapter.notifyDataSetChanged();
                        break;

                    case REFRESH_COMPLETE:
                        // A null or empty result skips the toast but still ends the pull
                        // animation.
                        if (msg.obj != null && !((String) msg.obj).equals("")) {
                            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        activity.mMessageListAdapter.notifyDataSetChanged();
                        activity.mPullToRefreshListView.onRefreshComplete();
                        break;
                    case REFRESH_MESSAGE:
                        activity.mMessageInfoList.clear();

                        // Rebuilds from scratch: with mPageIndex at 30 this calls findMessageGroup
                        // with 0, 15 and 30 and appends each result in that order.
                        for (int i = 0; i <= activity.mPageIndex; i += 15) {
                            activity.mMessageInfoList.addAll(activity.mMessageInfoDao
                                    .findMessageGroup(i));
                        }

                        // The empty-state layout is shown only when no rows came back.
                        activity.findViewById(R.id.no_message_layout).setVisibility(
                                (activity.mMessageInfoList.size() == 0 ? View.VISIBLE : View.GONE));

                        activity.mMessageListAdapter.notifyDataSetChanged();
                        activity.mPullToRefreshListView.onRefreshComplete();
                        break;
                    case MORE_MESSAGE:
                        // Advances the offset before fetching so the new page follows the last one
                        // loaded; with mPageIndex at 15, this fetch asks for 30.
                        activity.mPageIndex += 15;
                        activity.mMessageInfoList.addAll(activity.mMessageInfoDao
                                .findMessageGroup(activity.mPageIndex));
                        activity.mMessageListAdapter.notifyDataSetChanged();
                        activity.mPullToRefreshListView.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first so that it is bound to this instance before any callback can post to it.
        mHandler = new MyHandler(this);

        // Must be assigned before setContentView, because setContentView triggers
        // onContentChanged, which reads loginUser.
        loginUser = ApplicationCache.getLoginUser(this);
        mDatabaseProvider = new DatabaseProvider(this);
        mMessageInfoDao = new MessageInfoDao(mDatabaseProvider);
        mMessageInfoList = new ArrayList<MessageInfo>();
        mMessageListAdapter = new MessageListAdapter();

        setContentView(R.layout.qt_home_school_interactive);

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        navigateMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives null, which Gson turns into a null response that
                // handleNavMessage then ignores.
                String navMessageString = intent.getStringExtra("navMessageString");
                handleNavMessage(navMessageString);
            }
        };

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_list);
        mPullToRefreshListView.setAdapter(mMessageListAdapter);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The service updates the database and then calls onResult, which posts
                        // REFRESH_COMPLETE to stop the pull animation.
                        QTInteractiveService.updateMessage(mDatabaseProvider,
                                QTHomeSchoolInteractive.this);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        moreMessage();
                    }

                });

        // Avatar display options shared by every personal row.
        mHeadOptions = ImageUtility.getAvatarDisplayImageOptions();
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the pull-to-refresh header occupies the first list position
                        int j = position - 1;

                        // Skips positions past the last row.
                        if (mMessageListAdapter.getCount() > j) {
                            // A personal row opens QTChatActivity with a Contact built from the
                            // row's link-man fields; any other view type opens
                            // QTGroupSendInfoActivity with the row's message id.
                            if (mMessageListAdapter.getItemViewType(j) == MessageListAdapter.VIEW_TYPE_PERSONAL) {
                                Intent intent = new Intent();
                                intent.setClass(QTHomeSchoolInteractive.this, QTChatActivity.class);
                                Contact contact = new Contact();
                                MessageInfo msg = mMessageInfoList.get(j);
                                contact.setLinkManId(msg.getLinkManId());
                                contact.setLinkManName(msg.getLinkManName());
                                contact.setLinkManType(msg.getLinkMandType());
                                contact.setOrgUserPic(msg.getOrgUserPic());
                                contact.setThumbAvatar(msg.getThumbAvatar());
                                
                                
                                intent.putExtra("BUNDLE_CONTACT", contact);
                                QTHomeSchoolInteractive.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(QTHomeSchoolInteractive.this,
                                        QTGroupSendInfoActivity.class);
                                intent.putExtra("BUNDLE_MSG_ID",
                                        mMessageInfoList.get(j).getMsgId());
                                QTHomeSchoolInteractive.this.startActivity(intent);
                            }
                        }
                    }
                });
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Applies the same header offset as the click handler; returning false
                        // leaves the long press unconsumed.
                        deleteItemDialog(position - 1);
                        return false;
                    }
                });

    }

    /**
     * Shows a two-item dialog for the row at position. Choosing the first item deletes the row on
     * a worker thread and then posts REFRESH_MESSAGE; any other choice does nothing. A position at
     * or beyond the count shows no dialog.
     */
    private void deleteItemDialog(final int position) {
        if (mMessageListAdapter.getCount() > position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CharSequence[] items;
            String title;
            final MessageInfo msg = mMessageInfoList.get(position);
            // A personal row deletes the whole conversation with that link man; a group row
            // deletes only that message id.
            if (mMessageListAdapter.getItemViewType(position) == MessageListAdapter.VIEW_TYPE_PERSONAL) {
                items = new CharSequence[] {
                        "删除该聊天", "取消"
                };
                title = msg.getLinkManName();
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Waits in 10 ms steps until this Runnable holds the
                                        // provider lock, so the delete does not overlap other
                                        // holders of the same lock.
                                        while (!mDatabaseProvider.lock(this)) {
                                            Thread.sleep(10);
                                        }
                                        mMessageInfoDao.deleteDialogByLinkManId(msg.getLinkManId());
                                        mDatabaseProvider.unlock(this);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // refreshMessages only posts to the handler, so calling it
                                    // from this worker thread still rebuilds the list on the
                                    // handler's thread.
                                    refreshMessages();
                                }
                            }).start();
                        }
                    }
                });
            } else {
                items = new CharSequence[] {
                        "删除该消息", "取消"
                };
                title = "群发消息";
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        while (!mDatabaseProvider.lock(this)) {
                                            Thread.sleep(10);
                                        }
                                        mMessageInfoDao.deleteMessageByMsgId(msg.getMsgId());
                                        mDatabaseProvider.unlock(this);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the delete, and also when the wait was
                                    // interrupted.
                                    refreshMessages();
                                }
                            }).start();
                        }
                    }
                });
            }

            builder.setTitle(title);
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Account type 1 is the only one shown the group-send button and its divider; other
        // accounts keep the layout's default visibility.
        if (loginUser.getAccountType() == 1) {
            findViewById(R.id.interaction_btn_mass).setVisibility(View.VISIBLE);
            findViewById(R.id.public_top_bar_btn_line_left).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        // Reloads from the database every time the screen comes back to the front, which picks up
        // conversations changed on other screens.
        refreshMessages();
        super.onResume();
    }

    /**
     * True for the four message modes that getNavigteMessageView also draws: 4, 5, 6 and 11.
     */
    private boolean isNavigateMessage(MessageInfo message) {
        int type = message.getMsgMode();
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 11:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Click handler for the group-send button; any other view passed in is ignored.
     */
    public void addMass(View view) {
        if (view.getId() == R.id.interaction_btn_mass) {
            startActivity(new Intent(this, QTSendGroupMessageActivity.class));
        }
    }

    public void refreshMessages() {
        mHandler.sendEmptyMessage(REFRESH_MESSAGE);
    }

    public void moreMessage() {
        mHandler.sendEmptyMessage(MORE_MESSAGE);
    }

    @Override
    public void onResult(String result) {
        Message msg = mHandler.obtainMessage(REFRESH_COMPLETE);
        msg.obj = result;
        msg.sendToTarget();
    }

    /**
     * Parses a JSON summary and merges one row per item into the list, keyed by message mode.
     * Unparseable JSON or a result state other than 1 leaves the list untouched. An item whose
     * event type matches an existing row's mode replaces that row at the same index; any other
     * item goes to the top. For example, with a mode-4 row at index 2, an incoming mode-4 item
     * replaces index 2 and a mode-6 item is inserted at index 0.
     */
    private void handleNavMessage(String navMessageString) {
        NewNavigateMessageResponse response = null;
        try {
            Gson gson = new Gson();
            response = gson.fromJson(navMessageString, NewNavigateMessageResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (response == null || response.getResultState().intValue() != 1)
            return;
        int navMsgCount = 0;
        for (NewNavigateMessageResponse.NavigateMessageInfo nmi : response.getItems()) {
            navMsgCount += nmi.getCount();
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setContent(nmi.getContent());
            msgInfo.setDateTime(nmi.getDateTime());
            msgInfo.setUnreadCount(nmi.getCount());
            msgInfo.setMsgMode(nmi.getEventType());
            boolean isExist = false;
            int lenght = mMessageInfoList.size();
            for (int i = 0; i < lenght; i++) {
                if (mMessageInfoList.get(i).getMsgMode() == msgInfo.getMsgMode()) {
                    mMessageInfoList.remove(i);
                    mMessageInfoList.add(i, msgInfo);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mMessageInfoList.add(0, msgInfo);
            }
        }
        // Unlike the handler paths, this notifies the adapter directly, so it must run on the UI
        // thread.
        mMessageListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reads mMessageInfoList directly, so every change to that list must be followed by a notify
     * call on the UI thread.
     */
    private class MessageListAdapter extends BaseAdapter {

        /**
         * The view type of a row is its msgMode, and ListView requires view types below
         * getViewTypeCount, so only modes 0 and 1 fit these two types.
         */
        private static final int VIEW_TYPE_PERSONAL = 0;
        private static final int VIEW_TYPE_GROUP = 1;

        @Override
        public int getCount() {
            return mMessageInfoList.size();
        }

        @Override
        public MessageInfo getItem(int position) {
            return mMessageInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mMessageInfoList.get(position).getMsgMode();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo message;

            // A position past the end yields an empty placeholder view instead of throwing.
            try {
                message = mMessageInfoList.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return new View(QTHomeSchoolInteractive.this);
            }

            // A recycled view is reused as is, because ListView only hands back a convertView of
            // the same view type, so its layout already matches.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(QTHomeSchoolInteractive.this);
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_PERSONAL:
                        convertView = inflater.inflate(R.layout.qt_item_interaction_single, null);
                        break;
                    case VIEW_TYPE_GROUP:
                        convertView = inflater.inflate(R.layout.qt_item_interaction_group, null);
                        break;
                    default:
                        break;
                }
            }

            if (getItemViewType(position) == VIEW_TYPE_PERSONAL) {
                ImageLoader.getInstance().displayImage(message.getThumbAvatar(),
                            (ImageView) convertView.findViewById(R.id.iteraction_img),
                            mHeadOptions, null);
                    ((TextView) convertView.findViewById(R.id.iteraction_name)).setText(message
                        .getLinkManName());
                

                // Badge rules: 0 hides the badge, 1 to 20 show the number, and anything above 20
                // shows 20+, so 25 reads 20+.
                int count = message.getUnreadCount();
                if (count == 0) {
                    convertView.findViewById(R.id.iteraction_count).setVisibility(View.GONE);
                } else if (count > 20) {
                    convertView.findViewById(R.id.iteraction_count).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.iteraction_count)).setText("20+");
                } else {
                    convertView.findViewById(R.id.iteraction_count).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.iteraction_count))
                            .setText(count + "");
                }

                // Falls back to the image placeholder, then the audio placeholder, when there is
                // no text, and otherwise clears the text so a recycled row shows no leftover
                // preview.
                String content = message.getContent();
                if (content != null && !content.equals("")) {
                    ((TextView) convertView.findViewById(R.id.iteraction_content))
                            .setText(content);
                } else if (message.getImages() != null && message.getImages().size() > 0) {
                    ((TextView) convertView.findViewById(R.id.iteraction_content)).setText("[图片]");
                } else if (message.getAudios() != null && message.getAudios().size() > 0) {
                    ((TextView) convertView.findViewById(R.id.iteraction_content)).setText("[声音]");
                } else {
                    ((TextView) convertView.findViewById(R.id.iteraction_content)).setText(null);
                }
            } else {
                if (message.getImages() != null && message.getImages().size() > 0)
                    convertView.findViewById(R.id.iteraction_picture).setVisibility(View.VISIBLE);
                else
                    convertView.findViewById(R.id.iteraction_picture).setVisibility(View.GONE);
                if (message.getAudios() != null && message.getAudios().size() > 0)
                    convertView.findViewById(R.id.iteraction_audio).setVisibility(View.VISIBLE);
                else
                    convertView.findViewById(R.id.iteraction_audio).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.iteraction_content)).setText(message
                        .getContent());
                ((TextView) convertView.findViewById(R.id.iteracton_msg_count)).setText(message
                        .getMessageCount().getMsgUnReadCount()
                        + "/"
                        + message.getMessageCount().getMsgReadCount());
                ((TextView) convertView.findViewById(R.id.iteracton_sms_count)).setText(message
                        .getMessageCount().getSmsUnSuccessCount()
                        + "/" + message.getMessageCount().getSmsSuccessCount());
            }

            try {
                Calendar time = TimeUtility.formatFrom(message.getDateTime(), "yyyy-MM-dd HH:mm:ss");
                Calendar now = Calendar.getInstance();
                
                String timeStr;
                // Relative labels apply only within the same calendar month: a day difference of
                // 0, 1 or 2 gives today, yesterday or the day before, plus HH:mm. A message from
                // the 13th seen on the 15th gets the day-before label, while one from the 31st
                // seen on the 1st, or any future date, falls to the full date.
                if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && time.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    switch (now.get(Calendar.DAY_OF_MONTH) - time.get(Calendar.DAY_OF_MONTH)) {
                        case 0:
                            timeStr = "今天" + TimeUtility.format(time.getTime(), "HH:mm");
                            break;
                        case 1:
                            timeStr = "昨天" + TimeUtility.format(time.getTime(), "HH:mm");
                            break;
                        case 2:
                            timeStr = "前天" + TimeUtility.format(time.getTime(), "HH:mm");
                            break;    
                        default:
                            timeStr = TimeUtility.format(time.getTime(), "yyyy-MM-dd HH:mm");
                            break;
                    }
                } else {
                    timeStr = TimeUtility.format(time.getTime(), "yyyy-MM-dd HH:mm");
                }
                
                ((TextView) convertView.findViewById(R.id.iteraction_time)).setText(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Builds a new single-style row with a fixed icon and title for modes 4, 5, 6 and 11; any
         * other mode gets an empty View. The time comes from DateUtil rather than the relative
         * labels in getView, and the same 0, 1 to 20 and 20+ badge rules apply.
         */
        private View getNavigteMessageView(MessageInfo message) {
            View convertView = LayoutInflater.from(QTHomeSchoolInteractive.this).inflate(
                    R.layout.qt_item_interaction_single, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.iteraction_img);
            TextView tvName = (TextView) convertView.findViewById(R.id.iteraction_name);
            int type = message.getMsgMode();
            switch (type) {
                case 4:
                    img.setImageResource(R.drawable.navigation_school_notice_icon);
                    tvName.setText("学校公告");
                    break;
                case 5:
                    img.setImageResource(R.drawable.navigation_comment_icon);
                    tvName.setText("点评学生");
                    break;
                case 6:
                    img.setImageResource(R.drawable.navigation_homework_icon);
                    tvName.setText("作业");
                    break;
                case 11:
                    img.setImageResource(R.drawable.navigation_class_notice_icon);
                    tvName.setText("班级公告");
                    break;

                default:
                    return new View(QTHomeSchoolInteractive.this);
            }

            String timeStr = DateUtil.getDynamicFormateDate(message.getDateTime());
            ((TextView) convertView.findViewById(R.id.iteraction_time)).setText(timeStr);
            
            String content = message.getContent();
            if (content != null && !content.equals("")) {
                ((TextView) convertView.findViewById(R.id.iteraction_content)).setText(content);
            }

            int count = message.getUnreadCount();
            if (count == 0) {
                convertView.findViewById(R.id.iteraction_count).setVisibility(View.GONE);
            } else if (count > 20) {
                convertView.findViewById(R.id.iteraction_count).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.iteraction_count)).setText("20+");
            } else {
                convertView.findViewById(R.id.iteraction_count).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.iteraction_count)).setText(count + "");
            }

            return convertView;
        }
    }

    /**
     * Set in onCreate and read only by onKeyDown.
     */
    AudioManager audio;

    /**
     * The volume keys adjust the music stream, with the on-screen slider and a feedback sound, and
     * are consumed; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)

    {

        boolean isConsumed = true;

        switch (keyCode)

        {

            case KeyEvent.KEYCODE_VOLUME_UP:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,

                AudioManager.ADJUST_RAISE,

                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND); /* 调大声音 */

                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,

                AudioManager.ADJUST_LOWER,

                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND); /* 降低声音 */

                break;

            default:

                isConsumed = super.onKeyDown(keyCode, event);

                break;

        }

        return isConsumed;

    }
}
