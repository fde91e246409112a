/*
 * Runs the login screen: it restores saved account names, checkbox states and an optionally
 * remembered password from shared preferences, then either waits for the user or, half a second
 * after each resume, logs in automatically. A login builds a JSON request with Gson and posts it
 * through AsyncFormExecutor, tagged with this activity's hash code. formResult receives the reply
 * and saves the checkbox states, account list and password before opening QTChooseAccountActivity.
 * A second button posts a dynamic password request for the typed account and shows the server's
 * message. One lazily created progress dialog covers both requests.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.net.response.TrendsPasswordResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.teltaren.xxt.system.XXTApplication;
import cn.teltaren.xxt.utils.AbstractNetworkFactory;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 登录Activity类
 */
public class QTLoginActivity extends Activity implements View.OnClickListener, AsyncFormExecutor.FromCallback {
	/** 需不需要自动登陆标志，默认为true */
	public static final String NEED_AUTO_LOGIN = "NeedAutomaticLogin";

	public static final String USER_INFO_LIST = "user_info_list";

	/** 保存记住密码check的状态 */
	private static final String IS_REMEMBER_PAWWWORD = "isRememberPassword";

	/** 保存自动登录check的状态 */
	private static final String IS_AUTOMATIC_LOGIN = "isAutomaticLogin";

	/** 保存帐号用户 */
	private static final String PERSON_NAME = "personName";

	/** 保存密码 */
	private static final String PASSWORD = "password";

	/** Bitmap */
	private Bitmap mBitmap;

	/**
	 * Holds the saved account list, both checkbox states and the remembered password; it is opened
	 * in onCreate, so it is null until then.
	 */
	private SharedPreferences mSharedPrefrences;

	/** 登陆帐号 */
	private AutoCompleteTextView mEtPersonName;

	/** 登陆密码 */
	private EditText mEtPassword;

	/** 记住密码check */
	private CheckBox mCbRememberPassword;

	/** 自动登录check */
	private CheckBox mCbAutomaticLogin;

	/** 帐号用户分隔符 */
	private static final String PERSON_NAME_DELIMITER = ";";

	private TextView loginForgetPassword;
	
	/**
	 * Created on first use in progressDialog and reused for both the login and the dynamic
	 * password requests.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Created lazily wherever a request is built or a reply parsed, so every path checks for null
	 * first.
	 */
	private Gson mGson;

