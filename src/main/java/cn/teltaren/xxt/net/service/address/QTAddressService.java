/*
 * Synchronises the logged-in user's address book from a server into the local database, with the
 * work done on the inherited thread pool. updateGroup posts a command 30101 request built from the
 * cached login user and replaces all stored groups. Unless told not to, it then hands the group
 * list to updateContact, which posts command 30102 once per group and replaces that group's
 * contacts. getContactZipUrl instead asks for a zip download link (30106) and passes the link and
 * a file name to a service, while Unzip, getFileString and insertDao read downloaded content and
 * store whole groups with their contacts. Database writes happen only between dp.lock and
 * dp.unlock, and each chain ends by closing the database and running the callback.
 */
package cn.teltaren.xxt.net.service.address;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.teltaren.xxt.app.address.RefressAddressService;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.ContactGroupResponse;
import cn.teltaren.xxt.net.response.ContactListResponse;
import cn.teltaren.xxt.net.response.GetAddressZipUrlResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通讯录更新
 * 
 */
public class QTAddressService extends AsyncDatabaseUpdater {
	
	/* 是否有在加载通讯录 */
	public static boolean isLoadingAddress = false;
	
	/* 本次启动是否加载过通讯录 */
	public static boolean hasLoadedAddress = false;

	/**
	 * 拉取通讯录zip
	 * @param context
	 * @param downloadUrl 下载地址
	 * @param zipName 压缩包名字
	 */
	public static final void loadAddressZip(Context context, String downloadUrl, String zipName) {
		// The download does not happen on this thread; the url and file name go to
		// RefressAddressService as the extras "downloadUrl" and "zipName".
		Intent i = new Intent(context, RefressAddressService.class);
		i.putExtra("downloadUrl", downloadUrl);
		i.putExtra("zipName", zipName);
		context.startService(i);
	}
	
	/**
	 * 更新通讯录分组信息
	 * 
	 */
	public static void updateGroup(final DatabaseProvider dp) {
		// Passes isContantUpdate as true, so contacts are refreshed after the groups.
		updateGroup(dp, true, null);
	}

	/**
	 * 更新通讯录分组信息
	 * 
	 */
	public static void updateGroup(final DatabaseProvider dp, DatabaseUpadterCallback callback) {
		updateGroup(dp, true, callback);
	}	

	/**
	 * 更新通讯录（分组和联系人）
	 * 
	 */
	public static void updateGroup(final DatabaseProvider dp, final boolean isContantUpdate) {
		updateGroup(dp, isContantUpdate, null);
	}
		
	/**
	 * 更新通讯录（分组和联系人）
	 * 
	 */
	public static void updateGroup(final DatabaseProvider dp, final boolean isContantUpdate, final DatabaseUpadterCallback callback) {
		// The method returns at once and the caller learns the outcome only through callback,
		// which is passed null on the success and no-data paths and a message string on failures.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// 前提
				Gson gson = new Gson();
				ContactGroupResponse response = null;
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				// 请求对象
				BaseRequest group = new BaseRequest();
				group.setCmd(30101); // 请求指令：获取分组列表
				group.setUserId(user.getUserId());// 登录用户id
				group.setAreaAbb(user.getAreaAbb()); // 区域简称
				group.setSchoolId(user.getSchoolId()); // 学校id
				group.setAccountType(user.getAccountType());// 账号类型 
				String requestStr = gson.toJson(group);
				String responseStr = null;
				// 请求结果
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address", requestStr, true);
				} catch (IOException e1) {
					e1.printStackTrace();
					runCallBack(callback, "网络错误");
					return;
				}
				
