/*
 * Changes the signed-in user's password. submit checks that all three fields are filled and that
 * the two new entries match. It then posts the old and new password with identity fields from the
 * cached login user and account, tagged with this activity's hashCode. formResult accepts only the
 * reply with that tag, dismisses the progress dialog on every path, and on success returns result
 * 3 and finishes.
 */
package cn.teltaren.xxt.app.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.SettingAccountChangePasswordResponse;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class QTSettingAccountChangePasswordActivity extends Activity implements View.OnClickListener,
        AsyncFormExecutor.FromCallback {

    private View           setting_account_btn_back;
    private TextView       setting_account_btn_submit;

    private EditText       setting_account_change_password_old;
    private EditText       setting_account_change_password_new;
    private EditText       setting_account_change_password_new_re;

    private BaseRequest    mRequest;
    private Gson           mGson = new Gson();
    private ProgressDialog mSendingDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_setting_account_change_password);
        initView();
        loadData();
    }

    public void initView() {
        setting_account_btn_back = findViewById(R.id.setting_account_btn_back);
        setting_account_btn_back.setOnClickListener(this);
        setting_account_btn_submit = (TextView) findViewById(R.id.setting_account_btn_submit);
        setting_account_btn_submit.setOnClickListener(this);
        setting_account_change_password_old = (EditText) findViewById(R.id.setting_account_change_password_old);
        setting_account_change_password_new = (EditText) findViewById(R.id.setting_account_change_password_new);
        setting_account_change_password_new_re = (EditText) findViewById(R.id.setting_account_change_password_new_re);
    }

    public void loadData() {
    }

    /**
     * 保存
     */
    public void submit() {
        // All three inputs are trimmed, so spaces around a password are never sent and a field of
        // only spaces counts as empty.
        String _old = setting_account_change_password_old.getText().toString().trim();
        String _new = setting_account_change_password_new.getText().toString().trim();
        String _new_re = setting_account_change_password_new_re.getText().toString().trim();
        if (_old == null || _old.equals("")) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (_new == null || _new.equals("")) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (_new_re == null || _new_re.equals("")) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the two new entries are compared; a new password equal to the old one is still
        // sent.
        if (!_new_re.equals(_new)) {
            Toast.makeText(this, "两次输入新密码不一样", Toast.LENGTH_SHORT).show();
            return;
        }

        // Not cancelable; every branch of formResult dismisses it.
        mSendingDialog = ProgressDialog.show(this, null, "请稍后...", true, false);
        // 组装发送
        mRequest = new BaseRequest();
        // The user is read from the cache when submitting, so it reflects changes saved by the
        // account screen.
        UserInfo loginUser = ApplicationCache.getLoginUser(this);
        mRequest.setCmd(10007);
        mRequest.setUserId(loginUser.getUserId());
        mRequest.setAccount(ApplicationCache.getAccount());
        mRequest.setAccountType(loginUser.getAccountType());
        mRequest.setAreaAbb(loginUser.getAreaAbb());
        mRequest.setSchoolId(loginUser.getSchoolId());
        mRequest.setOldPsw(_old);
        mRequest.setNewPsw(_new);
        // hashCode serves as the request tag that formResult checks.
        AsyncFormExecutor.executePost("http://203.0.113.43:12121/mobile2/pull/combine/sys/10007", mGson.toJson(mRequest),
                                      hashCode(), this);
    }

    public void formResult(int what, String responseStr) {
        if (what == hashCode()) {

            if (responseStr == null || responseStr.equals("")) {
                Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                mSendingDialog.dismiss();
            } else {
                SettingAccountChangePasswordResponse response = null;
                try {
                    response = mGson.fromJson(responseStr, SettingAccountChangePasswordResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (response == null) {
                    Toast.makeText(this, responseStr, Toast.LENGTH_SHORT).show();
                    mSendingDialog.dismiss();
                } else {

                    // A reply fails only if result_code is present but empty, or resultState is
                    // present and not 1; when both fields are missing, the success path runs.
                    if (response.getResult_code() != null && response.getResult_code().equals("")) {
                        Toast.makeText(this, "请求出错了...", Toast.LENGTH_SHORT).show();
                        mSendingDialog.dismiss();
                        return;
                    } else if (response.getResultState() != null && response.getResultState().intValue() != 1) {
                        Toast.makeText(this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
                        mSendingDialog.dismiss();
                        return;
                    }
                    // On success the server message is shown, the keyboard is closed and the
                    // screen ends.
                    mSendingDialog.dismiss();
                    Toast.makeText(this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
                    KeyboardUtility.closeKeyboard(this);
                    //result返回给调用方
                    this.setResult(3);
                    finish();
                }
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
        // Going back finishes without setting a result.
        case R.id.setting_account_btn_back:
            this.finish();
            break;
        case R.id.setting_account_btn_submit:
            submit();
            break;
        }
    }
}
