package cn.teltaren.xxt.app.main;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.teltaren.xxt.app.address.QTAddressActivity;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.interactive.QTHomeSchoolInteractive;
import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.setting.QTSettingActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.system.XXTApplication;
import cn.ixmera.xxt.fujian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: QTMainActivity
 * @Description: 主界面类
 */
public class QTMainActivity extends TabActivity {
    /**
     * The four tab lists run in parallel: index i in each list describes the same tab. They are
     * static so that changeTab and onTabChanged can reach them without an instance.
     */
    private static List<Class<?>> mActivitys;
    private static List<Integer> mTabImgResId;
    private static List<Integer> mTabImgResId_s;
    private List<Integer> mTabTxtResId;
    public static TabHost tabHost;
    private String mCurrentTab;
    private final String BUNDLE_LOGIN_USER_INFO = "LoginUserInfo";
    private static TextView mTxtTabspecs[];
    private static ImageView mImgTabspecs[];
    private static View mTabspecs[];
    private boolean hasCheckVersion = false;
    /**
     * 更新消息总数
     */
    public static final int REFRESH_MESSAGE_COUNT = 1;
    /**
     * 更新微薄消息总数
     */
    public static final int REFRESH_WEIBO_COUNT = 4;

    /**
     * Replaced on every onCreate, so static callers always reach the handler of the latest
     * instance.
     */
    public static MyHandler handler;
    public static String LOGIN_TIME = "loginTime";
    private SharedPreferences mSharedPrefrences;
    private  long loginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_main);
        mSharedPrefrences = getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, MODE_PRIVATE);
        tabHost = getTabHost();
        handler = new MyHandler(this);

        UserInfo loginUserInfo = ApplicationCache.getLoginUser(this);
        if (loginUserInfo == null) {
            // Only reached when the cache has no login user. The value is read back under the key
            // that onSaveInstanceState writes.
            ApplicationCache.setLoginUser(this, (UserInfo)
                    savedInstanceState.get(BUNDLE_LOGIN_USER_INFO));
        }
        inti();
        ((XXTApplication) getApplication()).addActivity(this);

        //更新消息条数
        DatabaseProvider dp = new DatabaseProvider(this);
        // The message is queued rather than handled inline, so the badge update runs after
        // onCreate returns, once the tab views from inti exist.
        Message msg = handler.obtainMessage(REFRESH_MESSAGE_COUNT);
        msg.obj = new MessageInfoDao(dp).findUnreadCount();
        msg.sendToTarget();
        dp.closeDatabase();
    }

    /**
     * Builds the five tabs in display order. Every block must add exactly one entry to each of the
     * four lists, or the indexes stop lining up.
     */
    private void inti() {
        mActivitys = new ArrayList<Class<?>>();
        mTabTxtResId = new ArrayList<Integer>();
        mTabImgResId = new ArrayList<Integer>();
        mTabImgResId_s = new ArrayList<Integer>();

        mActivitys.add(QTHomeSchoolInteractive.class);
        mTabTxtResId.add((R.string.tab_interaction));
        mTabImgResId.add(R.drawable.tab_interaction);
        mTabImgResId_s.add(R.drawable.tab_interaction_s);

        mActivitys.add(QTHomeSchoolCircleActivity.class);
        mTabTxtResId.add(R.string.tab_home_school);
        mTabImgResId.add(R.drawable.tab_home_school);
        mTabImgResId_s.add(R.drawable.tab_home_school_s);

        mActivitys.add(QTNavigationActivity.class);
        mTabTxtResId.add(R.string.tab_navigation);
        mTabImgResId.add(R.drawable.tab_navigation);
        mTabImgResId_s.add(R.drawable.tab_navigation_s);

        mActivitys.add(QTAddressActivity.class);
        mTabTxtResId.add(R.string.tab_phonebook);
        mTabImgResId.add(R.drawable.tab_phonebook);
        mTabImgResId_s.add(R.drawable.tab_phonebook_s);

        // Order inside a block does not matter. Only the count per list does, so the settings
        // activity still lands at index 4.
        mTabTxtResId.add(R.string.tab_setting);
        mTabImgResId.add(R.drawable.tab_setting);
        mTabImgResId_s.add(R.drawable.tab_setting_s);
        mActivitys.add(QTSettingActivity.class);

        intiTabHost();

    }

    private void intiTabHost() {
        TabHost tabHost = getTabHost();
        // Cleared first so that building the tabs again does not add duplicates.
        tabHost.clearAllTabs();
        mTabspecs = new View[mActivitys.size()];
        mTxtTabspecs = new TextView[mTabTxtResId.size()];
        mImgTabspecs = new ImageView[mTabImgResId.size()];
        LayoutInflater inflater = LayoutInflater.from(this);

        // The loop runs over the text list, but the arrays are sized from the other lists. All
        // four lists must have the same length.
        for (int i = 0; i < mTabTxtResId.size(); i++) {
            mTabspecs[i] = inflater.inflate(R.layout.qt_item_tabspec, null);
            mTxtTabspecs[i] = (TextView) mTabspecs[i]
                    .findViewById(R.id.tabspec_txt);
            mImgTabspecs[i] = (ImageView) mTabspecs[i]
                    .findViewById(R.id.tabspec_img);

            mTxtTabspecs[i].setText(mTabTxtResId.get(i));
            mImgTabspecs[i].setImageResource(mTabImgResId.get(i));

            // The tab tag is the activity's full class name. Both onTabChanged methods match tags
            // against these names.
            tabHost.addTab(tabHost
                    .newTabSpec(mActivitys.get(i).getName())
                    .setIndicator(mTabspecs[i])
                    .setContent(new Intent(QTMainActivity.this, mActivitys.get(i))));
        }
        // Tab 2 (QTNavigationActivity) is the starting tab. Its highlight is set by hand because
        // the change listener is only attached below, after this selection.
        mCurrentTab = mActivitys.get(2).getName();
        tabHost.setCurrentTabByTag(mCurrentTab);
        mTxtTabspecs[2].setTextColor(getResources().getColor(R.color.green_txt_tab));
        mImgTabspecs[2].setImageResource(mTabImgResId_s.get(2));
        mTabspecs[2].setBackgroundResource(R.drawable.public_tab_cursor);

        // The selected tab gets green text, the "_s" icon and the cursor background. Every other
        // tab gets white text, the normal icon and no background.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < mActivitys.size(); i++) {
                    if (tabId.endsWith(mActivitys.get(i).getName())) {
                        mTxtTabspecs[i].setTextColor(getResources().getColor(R.color.green_txt_tab));
                        mImgTabspecs[i].setImageResource(mTabImgResId_s.get(i));
                        mTabspecs[i].setBackgroundResource(R.drawable.public_tab_cursor);
                    } else {
                        mTxtTabspecs[i].setTextColor(0xffffffff);
                        mImgTabspecs[i].setImageResource(mTabImgResId.get(i));
                        mTabspecs[i].setBackgroundResource(0);
                    }
                }
            }
        });

    }

    /**
     * Uses the TabHost saved by the most recent onCreate.
     */
    public static void changeTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * Same highlighting as the listener, for callers outside this activity. The context is used
     * only to read resources.
     */
    public static void onTabChanged(String tabId, Context cxt) {
        for (int i = 0; i < mActivitys.size(); i++) {
            if (tabId.endsWith(mActivitys.get(i).getName())) {
                mTxtTabspecs[i].setTextColor(cxt.getResources().getColor(R.color.green_txt_tab));
                mImgTabspecs[i].setImageResource(mTabImgResId_s.get(i));
                mTabspecs[i].setBackgroundResource(R.drawable.public_tab_cursor);
            } else {
                mTxtTabspecs[i].setTextColor(0xffffffff);
                mImgTabspecs[i].setImageResource(mTabImgResId.get(i));
                mTabspecs[i].setBackgroundResource(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the login user when the cache is empty after recreation.
        outState.putSerializable(BUNDLE_LOGIN_USER_INFO, ApplicationCache.getLoginUser(this));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        startService(new Intent(this, QTNewMessageUpdaterService.class));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(4097);//取消登录后台弹出提醒通知
        // The return-home flag is consumed once: jump to the first tab, then clear the flag.
        if (QTNewMessageUpdaterService.IsReturnHome()) {
            getTabHost().setCurrentTab(0);
            QTNewMessageUpdaterService.SetReturnHome(false);
        }

        UserInfo loginUser = ApplicationCache.getLoginUser(this);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

        // 判断是否是第一次登录,如果是第一次,显示新功能向导
        String firstLoginLable = 2 + "_" + 0 + "_0" + loginUser.getUserId() + loginUser.getAccountType();
        boolean isFirstLogin = preference.getBoolean(firstLoginLable, true);
        // First login starts the contact download, records the login time, clears the flag and
        // opens the guide. The version check is skipped on this pass and runs on a later resume.
        if (isFirstLogin) {
            QTAddressService.isLoadingAddress = true;
            QTAddressService.getContactZipUrl(this, new DatabaseProvider(
                    this), new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

                @Override
                public void onResult(String result) {
                    // Clears the loading flag, then broadcasts "cn.teltaren.address.update" so
                    // listeners can reload contacts.
                    QTAddressService.isLoadingAddress = false;
                    Intent broadcast = new Intent("cn.teltaren.address.update");
                    sendBroadcast(broadcast);
                }
            });
            // The weekly reload below measures from this stored time.
            loginTime = System.currentTimeMillis();
            mSharedPrefrences.edit().putLong(LOGIN_TIME, loginTime).commit();

            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(firstLoginLable, false);
            editor.commit();

            Intent introductionIntent = new Intent(this, QTIntroductionActivity.class);
            startActivity(introductionIntent);
        } else if (!hasCheckVersion) {
            ((XXTApplication) getApplication()).checkVersion(this);
            hasCheckVersion = true;
        }

        // 距记录的登录时间超过一周时重新加载通讯录
        if (System.currentTimeMillis() - mSharedPrefrences.getLong(LOGIN_TIME, 0) > 7 * 24 * 60 * 60 * 1000 && !QTAddressService.isLoadingAddress) {
            QTAddressService.isLoadingAddress = true;
            QTAddressService.getContactZipUrl(this, new DatabaseProvider(
                    this), new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

                @Override
                public void onResult(String result) {
                    QTAddressService.isLoadingAddress = false;
                    Intent broadcast = new Intent("cn.teltaren.address.update");
                    sendBroadcast(broadcast);
                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.qt_push_right_in, R.anim.qt_push_right_out);
    }

    /**
     * The first back key-down opens the home screen instead of finishing, so the activity stays
     * alive. Repeats and key-ups go to super, which never saw the down event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rsult = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getRepeatCount() == 0) {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                } else {
                    rsult = super.dispatchKeyEvent(event);
                }
                break;
            default:
                rsult = super.dispatchKeyEvent(event);
                break;
        }

        return rsult;
    }

    /**
     * @ClassName: MyHandler
     * @Description: 更新消息数量handler
     */
    public class MyHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a destroyed activity alive. Messages arriving
         * after it is collected are dropped.
         */
        private WeakReference<QTMainActivity> mActivity;

        public MyHandler(QTMainActivity activity) {
            mActivity = new WeakReference<QTMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QTMainActivity act = mActivity.get();
            if (null != act) {
                switch (msg.what) {
                    case REFRESH_MESSAGE_COUNT:
                        // obj must be an Integer. Counts above 20 show "20+", and zero or less
                        // hides the badge on tab 0.
                        int count = (Integer) msg.obj;
                        if (count > 0) {
                            TextView text = (TextView) mTabspecs[0].findViewById(R.id.tabspec_count);
                            if (count > 20) {
                                text.setText("20+");
                            } else {
                                text.setText(String.valueOf(count));
                            }
                            text.setVisibility(View.VISIBLE);
                        } else {
                            mTabspecs[0].findViewById(R.id.tabspec_count).setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
