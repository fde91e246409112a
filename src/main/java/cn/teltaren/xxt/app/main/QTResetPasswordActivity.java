package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.service.resetpsw.ResetPasswordService;
import cn.ixmera.xxt.fujian.R;

/**
 * @ClassName: QTResetPasswordActivity
 * @Description: 重置密码界面
 */
public class QTResetPasswordActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /* 验证码 */
    private TextView codeTextView;
    /* 获取验证码 */
    private TextView getCodeView;
    /* 提交 */
    private Button submitButton;
    /* 手机号码 */
    private TextView phoneNumberText;
    /* 返回按钮 */
    private View backView;
    private DatabaseProvider dp = null;

    private ProgressDialog progressDialog;

    /**
     * Countdown length in seconds. It is shown on the get-code button and passed to calculateTime.
     */
    private int num = 60;
    private String phone;
    /**
     * -1 means no role is chosen, and getting a code is refused until one is. 1 is teacher, 2 is
     * parent.
     */
    private int intUserType = -1;

    private RadioGroup roleGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_login_reset_password);
        initView();
        initValue();
    }

    /****
     * 初始化数据
     *
     * @Title: initValue
     */
    private void initValue() {
        dp = new DatabaseProvider(this);
    }

    /**
     * 初始化
     *
     * @Title: initView
     */
    private void initView() {
        backView = findViewById(R.id.reset_password_btn_back);
        backView.setOnClickListener(this);
        getCodeView = (TextView) findViewById(R.id.get_code);
        getCodeView.setOnClickListener(this);
        codeTextView = (TextView) findViewById(R.id.verify_code);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);

        roleGroup = (RadioGroup) findViewById(R.id.role_group);
        roleGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 获取验证码回调
     *
     * @ClassName: GetVertifyCodeCallBack
     */
    private final class GetVertifyCodeCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback {
        @Override
        public void onResult(String result) {
            Toast.makeText(QTResetPasswordActivity.this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重置密码回调
     *
     * @ClassName: ResetPasswardCallBack
     */
    private final class ResetPasswardCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback {
        @Override
        public void onResult(String result) {
            progressDialog.dismiss();
            Toast.makeText(QTResetPasswordActivity.this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * what 2 is a countdown tick carrying the remaining seconds. At 0 or below, the button turns
     * green and offers a retry. what 1 carries the reset result: close the dialog, show the
     * message and finish.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                // This local shadows the field, so the field stays at 60 for the next request.
                int num = ((Integer) msg.obj).intValue();
                if (num <= 0) {
                    getCodeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.qt_public_btn_normal_green));
                    getCodeView.setText("重试");
                    getCodeView.setEnabled(true);
                } else {
                    getCodeView.setText(num + "s");
                }
            }

            if (msg.what == 1) {
                progressDialog.dismiss();
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                Toast.makeText(QTResetPasswordActivity.this, baseResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.role_teacher:
                intUserType = 1;
                break;

            case R.id.role_parent:
                intUserType = 2;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                phone = phoneNumberText.getText().toString();
                // Submitting needs a phone and a code, but unlike getting a code it does not need
                // a chosen role.
                if ("".equals(phone)) {
                    Toast.makeText(this, "手机号或账号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(codeTextView.getText().toString())) {
                    Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                int code;
                try {
                    code = Integer.parseInt(codeTextView.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "验证码格式不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both the callback and handler message 1 dismiss this dialog, so it must be shown
                // before the request starts.
                progressDialog = ProgressDialog.show(this, "", "正在提交，请稍候...");
                ResetPasswordService.resetPassward(phone, code, new ResetPasswardCallBack(), mHandler);

                break;
            case R.id.reset_password_btn_back:
                finish();
                break;
            case R.id.get_code:
                phone = phoneNumberText.getText().toString();
                if ("".equals(phone)) {
                    Toast.makeText(this, "手机号或账号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (intUserType == -1) {
                    Toast.makeText(this, "请先选择账号角色!", Toast.LENGTH_SHORT).show();
                    return;
                }

                ResetPasswordService.getVertifyCode(intUserType, phone, new GetVertifyCodeCallBack());
                // Grayed out and showing "60s" at once, before the first tick arrives.
                getCodeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.qt_public_btn_normal_gray));
                getCodeView.setText(num + "s");
                getCodeView.setEnabled(false);
                ResetPasswordService.calculateTime(num, mHandler);
                break;
            default:
                break;
        }
    }
}
