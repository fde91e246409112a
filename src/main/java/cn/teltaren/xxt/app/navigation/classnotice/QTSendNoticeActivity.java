/*
 * A form for writing a class notice and sending it to one of the teacher's classes. The class list
 * loads asynchronously. getClassListFlag records whether it is still loading, loaded or failed,
 * and checkIndex picks the target class. sendNotice checks the text, URL-encodes it and shows a
 * progress dialog. It then passes the date range, class id, title and content to the service. A
 * success message sets result 3 and closes the screen, which tells the list screen to reload. Both
 * dates default to today, and select_date can change them.
 */
package cn.teltaren.xxt.app.navigation.classnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.comon.QTBaseService;
import cn.teltaren.xxt.net.service.navigation.classnotice.QTClassnoticeService;
import cn.teltaren.xxt.utils.TimeUtility;
import cn.ixmera.xxt.fujian.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发送班级公告
 * 
 * @ClassName: QTSendNoticeActivity
 */
public class QTSendNoticeActivity extends Activity implements View.OnClickListener {

	/**
	 * Both hold today's date as yyyy-MM-dd until a date is picked, and they are sent as the
	 * notice's date range.
	 */
	private String queryDate_start, queryDate_end;
	ImageView back_btn;
	Button cancel_btn, send_btn;
	EditText notice_title, notice_content;
	List<ClassItem> classlist;// 班级列表
	LinearLayout notice_send_range_btn;// 班级范围按钮
	TextView RangeText, start_time, end_time;// 范围
	/**
	 * Index into classlist. It must stay within the list, because sendNotice reads the class id at
	 * this position.
	 */
	int checkIndex;// 班级选择index
	/**
	 * 0 while loading, 1 when loaded, 2 after a failure, going by the messages onClick shows for
	 * each value.
	 */
	int getClassListFlag;

	// 日期组件声明
	Date curDate;
	private Date date;
	FrameLayout check_time_btn_start, check_time_btn_end;

	private ProgressDialog mSendingDialog;// 提交进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_send_notice);
		initView();
		loadDate();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		back_btn = (ImageView) findViewById(R.id.notice_send_btn_back);
		back_btn.setOnClickListener(this);
		cancel_btn = (Button) findViewById(R.id.notice_send_cancel_btn);
		cancel_btn.setOnClickListener(this);
		send_btn = (Button) findViewById(R.id.notice_send_release_btn);
		send_btn.setOnClickListener(this);

		notice_send_range_btn = (LinearLayout) findViewById(R.id.notice_send_range_btn);
		notice_send_range_btn.setOnClickListener(this);
		RangeText = (TextView) findViewById(R.id.notice_send_range_text);
		// Starts at 0, so the range button reports loading until the callback sets the real flag.
		getClassListFlag = 0;
		checkIndex = 0;
		classlist = new ArrayList<ClassItem>();
		notice_title = (EditText) findViewById(R.id.notice_send_title);
		notice_content = (EditText) findViewById(R.id.notice_send_edit_content);

