/*
 * Lets the user pick which account to sign in with, reading the list from ApplicationCache or from
 * saved state and drawing each entry through the inner adapter. Choosing a row, or having exactly
 * one account while automatic login is allowed, stores that user, starts the new-message service
 * and opens the main screen. Backing out, or resuming with no cached list, posts a logout request
 * for a logged-in user, clears the cached user and list, calls the application's exit and opens
 * the login screen with NeedAutomaticLogin set to false.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.system.XXTApplication;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.List;

/**
 * Description:选择身份
 */
public class QTChooseAccountActivity extends Activity {

    /**
     * TAG
     */
    private static final String TAG = "IdentityActivity|选择帐号页面";
    /**
     * 列表
     */
    private List<UserInfo> mUserInfoList;
    /**
     * UserInfoList
     */
    private final String BUNDLE_USER_INFO_LIST = "UserInfoList";
    /**
     * 优先选择的用户ID
     */
    private int index;

    /**
     * 图片
     */
    private DisplayImageOptions mHeadOptions;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_choose_account);
        // After a restart the list comes from the saved bundle and is written back to the cache,
        // so onResume finds it there again.
        if (savedInstanceState != null) {
            mUserInfoList = (List<UserInfo>) savedInstanceState.get(BUNDLE_USER_INFO_LIST);
            ApplicationCache.setUserListCache(mUserInfoList);
        } else {
            mUserInfoList = ApplicationCache.getUserListCache();
        }

        // 如果从ApplicationCache获取的mUserInfoList为空的话，表示应用被重启，直接跳转到登录页面

        boolean needAutomaticLogin = getIntent().getBooleanExtra("NeedAutomaticLogin", true);
        // Automatic login defaults to true when the extra is absent. With a single account the
        // list is still built afterwards, because login starts other components but does not
        // finish this screen.
        if (needAutomaticLogin && mUserInfoList != null && mUserInfoList.size() == 1) {
            // 如果只有一个账号，自动登录，不需要再选择帐号
            login(mUserInfoList.get(0));
        }

        // 得到优先选择的index
        index = getIntent().getIntExtra("UserId", -1);
        ListView identityListView = (ListView) findViewById(R.id.identity_list);
        IdentityAdapter identityAdapter = new IdentityAdapter(this);
        identityListView.setAdapter(identityAdapter);
        identityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mUserInfoList directly, because the adapter's rows follow
                // that list's order one to one.
                login(mUserInfoList.get(position));

            }
        });


        // Both image caches are emptied on every creation, so avatars are fetched again. New loads
        // are then cached in memory and on disk, with corners rounded by the normal rounded-size
        // dimension.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_normal))).build();

        ((XXTApplication) this.getApplication()).addActivity(this);
    }

    /**
     * 设置用户信息，返回用户数据，跳转到首页
     *
     * @Title: login
     * @return: void
     */
    private void login(UserInfo user) {
        // The user is stored first, so it is already in ApplicationCache when the service and the
        // main screen start.
        ApplicationCache.setLoginUser(this, user);
        startService(new Intent(this, QTNewMessageUpdaterService.class));
        startActivity(new Intent(this, QTMainActivity.class));
    }

    public void onClickBack(View view) {
        if (view.getId() == R.id.identity_btn_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is cast to Serializable, so the list type and UserInfo must be serializable for
        // the bundle to keep them.
        outState.putSerializable(BUNDLE_USER_INFO_LIST, (Serializable) mUserInfoList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // 清除用户登录信息和用户列表信息,返回登录界面

        BaseRequest request;
        // Only a logged-in user triggers the server call. It sends command 10002 with the user id
        // and account type as JSON, and the result is not used here.
        if (ApplicationCache.isLogined(this)) {
            UserInfo user = ApplicationCache.getLoginUser(this);
            request = new BaseRequest();
            request.setCmd(10002);
            request.setUserId(user.getUserId());
            request.setAccountType(user.getAccountType());
            AsyncFormExecutor.executePost("http://203.0.113.43:12121/mobile2/pull/combine/sys", gson.toJson(request));
        }
        // Clearing the cached list is what later makes onResume send the user back to login if
        // this screen shows again.
        ApplicationCache.setLoginUser(this, null);
        ApplicationCache.setUserListCache(null);

        ((XXTApplication) QTChooseAccountActivity.this.getApplication()).exit();

        Intent intent = new Intent(QTChooseAccountActivity.this, QTLoginActivity.class);
        intent.putExtra("NeedAutomaticLogin", false);


        startActivity(intent);

    }

    @Override
    protected void onResume() {
        // A null cache means the list is gone, for example after a restart with no saved state.
        // The user is told to log in again and sent through the same path as the back button.
        List<UserInfo> userList = ApplicationCache.getUserListCache();
        if (userList == null) {
            Toast.makeText(this, "请重新登陆", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        super.onResume();
    }

    private class IdentityAdapter extends BaseAdapter {

        private Context mContext;

        public IdentityAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // With no list, the adapter reports zero rows after starting that same back path.
            if (mUserInfoList == null) {
                onBackPressed();
                return 0;
            }
            return mUserInfoList.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return mUserInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the image, name, type, marker and school are all set
            // below. That way a reused row keeps nothing from its previous user.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.qt_item_identity, null);
            }

            // 获得用户数据
            UserInfo userInfo = mUserInfoList.get(position);
            // 加载用户图片
            ImageLoader.getInstance().displayImage(userInfo.getThumbAvatar(), (ImageView) convertView.findViewById(R.id.identity_img), mHeadOptions, null);

            // 显示名称
            ((TextView) convertView.findViewById(R.id.identity_name)).setText(userInfo.getUserName());
            // 显示用户身份
            switch (userInfo.getAccountType()) {
                // Account type 1 is labelled teacher and 2 parent; any other value gets an empty
                // label, so a recycled row shows no stale text.
                case 1:
                    ((TextView) convertView.findViewById(R.id.identity_type)).setText("教师");
                    break;
                case 2:
                    ((TextView) convertView.findViewById(R.id.identity_type)).setText("家长");
                    break;
                default:
                    ((TextView) convertView.findViewById(R.id.identity_type)).setText("");
                    break;
            }

            // index comes from the UserId extra and defaults to -1. Without the extra, no row gets
            // the marker unless some user id equals -1.
            if (index == userInfo.getUserId()) {
                ((ImageView) convertView.findViewById(R.id.identity_index)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) convertView.findViewById(R.id.identity_index)).setVisibility(View.GONE);
            }

            // 显示学校名称
            ((TextView) convertView.findViewById(R.id.identity_school)).setText(userInfo.getSchoolName());
            return convertView;
        }
    }
}
