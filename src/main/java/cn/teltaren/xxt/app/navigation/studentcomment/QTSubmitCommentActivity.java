/*
 * Lets a teacher write one comment and a rank for the students chosen on the previous screen, then
 * sends them in a single request. onCreate reads the selected students, the class id and a flag
 * from the intent, then initView fills three radio groups. The top group lists the students, the
 * bottom group lists preset comments fetched by class id, and the center group holds five rank
 * levels. Checking a preset copies its text into the edit box, and checking a level sets mRank.
 * submit checks the text and the rank, sends the comment, and on success returns result code 3 to
 * the caller.
 */
package cn.teltaren.xxt.app.navigation.studentcomment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.StuCommentCommentListItem;
import cn.teltaren.xxt.db.bean.StuCommentStuListItem;
import cn.teltaren.xxt.db.bean.StuCommentsDianpingSubmitCenterVo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.response.StuCommentStuSubmitResponse;
import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交点评
 * 
 */

public class QTSubmitCommentActivity extends Activity implements OnClickListener {
	private RadioGroup mTopGroup, mBottomGroup, mCenterGroup;
	/**
	 * Preset comments for the bottom group; replaced whenever the service callback delivers a new
	 * list.
	 */
	private List<StuCommentCommentListItem> mBottomList;
	private List<StuCommentsDianpingSubmitCenterVo> mCenterLit;
	private EditText mContent;
	private View stu_comments_dianping_submit_btn_back, stu_comments_dianping_submit_btn_send;
	/**
	 * The students received as "PARAMS_SELECTED"; each becomes one button in the top group and one
	 * id in the submitted list.
	 */
	private List<StuCommentStuListItem> mTopList;
	private Integer classId;
	/**
	 * Written by the top and the bottom groups alike: a student id when a student is checked, the
	 * item's sort value when a preset is checked, and -1 when the matching list is null.
	 */
	private long mSelectGroupId;
	private ProgressDialog mSendingDialog;
	private TextView stu_comments_dianping_submit_top_bar;
	/**
	 * 0 means no level is chosen yet; the center buttons set it to 1–5, and submit refuses to send
	 * while it stays 0.
	 */
	private int mRank = 0;
	private int mFlag = 0;
	private DisplayImageOptions mHeadOptions;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_submit_comment);
		mBottomList = new ArrayList<StuCommentCommentListItem>();
		// initView calls mTopList.size() straight away, so the caller must pass this extra.
		mTopList = getIntent().getParcelableArrayListExtra("PARAMS_SELECTED");
		mCenterLit = new ArrayList<StuCommentsDianpingSubmitCenterVo>();
		// -1 is used when the caller passes no class id; it is still sent to the preset lookup.
		classId = getIntent().getIntExtra("PARAMS_CLASSID", -1);
		mFlag = getIntent().getIntExtra("PARAMS_FLAG", 0);
		AsyncImageLoader.initImageLoader(this);
		initView();
		loadDate();
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(getResources()
						.getDimensionPixelSize(R.dimen.bitmap_rounded_size_normal))).build();
	}

	public void loadDate() {

	}

	public void initView() {
		AsyncImageLoader.initImageLoader(this);
		stu_comments_dianping_submit_top_bar = (TextView) findViewById(R.id.stu_comments_dianping_submit_top_bar);
		// The title switches to the plural wording when more than one student is selected.
		if (mTopList.size() > 1) {
			stu_comments_dianping_submit_top_bar
					.setText(R.string.stu_comments_dianping_submit_title_b);
		} else {
			stu_comments_dianping_submit_top_bar
					.setText(R.string.stu_comments_dianping_submit_title_s);
		}
		mTopGroup = (RadioGroup) findViewById(R.id.stu_comments_dianping_submit_top_group);
		// Each load step runs only after its group has been looked up, because the bind methods
		// clear and fill that group.
		loadStuCommentStuList();
		mBottomGroup = (RadioGroup) findViewById(R.id.stu_comments_dianping_submit_bottom_group);
		loadStuCommentCommentList(classId);
		mCenterGroup = (RadioGroup) findViewById(R.id.stu_comments_dianping_submit_center_group);
		loadmCenterGroup();
		mContent = (EditText) findViewById(R.id.stu_comments_dianping_submit_edit_content);
		stu_comments_dianping_submit_btn_back = (View) findViewById(R.id.stu_comments_dianping_submit_btn_back);
		stu_comments_dianping_submit_btn_back.setOnClickListener(this);
		stu_comments_dianping_submit_btn_send = (View) findViewById(R.id.stu_comments_dianping_submit_btn_send);
		stu_comments_dianping_submit_btn_send.setOnClickListener(this);
	}

	public void loadStuCommentStuList() {
		bindTopButton();
		// The first student is checked at the start, which also sets mSelectGroupId through that
		// button's listener.
		if (mTopGroup.getChildCount() > 0) {
			((RadioButton) mTopGroup.getChildAt(0)).setChecked(true);
		}
	}

	public void loadStuCommentCommentList(Integer classId) {
		DatabaseProvider dp = new DatabaseProvider(this);
		// The preset list arrives through a callback, so the bottom group stays empty until
		// onResult rebuilds it.
		QTStudentcommentService.getStuCommentsCommentList(dp, classId,
				new QTStudentcommentService.ReturnStuCommentCommentListCallback() {
					public void onResult(List<StuCommentCommentListItem> list) {
						mBottomList.clear();
						mBottomList.addAll(list);
						bindBottomButton();
					}
				});
	}

	public void loadmCenterGroup() {
		// Five fixed levels: setText stores a drawable resource id that bindCenterButton shows as
		// the button's icon, and setValue stores the rank, 1 to 5, that gets sent.
		StuCommentsDianpingSubmitCenterVo level1 = new StuCommentsDianpingSubmitCenterVo();
		level1.setText(R.drawable.level1);
		level1.setValue(1);
		StuCommentsDianpingSubmitCenterVo level2 = new StuCommentsDianpingSubmitCenterVo();
		level2.setText(R.drawable.level2);
		level2.setValue(2);
		StuCommentsDianpingSubmitCenterVo level3 = new StuCommentsDianpingSubmitCenterVo();
		level3.setText(R.drawable.level3);
		level3.setValue(3);
		StuCommentsDianpingSubmitCenterVo level4 = new StuCommentsDianpingSubmitCenterVo();
		level4.setText(R.drawable.level4);
		level4.setValue(4);
		StuCommentsDianpingSubmitCenterVo level5 = new StuCommentsDianpingSubmitCenterVo();
		level5.setText(R.drawable.level5);
		level5.setValue(5);
		mCenterLit.add(level1);
		mCenterLit.add(level2);
		mCenterLit.add(level3);
		mCenterLit.add(level4);
		mCenterLit.add(level5);
		bindCenterButton();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stu_comments_dianping_submit_btn_back:
			this.finish();
			break;
		case R.id.stu_comments_dianping_submit_btn_send:
			submit();
			break;
		}
	}

	private void submit() {
		String studentIdsStr = "";
		StringBuffer sb = new StringBuffer();
		// Builds a comma-separated id list; for students 5 and 7, sb becomes "5,7," and the
		// substring below cuts it to "5,7". An empty list leaves studentIdsStr as "".
		for (StuCommentStuListItem id : mTopList) {
			sb.append(id.getStudentId()).append(",");
		}
		// drop the trailing comma
		if (mTopList != null && mTopList.size() >= 2) {
			studentIdsStr = sb.substring(0, sb.length() - 1);
		} else if (mTopList != null && mTopList.size() == 1){
			studentIdsStr = sb.substring(0, sb.length() - 1);
		}
		String content = mContent.getText().toString();
		// The comment text is checked first, then the rank, so only one message shows per tap.
		if(StringUtil.isNulOrBlank(content)){
			ShowMsgBox("请填写评语..");
		} else if (mRank == 0) {
			ShowMsgBox("请选择评级..");
		} else {
			mSendingDialog = ProgressDialog.show(this, null, "点评发送中...",
					true, false);
			// Back can close the dialog but a tap outside can't; either way, the callback below
			// still dismisses it when the result arrives.
			mSendingDialog.setCancelable(true);
			mSendingDialog.setCanceledOnTouchOutside(false);
			DatabaseProvider dp = new DatabaseProvider(this);
			QTStudentcommentService.sendStuComments(dp,
					studentIdsStr, content, mRank, mFlag,
					new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
						@Override
						public void onResult(String result) {
							mSendingDialog.dismiss();
							Gson gson = new Gson();
							// The server reply is JSON; its message is always shown, and the
							// screen closes only when resultState is 1.
							StuCommentStuSubmitResponse response = gson.fromJson(result,
									StuCommentStuSubmitResponse.class);
							ShowMsgBox(response.getResultMsg());
							closeKeyboard();
							if (response.getResultState() == 1) {
								// Result code 3 tells the calling activity that the comment was
								// sent.
								setResult(3);
								finish();
							}
						}
					});
		}

	}

	public void ShowMsgBox(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// Any exception here, including when no view has focus and getCurrentFocus() returns null,
		// is printed and ignored.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the top group from mTopList. A click opens that student's comment history, and
	 * checking a button records its student id.
	 */
	private void bindTopButton() {
		mTopGroup.removeAllViews();
		if (mTopList == null)
			mSelectGroupId = -1;
		else {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (final StuCommentStuListItem item : mTopList) {
				// The button is inflated without being attached, so addView below is the only
				// place it joins the group.
				RadioButton button = (RadioButton) inflater.inflate(
						R.layout.qt_item_stu_comments_dianping_radiobutton_top,
						mTopGroup, false);
				button.setText(item.getName());
				// The student's picture is loaded into the button, which doesn't block building
				// the list.
				AsyncImageLoader.loadImage(item.getPic(), button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyboardUtility.closeKeyboard(QTSubmitCommentActivity.this);
						Intent intent = new Intent();
						intent.setClass(QTSubmitCommentActivity.this, QTCommentHistoryActivity.class);
						intent.putExtra("PARAMS_STUDENTID", item.getStudentId());
						intent.putExtra("PARAMS_STUDENTNAME", item.getName());
						intent.putExtra("PARAMS_STUDENTPIC",item.getPic());
						startActivity(intent);
					}
				});
				// Both the click and the check listeners close the soft keyboard, so it is hidden
				// whichever one fires.
				button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						KeyboardUtility.closeKeyboard(QTSubmitCommentActivity.this);
						if (isChecked) {
							mSelectGroupId = item.getStudentId();
						}
					}
				});
				mTopGroup.addView(button);
			}
		}
	}

	/**
	 * Rebuilds the bottom group from the latest mBottomList; each button shows the type and the
	 * content joined by a space.
	 */
	private void bindBottomButton() {
		mBottomGroup.removeAllViews();
		if (mBottomList == null)
			mSelectGroupId = -1;
		else {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (final StuCommentCommentListItem item : mBottomList) {
				RadioButton button = (RadioButton) inflater
						.inflate(
								R.layout.qt_item_stu_comments_dianping_radiobutton_bottom,
								mBottomGroup, false);
				button.setText(item.getType() + " " + item.getContent());
				button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						KeyboardUtility.closeKeyboard(QTSubmitCommentActivity.this);
						if (isChecked) {
							mSelectGroupId = item.getSort();
							// Checking a preset overwrites whatever the user has typed in the
							// comment box.
							mContent.setText(item.getContent());
						}
					}
				});
				mBottomGroup.addView(button);
			}
		}
	}

	/**
	 * Builds one icon-only radio button per level in mCenterLit; the group lets only one level be
	 * checked, so mRank always holds the last choice.
	 */
	private void bindCenterButton() {
		mCenterGroup.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final StuCommentsDianpingSubmitCenterVo item : mCenterLit) {
			RadioButton button = (RadioButton) inflater
					.inflate(
							R.layout.qt_item_stu_comments_dianping_radiobutton_center,
							mCenterGroup, false);
			// getText() holds a drawable resource id, not a string; it is set as the button's top
			// image.
			Drawable drawableTop = this.getResources().getDrawable(
					item.getText());
			button.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop,
					null, null);
			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					KeyboardUtility.closeKeyboard(QTSubmitCommentActivity.this);
					if (isChecked) {
						mRank = item.getValue();
					}
				}
			});
			mCenterGroup.addView(button);
		}
	}
}