		curDate = new Date(System.currentTimeMillis());
		String dateString = TimeUtility.format(curDate, "yyyy-MM-dd");
		queryDate_start = dateString;
		queryDate_end = dateString;
	}

	void loadDate() {
		DatabaseProvider dp = new DatabaseProvider(this);
		QTBaseService.getTeacherClassList(dp,
				new QTBaseService.ReturnClassListCallback() {

					@Override
					public void onResult(int flag, List<ClassItem> list) {
						// The list is appended to rather than replaced. A null list leaves it
						// unchanged, and RangeText keeps its layout text while the list is empty.
						if (list != null) {
							classlist.addAll(list);
						}
						getClassListFlag = flag;
						// Reset so the selection matches the first class, which is the one shown
						// in RangeText.
						checkIndex = 0;
						if (!classlist.isEmpty()) {
							RangeText.setText(classlist.get(0).getClassName());
						}
					}
				});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_send_btn_back
				|| v.getId() == R.id.notice_send_cancel_btn) {
			finish();
			closeKeyboard();
		} else if (v.getId() == R.id.notice_send_range_btn) {
			// With a failed load, the flag goes back to 0 and the request runs again. Further taps
			// show the loading message until the callback answers.
			if (getClassListFlag == 1) {
				checkClassBox();
			} else if (getClassListFlag == 0) {
				ShowMsgBox("正在获取班级列表");
			} else if (getClassListFlag == 2) {
				ShowMsgBox("班级列表获取失败");
				getClassListFlag = 0;
				loadDate();
			}
		} else if (v.getId() == R.id.notice_send_release_btn) {
			sendNotice();
		}
	}

	/**
	 * 发送通知
	 */
	private void sendNotice() {
		String title_str = notice_title.getText().toString().trim();
		String content_str = notice_content.getText().toString().trim();
		// Both are trimmed first, so text made only of whitespace is refused as empty.
		if (title_str != null && !title_str.equals("") && content_str != null
				&& !content_str.equals("")) {
			// Stops classlist.get(checkIndex) below from failing when no classes have arrived, and
			// shows the message that fits the flag.
			if (classlist.isEmpty()) {
				ShowMsgBox(getClassListFlag == 2 ? "班级列表获取失败" : "正在获取班级列表");
				return;
			}
			try {
				// Percent-encoded as UTF-8, so a space becomes "+" and each Chinese character
				// becomes several %XX groups. If encoding fails, the trimmed text is sent as it
				// is.
				title_str = URLEncoder.encode(title_str, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				content_str = URLEncoder.encode(content_str, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Created non-cancelable and then made cancelable, so the back key can dismiss it but
			// a touch outside cannot.
			mSendingDialog = ProgressDialog.show(QTSendNoticeActivity.this,
					null, "通知公告发送中", true, false);
			mSendingDialog.setCancelable(true);
			mSendingDialog.setCanceledOnTouchOutside(false);
			DatabaseProvider dp = new DatabaseProvider(QTSendNoticeActivity.this);
			QTClassnoticeService.SendNotice(dp, queryDate_start,
					queryDate_end, classlist.get(checkIndex).getClassId(),
					title_str, content_str,
					new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
						@Override
						public void onResult(String str) {
							// Success is found by an exact match on the returned message. Only
							// then does result 3 tell the list screen to reload. Any other text is
							// shown and the form stays open for another try.
							if (str.equals("通知公告发送成功")) {
								mSendingDialog.dismiss();
								ShowMsgBox(str);
								closeKeyboard();
								QTSendNoticeActivity.this.setResult(3);
								QTSendNoticeActivity.this.finish();
							} else {
								mSendingDialog.dismiss();
								ShowMsgBox(str);
							}
						}
					});
		} else {
			ShowMsgBox("标题或者内容不能为空");
		}
	}

	/**
	 * 显示弹窗
	 */
	public void ShowMsgBox(String str) {
		Toast.makeText(QTSendNoticeActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 选择班级
	 */
	private void checkClassBox() {
		// 获取选择班级的项目
		int i = 0;
		// Names follow classlist order, so the dialog's which index points straight into classlist
		// and becomes checkIndex.
		String[] items = new String[classlist.size()];
		for (ClassItem classItem : classlist) {
			items[i++] = classItem.getClassName();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请选项想公开的范围");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkIndex = which;
				RangeText.setText(classlist.get(which).getClassName());
			}
		});
		builder.create().show();
	}

	/**
	 * 选择日期
	 */
	public void select_date(final int index) {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener setting = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				date = new Date();
				// The day is set to 1 first so setMonth cannot roll over. On the 31st, picking
				// February would otherwise give February 31, which becomes March 3 before setDate
				// runs.
				date.setDate(1);
				date.setYear(year - 1900);
				date.setMonth(monthOfYear);
				date.setDate(dayOfMonth);
				String dateString = TimeUtility.format(date, "yyyy-MM-dd");
				// Index 1 sets the start date and 2 the end date. Any other value discards the
				// pick.
				if (index == 1) {
					start_time.setText(dateString);
					queryDate_start = dateString;
				} else if (index == 2) {
					end_time.setText(dateString);
					queryDate_end = dateString;
				}
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, setting,
				year, month, day);
		datePickerDialog.show();
	}

	/**
	 * 关闭软键盘
	 */
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// If nothing has focus, getCurrentFocus returns null, and the catch takes the failure, so
		// the keyboard simply stays as it is.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