				// 返回结果
				try {
					response = gson.fromJson(responseStr,ContactGroupResponse.class);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
					runCallBack(callback, "获取数据失败！");
					return;
				}
				// 判断状态
				if (response == null || response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState().intValue() != 1) {
					runCallBack(callback, response.getResultMsg());
				} else {
					// 有数据
					if (response.getGroupList() != null && response.getGroupList().size() != 0) {
						//数据库处理
						ContactGroupDao dao = new ContactGroupDao(dp);
						// Retries every 10 ms until this runnable holds the provider lock, so that
						// clear and insert cannot interleave with another writer using the same
						// lock.
						while (!dp.lock(this)) {
							int count = 0;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
								if (count++ > 3) {
									dp.closeDatabase();
									runCallBack(callback, null);
									return;
								}
							}
						}
						// The whole group table is emptied before the insert, so groups absent
						// from the response disappear locally.
						dao.clear();
						dao.insert(response.getGroupList());
						dp.unlock(this);
						// 分组刷新完，如果只需要刷新分组直接关闭&返回
						if(!isContantUpdate){
							dp.closeDatabase();
							runCallBack(callback, null);
							return;
						}
						// 刷新联系人
						updateContact(dp, response.getGroupList(), callback);
					} else {
						// An empty or missing group list leaves the stored tables untouched and
						// still reports null.
						runCallBack(callback, null);
					}
				}
			}
		});
	}
	

	/**
	 * 更新联系人(需要传入分组参数)
	 * 
	 */
	public static void updateContact(final DatabaseProvider dp, final List<ContactGroup> groupList) {
		updateContact(dp, groupList,null);
	}
	
	
	/**
	 * 更新联系人(需要传入分组参数)
	 * 
	 */
	public static void updateContact(final DatabaseProvider dp, final List<ContactGroup> groupList, final DatabaseUpadterCallback callback) {
		// One BaseRequest is reused for every group, and only its group id and group type are
		// overwritten on each pass.
		pool.execute(new Runnable() {
			@Override
			public void run() {//循环遍历
				// 前提
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				ContactDao dao = new ContactDao(dp);
				// 请求对象
				BaseRequest group = new BaseRequest();
				group.setCmd(30102); // 请求指令：获取联系人列表
				group.setUserId(user.getUserId());// 登录用户id
				group.setAreaAbb(user.getAreaAbb()); // 区域简称
				group.setSchoolId(user.getSchoolId()); // 学校id	
				group.setAccountType(user.getAccountType());// 账号类型 
				
				String requestStr;
				String responseStr;
				// A network error, null body, bad JSON, state other than 1 or empty contact list
				// for one group skips to the next group without a message. That group's stored
				// contacts stay as they were, and the callback still gets null even if every group
				// failed.
				for (ContactGroup cGroup : groupList) {// 遍历
					group.setGroupId(cGroup.getGroupId());  // 分组id
					group.setGroupType(cGroup.getGroupType());  // 分组类型
					//请求参数转字符串
					requestStr = gson.toJson(group);
					
					// 请求结果字符串
					try {
						responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address", requestStr,true);
					} catch (IOException e1) {
						continue;
					}
					if (responseStr==null)  continue;
					// 返回结果解析
					ContactListResponse response;
					try{
						response = gson.fromJson(responseStr,ContactListResponse.class);
					}catch(JsonSyntaxException e){
						continue;
					}
					// 判断状态
					if (response == null || response.getResultState() == null || response.getResultState().intValue() != 1) {
						continue;// 继续下一个请求
					} else {
						if (response.getManList() == null || response.getManList().size() == 0) {
							continue;// 继续下一个请求
						}
					}
					//有数据，数据库操作
					boolean dbInterrupt = false;
					while (!dp.lock(this)) {
						int count = 0;
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							if (count++ > 3) {
								dbInterrupt = true;
								break;
							}
						}
					}
					if(dbInterrupt) continue;// 继续下一个请求
					// Only this group's contacts are cleared, so contacts of groups whose request
					// failed survive.
					dao.clear(cGroup.getGroupId());//清空该组id的联系人
					dao.insert(response.getManList(),cGroup.getGroupId(),cGroup.getGroupName());//插入
					dp.unlock(this);
				}
				//结束
				dp.closeDatabase();
				runCallBack(callback, null);
			}
		});
	}
	
	
	/**
	 * 获取压缩下载出来链接
	 * 
	 */
	public static void getContactZipUrl(final Context context, final DatabaseProvider dp) {
		getContactZipUrl(context, dp, null);
	}
	
	
	/**
	 * 获取压缩下载出来链接
	 * 
	 */
	public static void getContactZipUrl(final Context context, final DatabaseProvider dp, final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// The flag is reset on every early exit below, but not on the path that starts the
				// download service.
				isLoadingAddress = true;
				// 前提
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				// 请求对象
				BaseRequest addressZip = new BaseRequest();
				addressZip.setCmd(30106); // 请求指令：获取通讯录压缩包地址
				addressZip.setUserId(user.getUserId());// 登录用户id
				addressZip.setAreaAbb(user.getAreaAbb()); // 区域简称
				addressZip.setSchoolId(user.getSchoolId()); // 学校id	
				addressZip.setAccountType(user.getAccountType());// 账号类型 
				
				// 请求参数转字符串
				String requestStr = gson.toJson(addressZip);
				
				// 请求结果
				String responseStr;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address",requestStr,true);
					System.out.println("通讯录："+responseStr);
				} catch (IOException e) {
					e.printStackTrace();
					isLoadingAddress = false;
					runCallBack(callback, "网络错误");
					return;
				}
				
				// 返回结果解析
				GetAddressZipUrlResponse response;
				try{
					response = gson.fromJson(responseStr,GetAddressZipUrlResponse.class);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
					isLoadingAddress = false;
					runCallBack(callback, "获取数据失败！");
					return;
				}
				// 判断状态
				if (response == null || response.getResultState() == null) {
					isLoadingAddress = false;
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState().intValue() != 1) {
					isLoadingAddress = false;
					runCallBack(callback, response.getResultMsg());
				} else {
					//下载zip
					String downloadUrl = response.getDownUrl();
					// An empty link ends the run without calling the callback.
					if (downloadUrl == null || downloadUrl.equals("")) {
						//链接为空，直接结束
						isLoadingAddress = false;
						return;
					}
					//获取文件名
					String zipName;
					// The name is the text after the last '/', cut before the last '?' when there
					// is one, so ".../a/book.zip?t=1" gives "book.zip".
					if (downloadUrl.lastIndexOf("?") != -1) {
						//有参数
						zipName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1, downloadUrl.lastIndexOf("?"));
					} else {
						//无参数
						zipName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
					}
					// The name is handed on as zipName, so a name that is, or decodes to, "." or
					// "..", or that holds a separator or NUL, stops the run without a callback.
					if (!isPlainFileName(zipName)) {
						isLoadingAddress = false;
						return;
					}
					//加载
					loadAddressZip(context, downloadUrl, zipName);
				}
			}
		});
	}
	
	
	/**
	 * Checks both the raw name and its UTF-8 URL-decoded form. For example, "..%2Fx" passes the
	 * raw check but decodes to "../x", which contains '/', so the result is false. If decoding
	 * throws on a malformed escape, the raw check alone decides.
	 */
	private static boolean isPlainFileName(String name) {
		if (!isSingleSegment(name)) {
			return false;
		}
		try {
			return isSingleSegment(URLDecoder.decode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return true;
		} catch (IllegalArgumentException e) {
			return true;
		}
	}

	/**
	 * Accepts a single non-empty path segment: not null, not "." or "..", and with no '/', '\\' or
	 * NUL character.
	 */
	private static boolean isSingleSegment(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') == -1
				&& name.indexOf('\\') == -1 && name.indexOf('\0') == -1;
	}

	/**
	 * 联系人请求
	 */
	public static String getContactsRequest(Context context, String postUrl,
			String cmd, Map<String, Object> params) throws Exception {
		try {
			StringBuffer sb;
			byte[] bypes;

			// cmd is appended to postUrl as one more path segment.
			URL url = new URL(postUrl + "/" + cmd);
			HttpURLConnection urlconn = (HttpURLConnection) url
					.openConnection();
			urlconn.setRequestProperty("user-agent",
					"mozilla/4.7 [en] (win98; i)");
			urlconn.setRequestProperty("X-Forwarded-For", "127.0.0.1");
			urlconn.setConnectTimeout(30000);
			urlconn.setReadTimeout(30000);
			urlconn.setRequestMethod("POST");
			urlconn.setUseCaches(false);
			urlconn.setDoOutput(true);
			urlconn.setDoInput(true);

			// The body is a flat JSON object built by hand, where every key and every
			// String.valueOf(value) is Gson-encoded as a string. For example, {a=1, b=null}
			// becomes {"a":"1","b":"null"}, with pairs in the map's iteration order.
			Set<?> set = params.keySet();

			sb = new StringBuffer();
			sb.append("{");
			Gson gson = new Gson();
			for (Object element : set) {
				// A length above 1 means a pair already follows "{", so the comma goes before
				// every pair except the first.
				if (sb.length() > 1) {
					sb.append(",");
				}
				sb.append(gson.toJson(element.toString()));
				sb.append(":");
				sb.append(gson.toJson(String.valueOf(params.get(element))));
			}
			sb.append("}");

			// getBytes here and new String below use the platform default charset.
			bypes = sb.toString().getBytes();

			urlconn.getOutputStream().write(bypes);

			// The response body is read as gzip, so a plain body makes this throw and the method
			// returns "".
			GZIPInputStream in = new GZIPInputStream(urlconn.getInputStream());

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, len);
			}

			byte[] data = bos.toByteArray();
			bos.close();
			in.close();
			String responseBody = new String(data);
			urlconn.disconnect();
			Log.d("FFFFF", "responseBody = " + responseBody);
			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解压zip文件，读取其中所有文本内容
	 */
	public static String Unzip(String zipFile) {

		StringBuilder s = new StringBuilder();
		ZipInputStream zis = null;
		BufferedReader in = null;

		try {
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);

			ZipEntry ze;
			// The text of every non-directory entry is concatenated in entry order with line
			// breaks dropped, so lines "{\"a\":" and "1}" become {"a":1}.
			while ((ze = zis.getNextEntry()) != null) {
				try {
					if (!ze.isDirectory()) {
						in = new BufferedReader(new InputStreamReader(zis,
								"utf-8"));
						String unzipStr = null;
						while ((unzipStr = in.readLine()) != null) {
							s.append(unzipStr);
						}
					}
				} catch (Exception e) {
					// A failure inside one entry is printed and the loop goes on to the next
					// entry.
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If the file cannot be opened, whatever was gathered is returned, possibly "".
		return s.toString();
	}

	private static final int BUFFER = 1024;

	public static void insertDao(DatabaseProvider dp, List<ContactGroup> contact) {
		System.out.println("插入数据库");
		ContactGroupDao dao = new ContactGroupDao(dp);
		// The lock owner here is the class object, whereas the pooled runnables lock with
		// themselves.
		while (!dp.lock(QTAddressService.class)) {
			int count = 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (count++ > 3) {
					dp.closeDatabase();
					return;
				}
			}
		}
		// Both the entire group table and the entire contact table are replaced. Each group's
		// embedded contact list is then inserted, tagged with that group's id and name.
		dao.clear();
		dao.insert(contact);
		ContactDao contactDao = new ContactDao(dp);
		contactDao.clear();
		for (ContactGroup item : contact) {
			contactDao.insert(item.getContactList(), item.getGroupId(),
					item.getGroupName());
		}
		dp.unlock(QTAddressService.class);
		// The database is closed here, both on success and on the interrupted-lock exit above.
		dp.closeDatabase();
	}

	/***
	 * 读取文件内容，到字符串
	 */
	public static String getFileString(String FileName) {
		File myFile = new File(FileName);
		String sContent = "";
		// A missing file is only logged; the FileReader below then throws, and the method returns
		// "".
		if (!myFile.exists()) {
			System.err.println("Can't Find " + FileName);
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(myFile));
			String line;
			// Lines are joined with no separator between them.
			while ((line = in.readLine()) != null)
				sContent += line;
			in.close();
		} catch (IOException e) {
			e.getStackTrace();
		}

		return sContent;
	}
	

}
