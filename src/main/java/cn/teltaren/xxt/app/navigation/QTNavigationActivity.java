/*
 * Builds a grid of feature tiles for the logged-in user and sends each tap to the matching screen.
 * onCreate calls initView, which reads the cached login user, creates the backing list and
 * attaches the adapter. loadDate then fills that list with teacher or family tiles by account
 * type, and a teacher business check is started whose result appears as a toast. Each tile is a
 * NavigationItem holding a name, icon, background and one of the navigation_* codes. The adapter
 * draws the tiles and passes a tapped position to gotoTheAcitvity, which maps the code to an
 * activity, a main-screen tab switch or a browser intent.
 */
package cn.teltaren.xxt.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.dial.QTDialNumberActivity;
import cn.teltaren.xxt.app.growthclass.QTGrowthClassActivity;
import cn.teltaren.xxt.app.growthhelper.QTGrowthHelperActivity;
import cn.teltaren.xxt.app.hotactivities.QTHotActivitiesActivity;
import cn.teltaren.xxt.app.interactive.QTSendGroupMessageActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.microclass.QTMicroClassActivity;
import cn.teltaren.xxt.app.navigation.attendance.QTAttendanceActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTAlbumListActivity;
import cn.teltaren.xxt.app.navigation.classnotice.QTClassNoticeListActivity;
import cn.teltaren.xxt.app.navigation.ctd.QTCTDPhoneActivity;
import cn.teltaren.xxt.app.navigation.homework.QTHomeWorkListActivity;
import cn.teltaren.xxt.app.navigation.onlineservice.QTOnlineServiceListActivity;
import cn.teltaren.xxt.app.navigation.schedule.QTScheduleActivity;
import cn.teltaren.xxt.app.navigation.schoolnotice.QTSchoolNoticeListActivity;
import cn.teltaren.xxt.app.navigation.smshistory.QTSMSHistroyActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTStudentCommentListActivity;
import cn.teltaren.xxt.app.teachingvideo.QTTeachingVideoActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

public class QTNavigationActivity extends Activity implements View.OnClickListener {

    /**
     * View holder stored in each tile's tag, so a recycled tile reuses its three child views
     * without looking them up again.
     */
    public final class ListItemView {

        public LinearLayout back_layout;

        public TextView grid_Text;

        public ImageView grid_icon;

    }

    List<NavigationItem> navigation_list;

    NavigationListAdapter adapter;

    GridView showListView;


    /**
     * One grid tile. The setters take Integer and the getters return int through auto-unboxing, so
     * each setter must run before its getter or unboxing a null throws NullPointerException.
     */
    public class NavigationItem {

        /**
         * Holds a navigation_* code, not the tile's position in the grid.
         */
        int index;
       
        String navigationName;

        Integer navigationIcon;

        Integer backGroundId;

        public int getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

       

        public String getNavigationName() {
            return navigationName;
        }

        public void setNavigationName(String navigationName) {
            this.navigationName = navigationName;
        }

        public int getNavigationIcon() {
            return navigationIcon;
        }

        public void setNavigationIcon(Integer navigationIcon) {
            this.navigationIcon = navigationIcon;
        }

        public int getBackGroundId() {
            return backGroundId;
        }

        public void setBackGroundId(Integer backGroundId) {
            this.backGroundId = backGroundId;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_navigation);
        initView();
        loadDate();
        // The provider is created after the grid is filled and is used only for the business check
        // started on the next line.
        dp = new DatabaseProvider(this);
        // The check reports back through CheckStatusCallBack, which shows the returned string as a
        // toast.
        QTDialNumberService.checkTeacherBusiness(dp, new CheckStatusCallBack());
    }

    /**
     * Distinct codes 1 to 24 stored in NavigationItem.index and dispatched in gotoTheAcitvity. The
     * teacher list uses 11 of them and the family list 10; the other codes are reachable only if a
     * list adds them.
     */
    public static final int navigation_address = 1;

    public static final int navigation_message = 2;

    public static final int navigation_ctd = 3;

    public static final int navigation_msghistory = 4;

    public static final int navigation_school_notice = 5;

    public static final int navigation_comment = 6;

