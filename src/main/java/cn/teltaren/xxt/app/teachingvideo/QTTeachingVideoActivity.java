/*
 * Shows a pull-to-refresh list of teaching videos for one grade, one row per subject, with an
 * extra research row first when the account type is 1. onCreate builds the views, asks
 * QTTeachingVideoService for the grade list, and 250 ms later starts the first refresh; each pull,
 * in either direction, asks the service to update videos for the current gradeBank. Results return
 * on mHandler: message 1 carries the home response that sets the grade label, gradeBank and
 * adapter data, and message 2 carries the grade list that builds the PopMenu. Choosing a grade
 * clears the adapter and refreshes again. Tapping a thumbnail opens the detail screen and tapping
 * "more" opens the list screen.
 */
package cn.teltaren.xxt.app.teachingvideo;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.GradeItem;
import cn.teltaren.xxt.db.bean.SubItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater.DatabaseUpadterCallback;
import cn.teltaren.xxt.net.response.TeachingVideoGradeResponse;
import cn.teltaren.xxt.net.response.TeachingVideoHomeResponse;
import cn.teltaren.xxt.net.service.teachingvideo.QTTeachingVideoService;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.teltaren.xxt.widget.PopMenu;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class QTTeachingVideoActivity extends Activity implements
        OnClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Fed only through setData, from handler message 1 or with null when the grade changes; its
     * empty flag is set directly by this activity.
     */
    private TeachingVideoPageAdapter adapter;
    private TextView gradeText;
    /**
     * One provider is passed to every service call, and its context is also used to read the
     * logged-in user.
     */
    private DatabaseProvider mDatabaseProvider;
    /**
     * Stays null until handler message 2 arrives, so taps on the grade label before then do
     * nothing.
     */
    private PopMenu popMenu;
    private View line;
    /**
     * Read on every getCount, getView and "more" click: account type 1 is the first half of the
     * condition that adds the research row.
     */
    private UserInfo user;

    private View backBtnView;

    /**
     * Inflated once and installed as the list's empty view only when ListViewCallBack reports a
     * message.
     */
    private View emptyView;

    /**
     * Labels for the CheckGradeBox dialog; the index picked there is also used on gradeItems, so
     * both must be in the same order.
     */
    private String[] grades;

    /**
     * Filled by handler message 2 and given to the PopMenu as its item list.
     */
    private List<GradeItem> gradeItems;

    /**
     * Starts at -1 until a home response or a grade choice sets it; it is sent with every update
     * request and passed on to the list screen.
     */
    private int gradeBank = -1;

    /**
     * Shared by every image load in the adapter, caching thumbnails in memory and on disc.
     */
    private DisplayImageOptions mHeadOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_teaching_video_home_page);

        initView();
        loadData();

        // The first video request goes out from this delayed task: demo is called, the empty flag
        // is cleared so the list is not reported empty, and setRefreshing(false) starts a manual
        // refresh without scrolling, which runs the refresh listener.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.demo();
                adapter.empty = false;
                mPullToRefreshListView.setRefreshing(false);
            }
        }, 250);

    }

    private void initView() {
        // This inflater is used only for the blank page; list rows use the adapter's own inflater.
        LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emptyView = flater.inflate(R.layout.qt_blank_page, null);
        mDatabaseProvider = new DatabaseProvider(this);
        // The user must be read before the adapter is attached below, because getCount and getView
        // dereference it on every call.
        user = ApplicationCache.getLoginUser(mDatabaseProvider.getContext());
        mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().build();
        line = (View) findViewById(R.id.line);
        backBtnView = (View) findViewById(R.id.teaching_video_btn_back);
        backBtnView.setOnClickListener(this);

        gradeText = (TextView) findViewById(R.id.teaching_video_grade);
        gradeText.setOnClickListener(this);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.teaching_video_home_list);

        // The adapter starts with no data, so getCount returns 0 until handler message 1 arrives.
        adapter = new TeachingVideoPageAdapter(this);
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        QTTeachingVideoService
                                .UpdateTeachingVideo(mDatabaseProvider,
                                        new ListViewCallBack(), mHandler,
                                        gradeBank);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        QTTeachingVideoService
                                .UpdateTeachingVideo(mDatabaseProvider,
                                        new ListViewCallBack(), mHandler,
                                        gradeBank);
                    }
                });

    }

    private void loadData() {
        // The grade list itself is delivered on mHandler as message 2; this callback only shows
        // its message as a toast.
        QTTeachingVideoService.updateGrade(mDatabaseProvider,
                new DatabaseUpadterCallback() {

                    @Override
                    public void onResult(String message) {
                        Toast.makeText(QTTeachingVideoActivity.this, message,
                                Toast.LENGTH_SHORT).show();

                    }
                }, mHandler);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id for the back button and the grade label, the two views given
        // this listener in initView.
        switch (v.getId()) {
        case R.id.teaching_video_btn_back:
            finish();
            break;
        case R.id.teaching_video_grade: // 弹菜单
            System.out.println("popMenu");
            // The null check covers the time before handler message 2 has built the menu.
            if (popMenu != null)
                popMenu.showAsDropDown(gradeText);
            break;
        }

    }

    /**
     * Shows a dialog of grade names only when grades is non-empty. A choice underlines the chosen
     * name in the label, takes gradeBank from the item at the same index in gradeItems, clears the
     * list and starts a refresh, so the next request uses the new grade.
     */
    private void CheckGradeBox() {
        if (this.grades != null && grades.length > 0) {
            Builder builder = new Builder(QTTeachingVideoActivity.this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle("请选择班级");
            builder.setItems(this.grades, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Spanned g = Html.fromHtml("<u>"
                            + QTTeachingVideoActivity.this.grades[which]
                            + "</u>");
                    gradeText.setText(g);
                    gradeBank = gradeItems.get(which).getGradeBank();

                    // Clearing the data first empties the list while the refresh for the new grade
                    // is pending.
                    adapter.setData(null);
                    mPullToRefreshListView.demo();
                    mPullToRefreshListView.setRefreshing(false);
                }
            });

            builder.show();
        }

    }

    /**
     * Created during field initialisation with the looper of the thread that builds the activity,
     * so handleMessage runs on the UI thread and can touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the home response for one grade.
            if (msg.what == 1) {
                TeachingVideoHomeResponse data = (TeachingVideoHomeResponse) msg.obj;
                // gradeBank and the label are overwritten from the response, so the grade the
                // server answered for is what the screen shows and what the next pull requests.
                gradeBank = data.getGrade().getGradeBank();
                gradeText.setText(data.getGrade().getGradeName());
                gradeText.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);

                // The empty flag is cleared before setData, whose notifyDataSetChanged would
                // otherwise let the list still treat the adapter as empty.
                adapter.empty = false;
                adapter.setData(data);
                // Ends the pull-to-refresh spinner started by the pull or by setRefreshing.
                mPullToRefreshListView.onRefreshComplete();
            }

            // Message 2 carries the grade list; each such message builds a new PopMenu, replacing
            // any earlier one.
            if (msg.what == 2) {

                TeachingVideoGradeResponse data = (TeachingVideoGradeResponse) msg.obj;
                gradeItems = data.getItems();

                popMenu = new PopMenu(QTTeachingVideoActivity.this);

                popMenu.setItemList(gradeItems);

                popMenu.setOnItemClickListener(new ItemClickListener());
            }
        }

    };

    /**
     * Handles a grade picked in the PopMenu: the menu is closed and gradeBank taken from the
     * picked item. The label is not changed here; it is updated when the following message 1
     * arrives with the grade name.
     */
    private final class ItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            popMenu.dismiss();
            gradeBank = popMenu.getItemList().get(position).getGradeBank();

            // Same clear-then-refresh order as in CheckGradeBox, so the old grade's rows vanish
            // before the new request goes out.
            adapter.setData(null);
            mPullToRefreshListView.demo();
            mPullToRefreshListView.setRefreshing(false);
        }

    }

    /**
     * Binds the home response to rows: with the research row present, position 0 is the research
     * videos and position n is subject n-1; otherwise position n is subject n. Thumbnail taps in
     * any row come back to this adapter's onClick.
     */
    private final class TeachingVideoPageAdapter extends BaseAdapter implements
            OnClickListener {
        /**
         * Set by the activity rather than derived from the data; isEmpty returns it, and the list
         * view shows its empty view according to isEmpty.
         */
        private boolean empty;

        @Override
        public boolean isEmpty() {
            return empty;
        }

        private LayoutInflater inflater;
        private TeachingVideoHomeResponse data;

        public TeachingVideoPageAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * With no data there are no rows. For account type 1, a non-null research video list
         * reserves one extra row at position 0, so 3 subjects give 4 rows.
         */
        @Override
        public int getCount() {
            return data == null ? 0
                    : user.getAccountType() == 1
                            && data.getTeaItem().getVideoItems() != null ? data
                            .getSubItems().size() + 1 : data.getSubItems()
                            .size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, since rows are addressed by index into the
            // response.
            return data != null ? position : null;
        }

        @Override
        public long getItemId(int position) {
            return (data != null ? position : null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Views are looked up once per new row and kept in a ViewHolder tag. Each row layout
            // holds both sections: four slots for research videos and two for a subject's videos.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.qt_item_teaching_video,
                        null);
                viewHolder = new ViewHolder();

                viewHolder.teachingResearchView = convertView
                        .findViewById(R.id.teaching_research_video);
                viewHolder.commonItemView = convertView
                        .findViewById(R.id.common_item);
                viewHolder.teachingVideoMore = (TextView) convertView
                        .findViewById(R.id.teaching_video_more);

                viewHolder.subjectIconView = (ImageView) convertView
                        .findViewById(R.id.teaching_video_subject);
                viewHolder.subjectTextView = (TextView) convertView
                        .findViewById(R.id.teaching_video_subject_txt);
                viewHolder.videoIconView = new ImageView[4];
                viewHolder.videoIconView[0] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_one);
                viewHolder.videoIconView[1] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_two);
                viewHolder.videoIconView[2] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_three);
                viewHolder.videoIconView[3] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_four);
                viewHolder.videoIconCommonView = new ImageView[2];
                viewHolder.videoIconCommonView[0] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_common_one);
                viewHolder.videoIconCommonView[1] = (ImageView) convertView
                        .findViewById(R.id.teaching_video_common_two);

                viewHolder.videoTitleView = new TextView[4];
                viewHolder.videoTitleView[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_one);
                viewHolder.videoTitleView[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_two);
                viewHolder.videoTitleView[2] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_three);
                viewHolder.videoTitleView[3] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_four);
                viewHolder.videoTitleCommonView = new TextView[2];
                viewHolder.videoTitleCommonView[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_common_one);
                viewHolder.videoTitleCommonView[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_title_common_two);

                viewHolder.readCountView = new TextView[4];
                viewHolder.readCountView[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_one);
                viewHolder.readCountView[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_two);
                viewHolder.readCountView[2] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_three);
                viewHolder.readCountView[3] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_four);
                viewHolder.readCountCommonView = new TextView[2];
                viewHolder.readCountCommonView[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_common_one);
                viewHolder.readCountCommonView[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_num_common_two);

                viewHolder.videoTimeText = new TextView[4];
                viewHolder.videoTimeText[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_one);
                viewHolder.videoTimeText[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_two);
                viewHolder.videoTimeText[2] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_three);
                viewHolder.videoTimeText[3] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_four);
                viewHolder.videoTimeCommonText = new TextView[2];
                viewHolder.videoTimeCommonText[0] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_common_one);
                viewHolder.videoTimeCommonText[1] = (TextView) convertView
                        .findViewById(R.id.teaching_video_time_common_two);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The "more" listener is replaced on every bind so a recycled view gets the current
            // position and data; it receives the position before any offset is applied below, and
            // it applies the offset itself.
            viewHolder.teachingVideoMore
                    .setOnClickListener(new TeachingVideoMoreClickListener(
                            position, data));
            // 教研
            if (user.getAccountType() == 1
                    && data.getTeaItem().getVideoItems() != null
                    && position == 0) {
                viewHolder.teachingResearchView.setVisibility(View.VISIBLE);
                viewHolder.commonItemView.setVisibility(View.GONE);
                System.out.println("教研 : " + position);
                ImageLoader.getInstance().displayImage(
                        data.getTeaItem().getSubjectPic(),
                        viewHolder.subjectIconView, mHeadOptions);

                viewHolder.subjectTextView.setText("教研");

                // Fills one slot per research video: thumbnail, title, play count and date. Each
                // thumbnail is tagged with its videoId for onClick.
                for (int i = 0; i < data.getTeaItem().getVideoItems().size(); i++) {

                    viewHolder.videoIconView[i].setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            data.getTeaItem().getVideoItems().get(i)
                                    .getPicPath(), viewHolder.videoIconView[i],
                            mHeadOptions);
                    viewHolder.videoIconView[i].setTag(data.getTeaItem()
                            .getVideoItems().get(i).getVideoId());
                    viewHolder.videoIconView[i].setOnClickListener(this);

                    viewHolder.videoTitleView[i].setVisibility(View.VISIBLE);
                    viewHolder.videoTitleView[i].setText(data.getTeaItem()
                            .getVideoItems().get(i).getTitle());
                    viewHolder.readCountView[i].setVisibility(View.VISIBLE);
                    viewHolder.readCountView[i].setText("播放"
                            + data.getTeaItem().getVideoItems().get(i)
                                    .getReadCount() + "次");

                    viewHolder.videoTimeText[i].setVisibility(View.VISIBLE);
                    // The create time is parsed and formatted back with the same pattern. On
                    // ParseException the field is set to an empty string, so a recycled view does
                    // not keep an old date.
                    try {
                        viewHolder.videoTimeText[i].setText(TimeUtil
                                .format(TimeUtil.formatFrom(
                                        data.getTeaItem().getVideoItems()
                                                .get(i).getCreateTime(),
                                        "yyyy-MM-dd"), "yyyy-MM-dd"));
                    } catch (ParseException e) {
                        viewHolder.videoTimeText[i].setText("");
                        e.printStackTrace();
                    }

                }

                // 其他视频
            } else {
                // Removes the research-row offset; for example, with the research row present,
                // list position 3 shows subject index 2.
                if (user.getAccountType() == 1
                        && data.getTeaItem().getVideoItems() != null)
                    position = position - 1;
                System.out.println("视频 : " + position);
                SubItem subItem = data.getSubItems().get(position);
                ImageLoader.getInstance().displayImage(
                        subItem.getSubjectPic(), viewHolder.subjectIconView,
                        mHeadOptions);

                viewHolder.subjectTextView.setText(subItem.getSubjectName());

                // Fills the two common slots, one per video of this subject, in list order.
                for (int i = 0; i < subItem.getVideoItems().size(); i++) {

                    viewHolder.videoIconCommonView[i]
                            .setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            subItem.getVideoItems().get(i).getPicPath(),
                            viewHolder.videoIconCommonView[i], mHeadOptions);
                    viewHolder.videoIconCommonView[i].setTag(subItem
                            .getVideoItems().get(i).getVideoId());
                    viewHolder.videoIconCommonView[i].setOnClickListener(this);

                    viewHolder.videoTitleCommonView[i]
                            .setVisibility(View.VISIBLE);
                    viewHolder.videoTitleCommonView[i].setText(subItem
                            .getVideoItems().get(i).getTitle());
                    viewHolder.readCountCommonView[i]
                            .setVisibility(View.VISIBLE);
                    viewHolder.readCountCommonView[i].setText("播放"
                            + subItem.getVideoItems().get(i).getReadCount()
                            + "次");

                    viewHolder.videoTimeCommonText[i]
                            .setVisibility(View.VISIBLE);
                    try {
                        viewHolder.videoTimeCommonText[i].setText(TimeUtil
                                .format(TimeUtil.formatFrom(subItem
                                        .getVideoItems().get(i).getCreateTime(),
                                        "yyyy-MM-dd"), "yyyy-MM-dd"));
                    } catch (ParseException e) {
                        viewHolder.videoTimeCommonText[i].setText("");
                        e.printStackTrace();
                    }
                }
                // Hides the slots this subject has no video for; a recycled row may still show them.
                for (int i = subItem.getVideoItems().size(); i < 2; i++) {
                    viewHolder.videoIconCommonView[i].setVisibility(View.INVISIBLE);
                    viewHolder.videoTitleCommonView[i].setVisibility(View.INVISIBLE);
                    viewHolder.readCountCommonView[i].setVisibility(View.INVISIBLE);
                    viewHolder.videoTimeCommonText[i].setVisibility(View.INVISIBLE);
                }

                // The two sections are switched per row because a recycled view may have shown the
                // other kind last time.
                viewHolder.teachingResearchView.setVisibility(View.GONE);
                viewHolder.commonItemView.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        /**
         * Passing null makes getCount return 0, which empties the list.
         */
        public void setData(TeachingVideoHomeResponse data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        /**
         * Opens the detail screen for a tapped thumbnail; the tag is the Integer videoId set in
         * getView.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("videoId", (Integer) v.getTag());
            intent.setClass(QTTeachingVideoActivity.this,
                    QTTeachingVideoDetailActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Receives the result message of a video update request. It shows the message, marks the
     * adapter empty so the blank page becomes the list's empty view, and ends the spinner.
     */
    private final class ListViewCallBack implements
            AsyncDatabaseUpdater.DatabaseUpadterCallback {

        @Override
        public void onResult(String message) {
            Toast.makeText(QTTeachingVideoActivity.this, message,
                    Toast.LENGTH_SHORT).show();
            adapter.empty = true;
            mPullToRefreshListView.setEmptyView(emptyView);
            mPullToRefreshListView.onRefreshComplete();

        }

    }

    /**
     * Captures the position and data from bind time, so a tap uses the response that was shown
     * when the row was drawn.
     */
    private final class TeachingVideoMoreClickListener implements
            OnClickListener {
        private int position;
        private TeachingVideoHomeResponse data;

        public TeachingVideoMoreClickListener(int position,
                TeachingVideoHomeResponse data) {
            super();
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            System.out.println("更多position : " + position);
            // The research row opens the list screen as source 2 with the id of the first research
            // video.
            if (user.getAccountType() == 1
                    && data.getTeaItem().getVideoItems() != null
                    && position == 0) {

                intent.putExtra("source", 2);
                intent.putExtra("title", "教研视频");
                intent.putExtra("videoId", data.getTeaItem().getVideoItems()
                        .get(position).getVideoId());

            } else {

                // Undoes the research-row offset when the account type is 1 and the research list
                // is non-null, the same condition getCount uses to add that row.
                int index = position;
                // Either way the list screen is opened with the current gradeBank and the
                // subject's id, titled by the grade label followed by the subject name.
                if (user.getAccountType() == 1
                        && data.getTeaItem().getVideoItems() != null)
                    index = position - 1;

                // gradeBank is read when the tap happens, not when the row was bound, so it is the
                // grade of the latest request.
                intent.putExtra("gradeBank", gradeBank);
                intent.putExtra("subjectId", data.getSubItems().get(index)
                        .getSubjectId());
                intent.putExtra("title", gradeText.getText()
                        + data.getSubItems().get(index).getSubjectName());

            }

            intent.setClass(QTTeachingVideoActivity.this,
                    QTTeachingVideoListActivity.class);

            startActivity(intent);

        }

    }

    /**
     * Caches one row's views. Array slots match video indexes within a section: four for the
     * research section and two for a subject's section.
     */
    private final class ViewHolder {
        private ImageView subjectIconView;
        private TextView subjectTextView;
        private ImageView[] videoIconView;
        private TextView[] videoTitleView;
        private TextView[] readCountView;
        private TextView[] videoTimeText;
        private View teachingResearchView;
        private TextView teachingVideoMore;

        private View commonItemView;
        private ImageView[] videoIconCommonView;
        private TextView[] videoTitleCommonView;
        private TextView[] readCountCommonView;
        private TextView[] videoTimeCommonText;
    }
}