	/** 每个保存的帐号后附加的后缀，读取时去除 */
	private static final String PERSON_NAME_SUFFIX = "#";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView triggers onContentChanged, which binds the view fields; the checkbox
		// calls below depend on that having already run.
		setContentView(R.layout.qt_login);
		mSharedPrefrences = getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, MODE_PRIVATE);
		mCbRememberPassword.setChecked(mSharedPrefrences.getBoolean(IS_REMEMBER_PAWWWORD, false));
		mCbAutomaticLogin.setChecked(mSharedPrefrences.getBoolean(IS_AUTOMATIC_LOGIN, false));
		// Listeners are attached only after the saved states are restored, so restoring them does
		// not set off the linkage between the two boxes.
		mCbRememberPassword.setOnCheckedChangeListener(onCheckedChangeListener);
		mCbAutomaticLogin.setOnCheckedChangeListener(onCheckedChangeListener);

		String[] personName = getPersonName();

		if (personName != null && personName.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.qt_item_auto_complete, personName);
			mEtPersonName.setAdapter(adapter);
			// The most recently used account is first in the stored list, so it is the one that
			// prefills the field.
			mEtPersonName.setText(personName[0]);
			if (mCbRememberPassword.isChecked()) {
				mEtPassword.setText(mSharedPrefrences.getString(PASSWORD, ""));
			}
		}

		((XXTApplication) getApplication()).addActivity(this);
	}

	/**
	 * Called from setContentView in onCreate, before any other field use; the logo bitmap loaded
	 * here is recycled in onDestroy.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		ImageView imageView = (ImageView) findViewById(R.id.login_img_logo);
		mBitmap = ImageUtility.readBitMap(this, R.drawable.public_logo);
		imageView.setImageBitmap(mBitmap);

		mEtPersonName = (AutoCompleteTextView) findViewById(R.id.login_editText_personName);
		mEtPassword = (EditText) findViewById(R.id.login_editText_password);
		mCbRememberPassword = (CheckBox) findViewById(R.id.login_checkBox_remember_password);
		mCbAutomaticLogin = (CheckBox) findViewById(R.id.login_checkBox_automatic_login);
		loginForgetPassword = (TextView)findViewById(R.id.login_forget_password);
		
		loginForgetPassword.setOnClickListener(this);
	}
	
	/** 
     * 当check状态改变的时候进行联动控制 
     */  
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {  
        @Override  
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            // Keeps the rule that automatic login implies a remembered password: clearing remember
            // clears automatic, and checking automatic checks remember.
            switch (buttonView.getId()) {  
            case R.id.login_checkBox_remember_password:  
                if (!isChecked)  
                    mCbAutomaticLogin.setChecked(false);  
                break;  
            case R.id.login_checkBox_automatic_login:  
                if (isChecked)  
                    mCbRememberPassword.setChecked(true);  
                break;  
            default:  
                break;  
            }  
        }  
    };  
	
	/** 
     * 自动登录Handler 
     */  
    private Handler mLoginHandler = new Handler() {  
        // The Handler is created with the activity on the main thread, so this runs there and may
        // touch the views; the intent extra counts as true when absent.
        @Override
        public void handleMessage(Message msg) {  
            // 如果标志NEED_AUTO_LOGIN为真，则以存在的帐号、密码去登录  
            if (QTLoginActivity.this.getIntent().getBooleanExtra(NEED_AUTO_LOGIN, true) && QTLoginActivity.this.mCbAutomaticLogin.isChecked()) {  
                QTLoginActivity.this.login();  
            }  
        }  
    };  

    /**
     * Runs on every resume, so returning to this screen also attempts an automatic login whenever
     * the conditions in mLoginHandler hold.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	//延迟0.5s登录
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			// Posting through the handler moves the login call from this worker thread back to
    			// the main thread.
    			mLoginHandler.sendMessage(mLoginHandler.obtainMessage());
    		}
    	}).start();
    }

	@Override
	protected void onDestroy() {
		// Releases the logo bitmap loaded in onContentChanged.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_random_password:
			//请求动态验证码
			if(mEtPersonName.getText() != null && mEtPersonName.getText().toString().length() != 0){
				// Only a non-empty account sends the request, which carries command 10005 and the
				// account alone.
				progressDialog(true,"请求动态密码中");
				BaseRequest baseRequest = new BaseRequest();
				baseRequest.setCmd(10005);
				baseRequest.setAccount(mEtPersonName.getText().toString());
				if (mGson == null){
					mGson = new Gson();
				}
				// The request is tagged with this activity's hash code, but the reply goes to this
				// anonymous callback rather than to formResult.
				AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/sys", mGson.toJson(baseRequest), this.hashCode(),
						new AsyncFormExecutor.FromCallback() {
							@Override
							public void formResult(int what, String result) {
								// The dialog is hidden before parsing; a reply that fails to parse
								// only prints its stack trace and shows nothing.
								progressDialog(false,"");
								TrendsPasswordResponse trendsPasswordResponse = null;
								try {
									trendsPasswordResponse = mGson.fromJson(result,
											TrendsPasswordResponse.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								if (trendsPasswordResponse != null) {
									showMsg(trendsPasswordResponse.getResultMsg());
								}
							}
						});
			}
			break;
		case R.id.login_forget_password:
			Intent intent = new Intent();
			intent.setClass(this, QTResetPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void login() {
		// Called before the input is validated, so it runs even when checkEdit fails.
		QTGrowthClassService.userLogin(this);
		// 验证数据合法性
		if (checkEdit()) {
			// The account is cached before the network check, so it is set even when no request is
			// sent.
			ApplicationCache.setAccount(mEtPersonName.getText().toString());
			// 判断网络是否可用
			if (!AbstractNetworkFactory.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查网络连接。", Toast.LENGTH_SHORT).show();
			} else {
				// 组装请求参数
				BaseRequest baseRequest = new BaseRequest();
				baseRequest.setCmd(10001);
				baseRequest.setAccount(mEtPersonName.getText().toString());
				baseRequest.setPsw(mEtPassword.getText().toString());
				
				try {
					// The installed version name and the SDK level are sent along with the
					// credentials.
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					baseRequest.setAppVersion(versionName);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
					// When the package lookup fails, this fallback string has its underscores
					// replaced with dots before use.
					String strVer = "2_0_0";
					strVer=strVer.replace("_", ".");
					baseRequest.setAppVersion(strVer);
				}
				
				baseRequest.setSysVersion(String.valueOf(Build.VERSION.SDK_INT));
				baseRequest.setAppId("cn.teltaren.xxt.fujian");
				
				if (mGson == null){
					mGson = new Gson();
				}
				try {
					progressDialog(true,"登陆中,请稍候...");
					// The hash code tag lets formResult match this reply; if posting throws, the
					// dialog is hidden and a failure toast shown.
					AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/sys", mGson.toJson(baseRequest), this.hashCode(), this);
				} catch (Exception e) {
					Toast.makeText(this, "登陆失败，连接出错。", Toast.LENGTH_SHORT).show();
					progressDialog(false,null);
				}
			}
		}
	}

	/**
	 * 判断帐号和密码是否合法
	 * 
	 * @return 合法返回TRUE
	 */
	private boolean checkEdit() {
		// The account is checked first; when it is empty the password is not checked, so only one
		// field shows an error and shakes at a time.
		boolean flag = true;
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.qt_shake);
		if (mEtPersonName.getText().toString() == null || mEtPersonName.getText().toString().equals("")) {
			mEtPersonName.setFocusable(true);
			mEtPersonName.requestFocus();
			mEtPersonName.setFocusableInTouchMode(true);
			mEtPersonName.setError(getString(R.string.login_personname_null_error));
			mEtPersonName.setAnimation(shake);
			flag = false;
		} else if (mEtPassword.getText().toString() == null || mEtPassword.getText().toString().equals("")) {
			mEtPassword.setFocusable(true);
			mEtPassword.requestFocus();
			mEtPassword.setFocusableInTouchMode(true);
			mEtPassword.setError(getString(R.string.login_password_null_error));
			mEtPassword.setAnimation(shake);
			flag = false;
		}
		return flag;
	}

	/**
	 * 获得帐号
	 * 
	 * @return 返回之前的所有帐号
	 */
	private String[] getPersonName() {
		String personName = mSharedPrefrences.getString(PERSON_NAME, null);
		// Entries are stored with a trailing suffix: for "amy#;bob#", removing every # and
		// splitting on ; gives ["amy", "bob"]. An empty or absent value yields null.
		return (personName == null || personName.equals("")) ? null : personName.replace(PERSON_NAME_SUFFIX, "").split(PERSON_NAME_DELIMITER);
	}

	/**
	 * 保存当前帐号(新帐号放在第一个，不存在则添加)
	 * 
	 * @param personName
	 *            新帐号
	 */
	private void setPersonName(String personName) {
		// Moves or adds the account at the front of the stored list. With "amy#;bob#" stored and
		// bob logging in, index 1 matches, ";bob#" is removed leaving "amy#", and the result is
		// "bob#;amy#"; a match at index 0 leaves the list unchanged.
		personName = personName + PERSON_NAME_SUFFIX;
		String names = mSharedPrefrences.getString(PERSON_NAME, null);
		if (names == null || names.equals("")) {
			names = personName;
		} else {
			if (names == personName) {
				return;
			}

			String[] namesArray = names.split(PERSON_NAME_DELIMITER);

			for (int i = 0; i < namesArray.length; i++) {
				if (namesArray[i].equals(personName)) {
					if (i == 0) {
						return;
					} else {
						names = names.replace(PERSON_NAME_DELIMITER + namesArray[i], "");
						names = namesArray[i] + PERSON_NAME_DELIMITER + names;
						mSharedPrefrences.edit().putString(PERSON_NAME, names).commit();
						return;
					}
				}
			}
			// An account not yet in the list is prepended, so carl turns "amy#;bob#" into
			// "carl#;amy#;bob#".
			names = personName + PERSON_NAME_DELIMITER + names;
		}
		mSharedPrefrences.edit().putString(PERSON_NAME, names).commit();
	}

	@Override
	public void formResult(int what, String result) {
		// Replies tagged with another request's hash code are ignored apart from hiding the
		// dialog.
		if(what != this.hashCode()){
			progressDialog(false,null);
			return ;
		}
		// A null result is treated as a failed connection.
		if(result == null){
			Toast.makeText(this,"服务器连接失败...", Toast.LENGTH_SHORT).show();
			progressDialog(false,null);
			return ;
		}
		if (mGson == null){
			mGson = new Gson();
		}
		LoginResponse loginResponse = null;
		try{
			loginResponse =  mGson.fromJson(result, LoginResponse.class);
			System.out.println(" 用户信息:" + mGson.toJson(loginResponse));
		}catch(JsonSyntaxException e){
			e.printStackTrace();
			// When the reply is not valid JSON, the raw reply text itself is shown to the user.
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			progressDialog(false,null);
			return ;
		}
		// Only a result state of 1 counts as success; otherwise the server's message is shown.
		if(loginResponse.getResultState() != 1){
			Toast.makeText(this,loginResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
			progressDialog(false,null);
			return ;
		}
		// Replies carrying command 10005 get no further handling; for the others, the update info
		// goes to the application before any preference is written.
		if(loginResponse.getCmd() != 10005){
			((XXTApplication) getApplication()).initGlobal(loginResponse.getVersionCode(), loginResponse.getVersionUrl(),
					loginResponse.getVersionDesc(), loginResponse.getMustUpdate()); 
			
			// 保存选择框状态
			mSharedPrefrences.edit().putBoolean(IS_REMEMBER_PAWWWORD, mCbRememberPassword.isChecked()).commit();
			mSharedPrefrences.edit().putBoolean(IS_AUTOMATIC_LOGIN, mCbAutomaticLogin.isChecked()).commit();
			
			// 保存帐号
			setPersonName(mEtPersonName.getText().toString());
			
			// 记住密码
			if (mCbRememberPassword.isChecked()) {
				// Unticking remember overwrites any stored password with an empty string, so
				// onCreate prefills nothing next time.
				mSharedPrefrences.edit().putString(PASSWORD, mEtPassword.getText().toString()).commit();
			} else {
				mSharedPrefrences.edit().putString(PASSWORD, "").commit();
			}
			
			Intent intent = new Intent(this, QTChooseAccountActivity.class);
			
			// The user list reaches the next screen through ApplicationCache rather than the
			// intent, so it is cached before that activity starts.
			ApplicationCache.setUserListCache(loginResponse.getItems());
		
			progressDialog(false,null);
			startActivity(intent);
		}
		
		
	}
	
	/** 
     * 显示对话框 
     */  
    private void progressDialog(boolean isShow, String msg) {  
        // The dialog is built once and cannot be cancelled by the user, so every request path has
        // to hide it itself.
        if (mProgressDialog == null) {  
            mProgressDialog = new ProgressDialog(this);  
            mProgressDialog.setCancelable(false);  
        }  
        if (isShow && !mProgressDialog.isShowing()) {  
            mProgressDialog.setMessage(msg);  
            mProgressDialog.show();  
        } else if (mProgressDialog.isShowing()) {  
            mProgressDialog.dismiss();  
        }  
    } 
}
