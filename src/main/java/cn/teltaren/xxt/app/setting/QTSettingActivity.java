/*
 * Builds the settings menu from two string arrays and routes each row tap to another screen or to
 * a session action. Each row is a TextView whose id is its running position across both menus, and
 * onClick switches on that id. Logout and the exit dialog both post a request built from the
 * cached login user. They then clear the cached user and user list, stop the message updater
 * service and exit the application. The activity also registers itself as the static callback of
 * the clear-cache popup, so the popup's buttons come back to onClickListener.
 */
package cn.teltaren.xxt.app.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.feedback.QTFeedBackActivity;
import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.app.main.QTAboutActivity;
import cn.teltaren.xxt.app.main.QTChooseAccountActivity;
import cn.teltaren.xxt.app.main.QTIntroductionActivity;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.app.popup.QTClearCachePopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.system.XXTApplication;
import cn.teltaren.xxt.utils.FileUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页面
 * 
 */
public class QTSettingActivity extends Activity implements View.OnClickListener, QTClearCachePopup.OnClickCallBack {
	/**
	 * Serializes each BaseRequest to the JSON body posted by the logout and exit paths.
	 */
	private Gson gson = new Gson();
	/**
	 * Holds the exit dialog's checkbox state. While it is false, confirming the dialog logs the
	 * user out before exiting.
	 */
	private boolean isGetMsgCheck = false;
	/**
	 * Running view id shared by both menu loops. If the first array has 5 items they get ids 0 to
	 * 4, and the second array's items start at 5.
	 */
	private int mPosition = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_setting);
		String[] items = this.getResources().getStringArray(R.array.setting_menu_01);
		TextView itemTV;
		LayoutInflater inflate;
		LinearLayout linearlayout = (LinearLayout) this.findViewById(R.id.setting_item_layout_01);
		if (items != null && items.length != 0) {
			inflate = LayoutInflater.from(this);
			for (int i = 0; i < items.length; i++) {
				// A divider is inflated straight into the layout before every item but the first,
				// so n items get n - 1 dividers.
				if (i != 0) {
					inflate.inflate(R.layout.qt_line1, linearlayout);
				}
				if (items.length == 0) {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_single, null);
				} else if (i == 0) {
					// A one-item array takes the first-item layout, because i == 0 is tested
					// before the last-item case.
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_first, null);
				} else if (i == items.length - 1) {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_last, null);
				} else {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_center, null);
				}
				itemTV.setText(items[i]);
				// The id doubles as the menu position that onClick switches on.
				itemTV.setId(mPosition++);
				itemTV.setOnClickListener(this);
				linearlayout.addView(itemTV);
			}
		}

		// The second menu is built the same way, and its ids continue from the first menu's
		// counter.
		items = this.getResources().getStringArray(R.array.setting_menu_02);
		linearlayout = (LinearLayout) this.findViewById(R.id.setting_item_layout_02);
		if (items != null && items.length != 0) {
			inflate = LayoutInflater.from(this);
			for (int i = 0; i < items.length; i++) {
				if (i != 0) {
					inflate.inflate(R.layout.qt_line1, linearlayout);
				}
				if (items.length == 0) {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_single, null);
				} else if (i == 0) {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_first, null);
				} else if (i == items.length - 1) {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_last, null);
				} else {
					itemTV = (TextView) inflate.inflate(R.layout.qt_item_setting_center, null);
				}
				itemTV.setText(items[i]);
				itemTV.setId(mPosition++);
				itemTV.setOnClickListener(this);
				linearlayout.addView(itemTV);
			}
		}
		// Static registration, so presses in the popup launched from case 3 reach onClickListener
		// on this activity.
		QTClearCachePopup.setClickCallBack(this);
	}

	@Override
	public void onClick(View v) {
		// Cases 0 to 7 match row positions in the order they were added across both menus. The
		// exit row uses a layout resource id instead.
		switch (v.getId()) {
		case 0:
			startActivity(new Intent(this, QTAboutActivity.class));
			break;
		case 1:
			// 引导页
			Intent introductionIntent = new Intent(this, QTIntroductionActivity.class);
			startActivity(introductionIntent);
			break;
		case 2:
			// 检查客户端更新
			XXTApplication app = (XXTApplication) getApplication();
			// A false result from checkVersion is read as having no newer version, which shows the
			// "already latest" toast.
			if (!app.checkVersion(this)) {
				Toast.makeText(this, "已经是最新版本", Toast.LENGTH_LONG).show();
			}
			break;
		case 3:
			// 清除缓存
			Intent clearCacheIntent = new Intent(QTSettingActivity.this, QTClearCachePopup.class);
			startActivity(clearCacheIntent);
			

			break;
		case 4:
			// 帮助与反馈
			Intent feedBackIntent = new Intent(this, QTFeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		case 5:
			Intent accountIntent = new Intent(this, QTSettingAccountActivity.class);
			startActivity(accountIntent);
			break;
		case 6:
			UserInfo user = ApplicationCache.getLoginUser(this);
			Intent it6 = new Intent(this,QTChooseAccountActivity.class);
			//返回不处理自动登录
			it6.putExtra("NeedAutomaticLogin", false);
			it6.putExtra("UserId", user.getUserId());
			startActivity(it6);
			break;
		case 7:
			 // Logout posts the request without waiting for a reply, then clears the cached
			 // session, stops the updater service and exits the application. Finally it opens
			 // login with automatic login off.
			 user = ApplicationCache.getLoginUser(this);
			BaseRequest request = new BaseRequest();
			request.setCmd(10002);
			request.setUserId(user.getUserId());
			request.setAccountType(user.getAccountType());
			request.setAreaAbb(user.getAreaAbb());
			AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/sys", gson.toJson(request));
			ApplicationCache.setLoginUser(this,null);
			ApplicationCache.setUserListCache(null);
			this.stopService(new Intent(this, QTNewMessageUpdaterService.class));
			((XXTApplication) getApplication()).exit();

			Intent it = new Intent(this, QTLoginActivity.class);
			it.putExtra("NeedAutomaticLogin", false);
			startActivity(it);
			break;
		case R.id.setting_item_exit:// 退出
			exitApp();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		// Reset each time, because the dialog's checkbox always starts unchecked and an earlier
		// choice must not carry over.
		isGetMsgCheck = false;
		new AlertDialog.Builder(this)
				.setTitle(R.string.exit_app_txt)
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(true)
				.setMultiChoiceItems(
						new String[] { getResources().getString(
								R.string.exit_app_mode) },
						new boolean[] { false },
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								isGetMsgCheck = isChecked;
							}
						})
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If the option is unchecked, the session is logged out as in case 7, with
						// a guard for a missing user. If it is checked, the cache is kept and the
						// service is not stopped. The application exits in both cases.
						if (!isGetMsgCheck) {
							UserInfo user = ApplicationCache.getLoginUser(QTSettingActivity.this);
							if(user != null){
								BaseRequest request = new BaseRequest();
								request.setCmd(10002);
								request.setUserId(user.getUserId());
								request.setAreaAbb(user.getAreaAbb());
								request.setAccountType(user.getAccountType());
								AsyncFormExecutor.executePost(
										"http://203.0.113.10:12121/mobile2/pull/combine/sys",
										gson.toJson(request));
								
							}
							ApplicationCache.setLoginUser(QTSettingActivity.this,null);  
							ApplicationCache.setUserListCache(null);
							QTSettingActivity.this
									.stopService(new Intent(
											QTSettingActivity.this,
											QTNewMessageUpdaterService.class));
						}
						((XXTApplication) QTSettingActivity.this
								.getApplication()).exit();
					}
				})
				.setNegativeButton(R.string.action_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 清除图片缓存文件
	 */
	private void clearPicCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Clears only the image loader's disk cache. Images held in memory are untouched.
		imageLoader.clearDiscCache();
	}

	/**
	 * 清除声音缓存文件
	 */
	private void clearAudioCache() {
		File directory = FileUtility.getAudioCacheFile(this);
		// Deletes only plain files directly inside the audio directory. Subdirectories are left as
		// they are.
		if (directory.exists()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void onClickListener(View v) {
		// Called back by the popup. The clear-all button runs both clears in turn.
		switch (v.getId()) {
		case R.id.alert_dialog_btn_clear_pic:// 清空图片文件
			clearPicCache();
			break;
		case R.id.alert_dialog_btn_clear_audio:// 清空音频文件
			clearAudioCache();
			break;
		case R.id.alert_dialog_btn_clear_all:// 清空所有缓存文件
			clearPicCache();
			clearAudioCache();
			break;
		default:
			break;
		}
	}
}
