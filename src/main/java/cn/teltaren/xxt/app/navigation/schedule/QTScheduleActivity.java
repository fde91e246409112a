/*
 * Shows one day of a weekly timetable at a time. Seven day buttons pick the day, and a ListView
 * below shows the ScheduleItem rows fetched for it. Account type 1 first fetches a class list
 * through QTBaseService. It selects the first class and lets the user switch through a dialog.
 * Account type 2 skips class selection and queries at once. Every query goes through
 * changeListview_data, which converts the Calendar day to a Monday-first 1–7 number, empties the
 * list, shows the loading bar and refills scheduleData from the QTScheduleService callback.
 * ScheduleAdapter renders whatever scheduleData holds after each notifyDataSetChanged.
 */
package cn.teltaren.xxt.app.navigation.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.ScheduleItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.service.comon.QTBaseService;
import cn.teltaren.xxt.net.service.navigation.schedule.QTScheduleService;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QTScheduleActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ScheduleActivity";
    
    /**
     * Static, so it is shared by every instance of this activity. A non-empty class list sets it
     * back to false.
     */
    private static boolean ERROR_CODE_CLASS_LIST_IS_NULL 
    	= false;
    /**
     * Toasted by checkClassBox when the class list fetch has returned nothing.
     */
    private static String ERROR_TEXT_CLASS_LIST_IS_NULL	= "您未有所带班级或科目...";
    /**
     * Toasted when classlist is still empty and no empty result has been flagged, which is the
     * state before the fetch callback runs.
     */
    private static String MESSAGE_CLASS_LIST_IS_LOADING 	= "班级列表获取中...";
    /**
     * Initial label text, kept until a class is selected.
     */
    private static String MESSAGE_PLEASE_SELECT_CLASS 	= "请选择班级...";
    
    /**
     * Captured once when the activity is constructed. currentDay and queryDay use Calendar's
     * DAY_OF_WEEK numbering: 1 = Sunday through 7 = Saturday.
     */
    private Calendar today = Calendar.getInstance();
    private int currentDay = today.get(Calendar.DAY_OF_WEEK);
    private int queryDay;
    
    private ImageView schedule_btn_back;
    
    /**
     * Visible only for account type 1. It holds the class picker.
     */
    LinearLayout schedule_class_select_panel;
    private LinearLayout schedule_range_btn;
    
    Button schedule_day_btn_monday;
    Button schedule_day_btn_tuesday;
    Button schedule_day_btn_webnesday;
    Button schedule_day_btn_thursday;
    Button schedule_day_btn_friday;
    Button schedule_day_btn_saturday;
    Button schedule_day_btn_sunday;
    
    private View loadView;

    private ListView schedule_list;
    private ScheduleAdapter scheduleAdapter;
    private List<ScheduleItem> scheduleData;
    private View footerView;
    private TextView RangeText;
    
    /**
     * -1 means no class has been chosen. For type 2 accounts it stays -1 and is passed to the
     * schedule query as it is.
     */
    private Integer classId;
    private int checkIndex;
    /**
     * Filled only by the loadClassList callback. checkClassBox reads it to build the picker
     * dialog.
     */
    private List<ClassItem> classlist;
    
    private UserInfo user;
    
    /**
     * user must be loaded before initView, which reads the account type. initView must run before
     * loadData, because loadData's path uses the adapter, RangeText and the loading views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_schedule);
        Log.v(TAG, "onCreate");
        
        AsyncImageLoader.initImageLoader(this);
        user = ApplicationCache.getLoginUser(this);
		initView();
		loadData();
    }
    
	/**
	 * Only the two day numbers are saved. classId and classlist are rebuilt from scratch when
	 * onCreate runs again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("queryDay", queryDay);
		outState.putInt("currentDay", currentDay);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// This runs after onCreate, so it overrides the queryDay that initView set to today.
		queryDay = savedInstanceState.getInt("queryDay");
		currentDay = savedInstanceState.getInt("currentDay");
		initBtnStyle(queryDay);
		// For type 1, classId is still -1 if the class list callback has not run yet, and the
		// query is skipped. The callback later queries with this restored queryDay.
		if(user.getAccountType()==2 || classId != -1){
			changeListview_data(queryDay);
		}
	}




	public void initView(){
    	schedule_btn_back = (ImageView) this.findViewById(R.id.schedule_btn_back);
    	schedule_btn_back.setOnClickListener(this);
    	
    	schedule_class_select_panel = (LinearLayout) this.findViewById(R.id.schedule_class_select_panel);

    	schedule_range_btn = (LinearLayout) this.findViewById(R.id.schedule_range_btn);
    	schedule_range_btn.setOnClickListener(this);
    	// Account types other than 1 and 2 leave the panel at its layout default.
    	if(user.getAccountType()==1){
    		
    		//老师账号
    		schedule_class_select_panel.setVisibility(View.VISIBLE);
    		
    	}else if(user.getAccountType()==2){
    		schedule_class_select_panel.setVisibility(View.GONE);
    	}
    	
    	schedule_day_btn_monday 		= (Button) this.findViewById(R.id.schedule_day_btn_monday);
    	schedule_day_btn_tuesday 	= (Button) this.findViewById(R.id.schedule_day_btn_tuesday);
    	schedule_day_btn_webnesday 	= (Button) this.findViewById(R.id.schedule_day_btn_webnesday);
    	schedule_day_btn_thursday 	= (Button) this.findViewById(R.id.schedule_day_btn_thursday);
    	schedule_day_btn_friday 		= (Button) this.findViewById(R.id.schedule_day_btn_friday);
    	schedule_day_btn_saturday 	= (Button) this.findViewById(R.id.schedule_day_btn_saturday);
    	schedule_day_btn_sunday 		= (Button) this.findViewById(R.id.schedule_day_btn_sunday);

    	schedule_day_btn_monday.setOnClickListener(this);
    	schedule_day_btn_tuesday.setOnClickListener(this);
    	schedule_day_btn_webnesday.setOnClickListener(this);
    	schedule_day_btn_thursday.setOnClickListener(this);
    	schedule_day_btn_friday.setOnClickListener(this);
    	schedule_day_btn_saturday.setOnClickListener(this);
    	schedule_day_btn_sunday.setOnClickListener(this);
    	
    	loadView = this.findViewById(R.id.loadDataBar);
    	footerView	= this.findViewById(R.id.lay_hint_info);
    	// Starts on today's day, and initBtnStyle highlights the matching button.
    	queryDay = today.get(Calendar.DAY_OF_WEEK);
    	initBtnStyle(queryDay);
    	
    	schedule_list = (ListView) this.findViewById(R.id.schedule_listview);
    	scheduleData = new ArrayList<ScheduleItem>();
    	scheduleAdapter = new ScheduleAdapter();
    	schedule_list.setAdapter(scheduleAdapter);
    	RangeText = (TextView) findViewById(R.id.schedule_range_text);
    	RangeText.setText(MESSAGE_PLEASE_SELECT_CLASS);
    	// These defaults are the "nothing selected" state that changeListview_data and
    	// onRestoreInstanceState check for.
    	checkIndex = 0;
    	classId = -1;
    	
    	this.classlist =  new ArrayList<ClassItem>();
    }
    
    
    /**
     * Types other than 1 and 2 trigger no load at all.
     */
    public void loadData(){
    	//判断教师端  还是家长端
    	if(user.getAccountType()==1){
    		loadClassList();
    	}else if(user.getAccountType()==2){
    		changeListview_data(queryDay);
    	}
    	
    }

    
    
    /**
	 * 查询班级列表
	 */
	public void loadClassList(){
		
		DatabaseProvider dp = new DatabaseProvider(this);
    	QTBaseService.getTeacherClassList(dp, new QTBaseService.ReturnClassListCallback() {
			
			@Override
			public void onResult(int flag, List<ClassItem> list) {
				//判断是否有班级
				if (list != null  && list.size() > 0)
				{
					ERROR_CODE_CLASS_LIST_IS_NULL = false;
					classlist.clear();
					classlist.addAll(list);
				}
				else
				{
					ERROR_CODE_CLASS_LIST_IS_NULL = true;
					onEvent_ERROR_NULL_LIST();
				}
				// This is checked after either branch. classlist is not cleared on an empty
				// result, so classes kept from an earlier successful call are still selected and
				// queried.
				if(classlist.size() > 0){
					ClassItem m = classlist.get(0);
					classId = m.getClassId();
					checkIndex = 0;
					RangeText.setText(m.getClassName());
					changeListview_data(queryDay);
				}

			}
		});
    	
		
	}
    
    /**
	 * 选择班级
	 */
    private void checkClassBox(){
    	
    	// The flag is checked first because an empty list alone cannot tell "still loading" from
    	// "none". The flag is static, so a true left by an earlier instance also triggers this
    	// toast until this instance gets a non-empty list.
    	if(ERROR_CODE_CLASS_LIST_IS_NULL){
    		Toast.makeText(QTScheduleActivity.this, ERROR_TEXT_CLASS_LIST_IS_NULL, Toast.LENGTH_LONG).show();
    		return;
    		
    	}else if(classlist==null || classlist.size() == 0){
    		Toast.makeText(QTScheduleActivity.this, MESSAGE_CLASS_LIST_IS_LOADING, Toast.LENGTH_LONG).show();
    		return;
    		
    	}else{
    		
    		// Names are added in classlist order, so the dialog's which index maps straight back
    		// to classlist.get(which).
    		String[] items = new String[classlist.size()];
    		int i = 0;
     		for(ClassItem item : classlist){
     			items[i++] = item.getClassName();
     		}
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setIcon(R.drawable.ic_launcher);
     		builder.setTitle("请选择班级");
     		builder.setItems(items, new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				// A new class re-queries the day that is currently selected, not today.
     				checkIndex = which;
     				RangeText.setText(classlist.get(which).getClassName());
     				classId =classlist.get(which).getClassId();
     				changeListview_data(queryDay);
     			}
     		});
     		AlertDialog dialog = builder.create();
     		dialog.show();
     		
    	}
    	
    }
    
    
    
    /**
     * view_day arrives in Calendar numbering. queryDay keeps that numbering, while the local copy
     * is converted for the service.
     */
    public void changeListview_data(int view_day){
    	queryDay = view_day;
    	// Placeholders are shown only when the last fetch was empty and no class has ever been
    	// chosen. Otherwise a query is made.
    	if(ERROR_CODE_CLASS_LIST_IS_NULL && classId == -1)
		{
			onEvent_ERROR_NULL_LIST();
		}
    	else
    	{
    		// Converts to Monday = 1 … Sunday = 7. For example, 1 (Sunday) becomes 7, 2 (Monday)
    		// becomes 1 and 7 (Saturday) becomes 6.
    		if(view_day ==1){
    			view_day = 7;
    		}else{
    			view_day = view_day-1;
    		}
    		DateUtil.computeDate(today,currentDay,queryDay);
    		// Old rows are cleared and drawn away before the request, so the previous day's
    		// entries do not stay on screen under the loading bar.
    		footerView.setVisibility(View.GONE);
    		scheduleData.clear();
    		scheduleAdapter.notifyDataSetChanged();
    		loadView.setVisibility(View.VISIBLE);
    		
    		DatabaseProvider dp = new DatabaseProvider(this);
    		QTScheduleService.getScheduleList(dp,classId, view_day, new QTScheduleService.ReturnScheduleListCallback() {
    			
    			@Override
    			public void onResult(List<ScheduleItem> list) {
    				loadView.setVisibility(View.GONE);
    				scheduleData.clear();
    		    	scheduleData.addAll(list);
    		    	scheduleAdapter.notifyDataSetChanged();
    		    	// The hint footer appears only when the day has no entries.
    		    	if(scheduleData.size() >0){
    		    		footerView.setVisibility(View.GONE);
    		    	}else{
    		    		footerView.setVisibility(View.VISIBLE);
    		    	}
    			}
    		});
    		
    	}
    }
    
    /**
     * Builds seven rows with Sort values 1 to 7 and no course set. The loading bar and footer
     * visibility are left as they are.
     */
    public void onEvent_ERROR_NULL_LIST(){
    	scheduleData.clear();
    	ScheduleItem tmpItem;
    	for(int i=1;i<=7;i++){
    		tmpItem = new ScheduleItem();
    		tmpItem.setTeacherName("未指定");
    		tmpItem.setTeacherPic("");
    		tmpItem.setPeriod("---");
    		tmpItem.setSort(i);
    		
    		scheduleData.add(tmpItem);
    	}
    	scheduleAdapter.notifyDataSetChanged();
    }
    
    /**
     * Maps Calendar day numbers to buttons: 1 is Sunday, 2 is Monday, up to 7 for Saturday. Any
     * other value changes no button, not even a reset.
     */
    public void initBtnStyle(int day){
	     switch(day){
		     case 1:
		    	 changeBtnStyle(schedule_day_btn_sunday);
		    	 break;
		     case 2:
		    	 changeBtnStyle(schedule_day_btn_monday);
		    	 break;
		     case 3:
		    	 changeBtnStyle(schedule_day_btn_tuesday);
		    	 break;
		     case 4:
		    	 changeBtnStyle(schedule_day_btn_webnesday);
		    	 break;
		     case 5:
		    	 changeBtnStyle(schedule_day_btn_thursday);
		    	 break;
		     case 6:
		    	 changeBtnStyle(schedule_day_btn_friday);
		    	 break;
		     case 7:
		    	 changeBtnStyle(schedule_day_btn_saturday);
		    	 break;
		     default:
		    	 break;
    	}
    	
    }
    
    /**
     * Resets all seven buttons first, so only one is ever highlighted.
     */
    public void changeBtnStyle(Button cur){
		resetBtnStylke();
		Drawable background = getResources().getDrawable(R.drawable.qt_menu_day_btn_bg_image_select);
		cur.setBackgroundDrawable(background);
		cur.setTextColor(Color.parseColor("#ffffff"));
    }
    
    public void resetBtnStylke(){
    	// One Drawable instance is set as the background of all seven buttons.
    	Drawable background = getResources().getDrawable(R.drawable.qt_menu_day_btn_bg_image);
    	schedule_day_btn_monday.setBackgroundDrawable(background);
    	schedule_day_btn_tuesday.setBackgroundDrawable(background);
    	schedule_day_btn_webnesday.setBackgroundDrawable(background);
    	schedule_day_btn_thursday.setBackgroundDrawable(background);
    	schedule_day_btn_friday.setBackgroundDrawable(background);
    	schedule_day_btn_saturday.setBackgroundDrawable(background);
    	schedule_day_btn_sunday.setBackgroundDrawable(background);
    	
    	schedule_day_btn_monday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_tuesday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_webnesday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_thursday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_friday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_saturday.setTextColor(Color.parseColor("#466f1e"));
    	schedule_day_btn_sunday.setTextColor(Color.parseColor("#466f1e"));
    	
    }
    
	@Override
	public void onClick(View view) {
        // Each day button passes its Calendar number: Monday 2 through Saturday 7, and Sunday 1.
        // The query starts before the button is highlighted.
        switch(view.getId()){
		    case R.id.schedule_btn_back:
		    	finish();
		    	break;
		    case R.id.schedule_range_btn:
		    	checkClassBox();
		    	break;
		    case R.id.schedule_day_btn_monday:
				changeListview_data(2);
	    		changeBtnStyle(schedule_day_btn_monday);
		    	break;
		    case R.id.schedule_day_btn_tuesday:
		    	changeListview_data(3);
		    	changeBtnStyle(schedule_day_btn_tuesday);
		    	break;
		    case R.id.schedule_day_btn_webnesday:
		    	changeListview_data(4);
		    	changeBtnStyle(schedule_day_btn_webnesday);
		    	break;
		    case R.id.schedule_day_btn_thursday:
		    	changeListview_data(5);
		    	changeBtnStyle(schedule_day_btn_thursday);
		    	break;
		    case R.id.schedule_day_btn_friday:
		    	changeListview_data(6);
		    	changeBtnStyle(schedule_day_btn_friday);
		    	break;
		    case R.id.schedule_day_btn_saturday:
		    	changeListview_data(7);
		    	changeBtnStyle(schedule_day_btn_saturday);
		    	break;
		    case R.id.schedule_day_btn_sunday:
		    	changeListview_data(1);
		    	changeBtnStyle(schedule_day_btn_sunday);
		    	break;
		    default:
		    	break;
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Reads the activity's scheduleData directly. Row ids are just positions.
     */
    public class ScheduleAdapter extends BaseAdapter{
    	
    	@Override
		public int getCount() {
			return scheduleData.size();
		}

		@Override
		public Object getItem(int position) {
			return scheduleData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			ScheduleItem s = null;
			// Rows are inflated only when there is no recycled view. The Holder stored as the tag
			// saves repeated findViewById calls.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(QTScheduleActivity.this).inflate(
						R.layout.qt_item_schedule_list, null);
				
				holder.schedule_list_sno 			= (TextView) convertView.findViewById(R.id.schedule_list_sno);
				holder.schedule_list_time 			= (TextView) convertView.findViewById(R.id.schedule_list_time);
				holder.schedule_list_course 		= (TextView) convertView.findViewById(R.id.schedule_list_course);
				holder.schedule_list_profile 		= (ImageView) convertView.findViewById(R.id.schedule_list_profile);
				holder.schedule_list_teacher_name 	= (TextView) convertView.findViewById(R.id.schedule_list_teacher_name);
				holder.schedule_list_teacher_mark	= (TextView) convertView.findViewById(R.id.schedule_list_teacher_mark);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// If the position is outside scheduleData, the row is returned as it is, either
			// recycled or freshly inflated and unfilled.
			try {
				s = scheduleData.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return convertView;
			}
			
			// Sort is shown as the period number. Placeholder rows show 1 to 7.
			holder.schedule_list_sno.setText(""+s.getSort());
			holder.schedule_list_time.setText(s.getPeriod());
			holder.schedule_list_course.setText(StringUtil.isNulOrBlank(s.getCourse())?"待定":s.getCourse());
			// A blank course shows "待定" and makes the teacher name, photo and mark INVISIBLE.
			// INVISIBLE keeps their space, so rows stay aligned.
			if(StringUtil.isNulOrBlank(s.getCourse())){
				holder.schedule_list_teacher_name.setVisibility(View.INVISIBLE);
				holder.schedule_list_profile.setVisibility(View.INVISIBLE);
				holder.schedule_list_teacher_mark.setVisibility(View.INVISIBLE);
			}else{
				holder.schedule_list_teacher_name.setVisibility(View.VISIBLE);
				holder.schedule_list_profile.setVisibility(View.VISIBLE);
				holder.schedule_list_teacher_mark.setVisibility(View.VISIBLE);
				holder.schedule_list_teacher_name.setText(s.getTeacherName());
				// The photo loads asynchronously into the recycled ImageView for this row.
				AsyncImageLoader.loadImage(s.getTeacherPic(), holder.schedule_list_profile);
			}
			return convertView;
		}
		
		/**
		 * Holds the views of one inflated row, attached to it as the view tag.
		 */
		public final class Holder{
			public TextView schedule_list_sno;
			public TextView schedule_list_time;
			public TextView schedule_list_course;
			public ImageView schedule_list_profile;
			public TextView schedule_list_teacher_name;
			public TextView schedule_list_teacher_mark;
			public boolean divide;
		}
		
		
		public void recycleBitmap(){
			
		}
		
    }

}