    public static final int navigation_homework = 7;

    public static final int navigation_attendance = 8;

    public static final int navigation_online = 9;

    public static final int navigation_homeschool = 10;

    public static final int navigation_mytrends = 11;

    public static final int navigation_class_notice = 12;

    public static final int navigation_schedule = 13;

    public static final int navigation_album = 14;

    public static final int navigation_survey = 15;

    public static final int navigation_fetion = 16;

    public static final int navigation_feiliao = 17;

    public static final int navigation_139email = 18;

    public static final int navigation_teaching_video = 19;

    public static final int navigation_growth_helper = 20;

    public static final int navigation_growth_class = 21;

    public static final int navigation_click_dial = 22;

    public static final int navigation_micro_class = 23;

    public static final int navigation_hot_activities = 24;

    /**
     * Obtained in initView and used by onKeyDown to change the music volume.
     */
    AudioManager audio;

    UserInfo user;
    
    private DatabaseProvider dp;

    private void initView() {
        // loadDate reads this user right away, so initView must run first and the cache must
        // return a user, or getAccountType throws.
        user = ApplicationCache.getLoginUser(this);
        navigation_list = new ArrayList<NavigationItem>();
        showListView = (GridView) findViewById(R.id.navigation_grid_view);
        adapter = new NavigationListAdapter(this, navigation_list);
		showListView.setAdapter(adapter);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    private void loadDate() {
        // Account type 1 gets the teacher tiles and 2 the family tiles; any other value leaves the
        // list empty and the grid blank.
        if (user.getAccountType() == 1) {
            setGridTeacherDate();
        } else if (user.getAccountType() == 2) {
            setGridFimalyDate();
        }
    }

    /**
     * Tile taps do not arrive here; each tile gets its own listener in
     * NavigationListAdapter.getView.
     */
    @Override
    public void onClick(View v) {

       
    }

    /**
     * 教师端数据操作
     */
    private void setGridTeacherDate() {

        

        // Four parallel arrays are read by the same index i, so each must hold at least
        // IndexList.length (11) entries or the loop throws ArrayIndexOutOfBoundsException. For
        // example, i = 5 builds the dial tile from the dial icon, background 20 and code
        // navigation_click_dial (22).
        Integer[] commonBack = { R.drawable.simple_navigation_back_8, R.drawable.simple_navigation_back_12, R.drawable.simple_navigation_back_13, R.drawable.simple_navigation_back_15, R.drawable.simple_navigation_back_3, R.drawable.simple_navigation_back_20,
                R.drawable.simple_navigation_back_17, R.drawable.simple_navigation_back_21, R.drawable.simple_navigation_back_7, R.drawable.simple_navigation_back_18, R.drawable.simple_navigation_back_24 };


		
		
        String[] homeschoolNationName = { "考勤查询", "班级公告","班级课表", "班级相册", "教学视频","点击拨号","成长课堂","名师微课堂","成长帮手","139邮箱","热门活动"};
        Integer[] homeschoolNavigationIcon = { R.drawable.simple_navigation_attendance_icon, R.drawable.simple_navigation_class_notice_icon,R.drawable.simple_navigation_schedule_icon ,R.drawable.simple_navigation_album_icon, R.drawable.simple_navigation_teaching_video_icon,
                R.drawable.simple_navigation_dial_icon, R.drawable.simple_navigation_growth_class_icon, R.drawable.simple_navigation_micro_class_icon, R.drawable.simple_navigation_growth_helper, R.drawable.simple_navigation_139email_icon, R.drawable.simple_navigation_hot_activities };
        int IndexList[] = { navigation_attendance, navigation_class_notice, navigation_schedule,navigation_album, navigation_teaching_video, navigation_click_dial, navigation_growth_class, navigation_micro_class, navigation_growth_helper, navigation_139email, navigation_hot_activities };
        
        
        // Appends to the list the adapter already holds, so the grid shows these tiles in array
        // order.
        for (int i = 0; i < IndexList.length; i++) {
            NavigationItem banner = new NavigationItem();
            banner.setNavigationName(homeschoolNationName[i]);
            banner.setNavigationIcon(homeschoolNavigationIcon[i]);
            banner.setBackGroundId(commonBack[i]);
            banner.setIndex(IndexList[i]);
            navigation_list.add(banner);
        }

    }

    /**
     *家长端数据操作 
     */
    private void setGridFimalyDate() {
    	
    	// The family arrays drop the dial entry and background 20, leaving 10 entries each. From i
    	// = 5 on, each tile shifts one slot left compared with the teacher list, so i = 5 here is
    	// the growth class tile.
    	Integer[] commonBack = { R.drawable.simple_navigation_back_8, R.drawable.simple_navigation_back_12, R.drawable.simple_navigation_back_13, R.drawable.simple_navigation_back_15, R.drawable.simple_navigation_back_3,
               R.drawable.simple_navigation_back_17, R.drawable.simple_navigation_back_21, R.drawable.simple_navigation_back_7, R.drawable.simple_navigation_back_18, R.drawable.simple_navigation_back_24 };


    	 
         String[] homeschoolNationName = { "考勤查询", "班级公告", "班级课表", "班级相册", "教学视频","成长课堂","名师微课堂","成长帮手","139邮箱","热门活动"};
         Integer[] homeschoolNavigationIcon = { R.drawable.simple_navigation_attendance_icon, R.drawable.simple_navigation_class_notice_icon,R.drawable.simple_navigation_schedule_icon ,R.drawable.simple_navigation_album_icon, R.drawable.simple_navigation_teaching_video_icon,R.drawable.simple_navigation_growth_class_icon,
        		 R.drawable.simple_navigation_micro_class_icon, R.drawable.simple_navigation_growth_helper, R.drawable.simple_navigation_139email_icon, R.drawable.simple_navigation_hot_activities };
         int IndexList[] = { navigation_attendance, navigation_class_notice, navigation_schedule,navigation_album, navigation_teaching_video, navigation_growth_class, navigation_micro_class, navigation_growth_helper, navigation_139email, navigation_hot_activities };
    	
          // Same fill loop as the teacher variant; the four arrays must again match IndexList in
          // length.
          for (int i = 0; i < IndexList.length; i++) {
            NavigationItem banner = new NavigationItem();
            banner.setNavigationName(homeschoolNationName[i]);
            banner.setNavigationIcon(homeschoolNavigationIcon[i]);
            banner.setBackGroundId(commonBack[i]);
            banner.setIndex(IndexList[i]);
            navigation_list.add(banner);
        }

    }

    /**
     * 跳转动作
     * @param index
     */
    public void gotoTheAcitvity(int index) {
        // The argument is a grid position; it is looked up in navigation_list to get the tile's
        // code, so it must be below the list size.
        Intent intent = new Intent();
        // The switch is on the stored code rather than the position, so reordering the arrays
        // changes the layout but not where a tile leads.
        switch (navigation_list.get(index).getIndex()) {

            case navigation_message:
                intent.setClass(QTNavigationActivity.this, QTSendGroupMessageActivity.class);
                startActivity(intent);
                break;
            case navigation_ctd:
                intent.setClass(QTNavigationActivity.this, QTCTDPhoneActivity.class);
                startActivity(intent);
                break;
            case navigation_msghistory:
                intent.setClass(QTNavigationActivity.this, QTSMSHistroyActivity.class);
                startActivity(intent);
                break;
            case navigation_school_notice:
                intent.setClass(QTNavigationActivity.this, QTSchoolNoticeListActivity.class);
                startActivity(intent);
                break;
            case navigation_comment:
                intent.setClass(QTNavigationActivity.this, QTStudentCommentListActivity.class);
                startActivity(intent);
                break;
            case navigation_homework:
                intent.setClass(QTNavigationActivity.this, QTHomeWorkListActivity.class);
                startActivity(intent);
                break;
            case navigation_attendance:
                intent.setClass(QTNavigationActivity.this, QTAttendanceActivity.class);
                startActivity(intent);
                break;
            case navigation_online:
                intent.setClass(QTNavigationActivity.this, QTOnlineServiceListActivity.class);
                startActivity(intent);
                break;
            // The two codes here start no activity; they call the static QTMainActivity.changeTab
            // with tab 1 and tab 3 respectively.
            case navigation_homeschool:
                QTMainActivity.changeTab(1);
                break;
            case navigation_address:
                QTMainActivity.changeTab(3);
                break;
            case navigation_class_notice:
                intent.setClass(QTNavigationActivity.this, QTClassNoticeListActivity.class);
                startActivity(intent);
                break;
            case navigation_album:
                intent.setClass(QTNavigationActivity.this, QTAlbumListActivity.class);
                startActivity(intent);
                break;
            case navigation_schedule:
                intent.setClass(QTNavigationActivity.this, QTScheduleActivity.class);
                startActivity(intent);
                break;
            // These three codes leave the app through an ACTION_VIEW intent with a web URI, so the
            // system picks the handling app instead of a named class.
            case navigation_fetion:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("http://feixin.10086.cn"));
                startActivity(intent1);
                break;
            case navigation_feiliao:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("http://feixin.10086.cn/feiliao"));
                startActivity(intent2);
                break;
            
            case navigation_139email:
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse("http://mail.10086.cn"));
                startActivity(intent3);
                break;
            case navigation_teaching_video:
                intent.setClass(QTNavigationActivity.this, QTTeachingVideoActivity.class);
                startActivity(intent);
                break;
            case navigation_growth_helper:
                intent.setClass(QTNavigationActivity.this, QTGrowthHelperActivity.class);
                startActivity(intent);
                break;
            case navigation_growth_class:
                intent.setClass(QTNavigationActivity.this, QTGrowthClassActivity.class);
                startActivity(intent);
                break;
            case navigation_click_dial:
                intent.setClass(QTNavigationActivity.this, QTDialNumberActivity.class);
                startActivity(intent);
                break;
            case navigation_micro_class:
                intent.setClass(QTNavigationActivity.this, QTMicroClassActivity.class);
                startActivity(intent);
                break;
            case navigation_hot_activities:
                intent.setClass(QTNavigationActivity.this,QTHotActivitiesActivity.class);
                startActivity(intent);
                break;
            // A code with no matching case does nothing when tapped.
            default:
                break;
        }

    }

    /**
     * Receives the business check result and shows it as a short toast through the application
     * context.
     */
    private final class CheckStatusCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback{

		@Override
		public void onResult(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}
    	
    }
    
    /**
     * 设置音量大小
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and always move the music stream by one step, showing the
        // volume UI and playing a feedback sound. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps a reference to the activity's navigation_list rather than its own list, so tiles
     * appended by loadDate are the ones it counts and draws.
     */
    public class NavigationListAdapter extends BaseAdapter {

        private Context context;

        private List<NavigationItem> item;

        public NavigationListAdapter(Context c, List<NavigationItem> b) {
            context = c;
            item = b;
        }

        @Override
        public int getCount() {
            // The tile count equals the list size: 11 for a teacher, 10 for a family account, 0
            // for any other type.
            return item.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Nothing in this activity calls getItem or getItemId; getView reads the list directly
            // by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListItemView listItemView;
            // A null convertView means a new tile: it is inflated and its holder is built and
            // tagged. Otherwise the holder is taken from the recycled view's tag.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(context).inflate(R.layout.qt_item_navigation_grid_simple, null);
                listItemView.back_layout = (LinearLayout) convertView.findViewById(R.id.navigation_grid_background);
                listItemView.grid_icon = (ImageView) convertView.findViewById(R.id.navigation_grid_icon);
                listItemView.grid_Text = (TextView) convertView.findViewById(R.id.navigation_grid_text);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // Background, icon and text are set on every bind, recycled tiles included, so a
            // reused view never keeps the previous tile's content.
            listItemView.back_layout.setBackgroundResource(item.get(position).getBackGroundId());
            listItemView.grid_icon.setImageResource(item.get(position).getNavigationIcon());
            listItemView.grid_Text.setText(item.get(position).getNavigationName());
            // A new listener replaces the old one on each bind and captures the current position,
            // so a recycled tile opens the item it now shows.
            listItemView.back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTheAcitvity(position);
                }
            });
            return convertView;
        }
    }

}
