/*
 * Shows one student's past comments as a pull-to-refresh list. onCreate reads the student id,
 * name, avatar URL and type from the intent, then builds the header and list in initView. After
 * that it calls autoRefreshData on the list. The registered refresh listener calls loadData, which
 * asks QTStudentcommentService for the first 40 entries. Its callback replaces mList, refreshes
 * the adapter and adds a no-data footer when the result is empty. The adapter reads mList directly
 * and maps each item's rank string to one of five level icons.
 */
package cn.teltaren.xxt.app.navigation.studentcomment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.StuCommentHistoryItem;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService;
import cn.teltaren.xxt.utils.NumberUtil;
import cn.teltaren.xxt.widget.PullRefreshListView;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生点评
 * 点评历史
 */
public class QTCommentHistoryActivity extends Activity implements View.OnClickListener {


	/**
	 * Falls back to -1 when the intent has no PARAMS_STUDENTID.
	 */
	private long studentId;
	private String studentName;
	private String studentPic;
	/**
	 * Passed unchanged to the history request together with studentId.
	 */
	private String type;
	private View footerView;
	private TextView noDataHintView;

	private PullRefreshListView stu_comments_dianping_history_list;
	private StuCommentsDianpingHistoryAdapter stuCommentsDianpingHistoryAdapter;
	private boolean isButtonDown;
	private View stu_comments_btn_back;
	private TextView stu_comments_history_name;

