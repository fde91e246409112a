/*
 * Shows the tips page opened for locked course videos and fills its tips_five text with a fixed
 * product description.
 */
package cn.teltaren.xxt.app.growthclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

public class QTMicroVideoCourseScanTips extends Activity {
	
	private TextView mScanText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_micro_video_scan_tips);
		initView();
	}

	private void initView() {
		mScanText = (TextView)findViewById(R.id.tips_five);
		mScanText.setText("\"成长课堂数学套餐\"是面向中小学生（1至9年级）在线辅导数学的产品包。主要以直播和录播两种形式开展，每周一次的直播公开课邀请背景一线名师传授学习方法或家庭教育方法；而录播课程包括清华名师团队了录制的小学奥数和初中数学提高辅导课程。");
	}
	
	/**
	 * Back finishes the activity, while open only shows a local confirmation dialog and sends
	 * nothing; other ids do nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.micro_video_scan_tips_btn_back:
			finish();
			break;
		case R.id.open:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("已为您提交了包月申请").setPositiveButton("确定", null).show();
			break;
		}
	}
}