	private ImageView stu_comments_history_pic;
	/**
	 * Owned by the activity and read by the adapter; it is replaced as a whole on each load.
	 */
	private List<StuCommentHistoryItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_comment_history);
		AsyncImageLoader.initImageLoader(this);
		//接收学生ID参数
		studentId = getIntent().getLongExtra("PARAMS_STUDENTID", -1);
		//接收学生姓名参数
		studentName = getIntent().getStringExtra("PARAMS_STUDENTNAME");
		//接收学生头像参数
		studentPic = getIntent().getStringExtra("PARAMS_STUDENTPIC");
		type = getIntent().getStringExtra("PARAMS_TYPE");
		initView();
		// The list is only created in initView, so it must run before this call.
		stu_comments_dianping_history_list.autoRefreshData();
	}
	
	/**
	 * 初始化视图
	 */
	public void initView() {
		mList = new ArrayList<StuCommentHistoryItem>();
		
		stu_comments_dianping_history_list = (PullRefreshListView) findViewById(R.id.stu_comments_dianping_history_list);
		//将底部的第一项置顶
		stu_comments_dianping_history_list.setStackFromBottom(false);
		


		// Inflated once and reused; its text view carries the hint that the list shows when the
		// history is empty.
		footerView= LayoutInflater.from(this).inflate(R.layout.qt_common_list_no_data_hint,null);
		noDataHintView = (TextView) footerView.findViewById(R.id.tv_hint_info);
		noDataHintView.setText("暂无点评历史记录，点击刷新");
		
		
		stu_comments_btn_back = (View) findViewById(R.id.stu_comments_btn_back);
		stu_comments_btn_back.setOnClickListener(this);
		
		stu_comments_history_name = (TextView) findViewById(R.id.stu_comments_history_name);
		stu_comments_history_name.setText(studentName);
		
		stu_comments_history_pic = (ImageView) findViewById(R.id.stu_comments_history_pic);

		// The avatar is loaded once here and not on refresh.
		AsyncImageLoader.loadImage(studentPic, stu_comments_history_pic);

		stuCommentsDianpingHistoryAdapter = new StuCommentsDianpingHistoryAdapter();
		stu_comments_dianping_history_list.setAdapter(stuCommentsDianpingHistoryAdapter);
		isButtonDown = true;

        // Item taps have no action.
        stu_comments_dianping_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            }
        });


		//刷新监听
		stu_comments_dianping_history_list.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}
	
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		// Removes the hint before a reload so it does not linger from an earlier empty result.
		stu_comments_dianping_history_list.removeFooterView(noDataHintView);
		
		// The page and size are fixed, so at most 40 records are requested on each refresh.
		int page = 1;
		int pageSize = 40;
		
		DatabaseProvider dp = new DatabaseProvider(this);
        QTStudentcommentService.getStuCommentsHistory(dp, studentId, type, page, pageSize, new QTStudentcommentService.ReturnStuCommentHistoryCallback() {

            @Override
            public void onResult(List<StuCommentHistoryItem> list) {
					// Replaces rather than appends, so refreshing does not duplicate records.
					mList.clear();
					mList.addAll(list);
					stuCommentsDianpingHistoryAdapter.notifyDataSetChanged();
					stu_comments_dianping_history_list.removeFooterView(footerView);
					// The footer is added or removed according to the new size, so it appears only
					// when nothing came back.
					if(mList.size() == 0){
						stu_comments_dianping_history_list.addFooterView(noDataHintView);
					}
					else{
						stu_comments_dianping_history_list.removeFooterView(noDataHintView);
					}

					// Runs in both the empty and non-empty cases, so the refresh is always closed.
					stu_comments_dianping_history_list.onRefreshComplete();
            }
        });
		
	}
	
	//置顶 
	public void setListToTop(){
        // Switching stack-from-bottom to true and then back to false forces the list to lay out
        // again starting from the top.
        if(!stu_comments_dianping_history_list.isStackFromBottom() ){
        	stu_comments_dianping_history_list.setStackFromBottom(true);
        }
        stu_comments_dianping_history_list.setStackFromBottom(false);
        
      
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stu_comments_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	public class StuCommentsDianpingHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * New rows are inflated with their child views cached in a Holder tag; recycled rows reuse
		 * that Holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			//定义holder类
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(QTCommentHistoryActivity.this).inflate(R.layout.qt_item_stu_comments_dianping_history, null);
				
				holder.stu_comments_history_datetime = (TextView) convertView.findViewById(R.id.stu_comments_history_datetime);
				
				holder.stu_comments_history_time = (TextView) convertView.findViewById(R.id.stu_comments_history_time);
				
				holder.stu_comments_history_content = (TextView) convertView.findViewById(R.id.stu_comments_history_content);
				
				holder.stu_comments_history_rankico = (ImageView) convertView.findViewById(R.id.stu_comments_history_rankico);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			//绑定数据
				StuCommentHistoryItem item;
				// On an out-of-range position the row is returned without rebinding.
				try {
					item = mList.get(position);
				} catch (IndexOutOfBoundsException e) {
					//这里几乎不可能被执行
					e.printStackTrace();
					return convertView;
				}

			holder.stu_comments_history_content.setText(item.getContent());
			
			holder.stu_comments_history_datetime.setText(item.getDateTime());
			holder.stu_comments_history_time.setText(item.getTime());

			// The rank arrives as a string and is converted to a number before the icon is chosen.
			setRankIco(holder.stu_comments_history_rankico, item.getRankIco());
			
			return convertView;
		}

		/**
		 * 给ImageView设置适当级别的ICO
		 * @param ico
		 * @param rankIco
		 */
		private void setRankIco(ImageView ico, String rankIco) {
			// Ranks 1 to 5 map to the level1 to level5 drawables; any other value leaves the image
			// view's current icon as it was.
			int rank = NumberUtil.getInt(rankIco);
			switch (rank) {
			case 1:
				ico.setImageResource(R.drawable.level1);
				break;
			case 2:
				ico.setImageResource(R.drawable.level2);
				break;
			case 3:
				ico.setImageResource(R.drawable.level3);
				break;
			case 4:
				ico.setImageResource(R.drawable.level4);
				break;
			case 5:
				ico.setImageResource(R.drawable.level5);
				break;

			}
		}
		
	}
	
	/**
	 * ViewHolder
	 */
	public final class Holder{
		/**
		 * Cached child views of one history row, filled in once when the row is inflated.
		 */
		public TextView stu_comments_history_datetime;
		public TextView stu_comments_history_time;
		public TextView stu_comments_history_content;
		public ImageView stu_comments_history_rankico;
	}
	
	


}
