/*
 * Turns a list of ContactGroup into a two-level expandable list: each group row shows the group
 * name, and each child row shows one contact's name, phone and avatar with call, SMS and chat
 * buttons. setData must run before the list asks for counts or views, because items starts null
 * and every count and lookup reads it. The call button does not dial here; it sends a Message with
 * what = 1 and the contact to the Handler given to the constructor. The SMS and chat buttons start
 * activities through the Activity given to the constructor. The caller's sectionMap maps a leading
 * character to a list position for section jumps.
 */
package cn.teltaren.xxt.app.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.widget.AnimatedExpandableListView;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class NewContactsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements SectionIndexer {
	private int userType = 0;
	private List<ContactGroup> items;
	private Context mContext;
	private LayoutInflater inflater;
	/** SectionIndexer需要的数据 */
	private HashMap<Character, Integer> sectionMap;
	private Activity mActivity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Handler mHandler;
	
	private DisplayImageOptions options;
	
	/**
	 * Only the inflater is set here. The button listeners use mActivity and mHandler, and
	 * getPositionForSection uses sectionMap, and this constructor leaves all of these null, so a
	 * list that uses those features needs the five-argument constructor.
	 */
	public NewContactsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public NewContactsAdapter(Context context, Activity ac,
			HashMap<Character, Integer> sectionMap, int userType, Handler mHandler) {
		this.inflater = LayoutInflater.from(context);
		this.mActivity = ac;
		this.mContext = context;
		this.userType = userType;
		this.sectionMap = sectionMap;
		this.mHandler = mHandler;
		// Shared avatar display options, passed to every displayImage call in getRealChildView.
		options = ImageUtility.getAvatarDisplayImageOptions();
	}
	
	/**
	 * The list is kept by reference, not copied, so later changes to it show up on the next
	 * redraw.
	 */
	public void setData(List<ContactGroup> groups) {
		this.items = groups;
	}

	public Contact getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getContactList().get(childPosition);
	}

	/**
	 * The id is the child's position inside its group, so it is unique only within that group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Builds or recycles one contact row. A new view gets a ContactHolder that caches its subviews
	 * in the view's tag, and a recycled view reuses the holder from its tag instead of calling
	 * findViewById again.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The item is final so the listeners below can capture it. The listeners are attached
		// again on every bind, so a recycled row acts on the contact it shows now, not the one it
		// was first built for.
		final Contact item = getChild(groupPosition, childPosition);
		ContactHolder holder = null;
		if (convertView == null) {
			holder = new ContactHolder();
			convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
			holder.tvGroupTag = (TextView) convertView.findViewById(R.id.contact_list_item_group_tag);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
			holder.tvContactName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.tvContactPhone = (TextView) convertView.findViewById(R.id.contact_phone);
			holder.imgCall = (ImageView) convertView.findViewById(R.id.contact_call);
			holder.imgSms = (ImageView) convertView.findViewById(R.id.contact_sms);
			holder.imgChat = (ImageView) convertView.findViewById(R.id.contact_chat);
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder)convertView.getTag();
		}

		holder.tvContactName.setText(item.getLinkManName());
		holder.tvContactPhone.setText(item.getPhone());
		imageLoader.displayImage(item.getThumbAvatar(), holder.imgAvatar, options);
		//打电话
		holder.imgCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// The adapter only reports the tap; the Handler's owner decides what what = 1 does
				// with the Contact in obj.
				msg.what = 1;
				msg.obj = item;
				mHandler.sendMessage(msg);
			}
		});

		//发短信
		holder.imgSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto: URI opens an SMS composer addressed to the contact's phone, for
				// example "smsto:13800000000".
				mActivity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getPhone())));
			}
		});
		//聊一聊
		holder.imgChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, QTChatActivity.class);
				// putExtra only compiles here if Contact is Serializable or Parcelable. The key
				// matches QTContactInfoActivity.BUNDLE_CONTACT.
				intent.putExtra("BUNDLE_CONTACT", item);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return items.get(groupPosition).getContactList().size();
	}

	@Override
	public ContactGroup getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The group header shows only the group name, and isExpanded does not change the row.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ContactGroup item = getGroup(groupPosition);
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.textTitle);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.title.setText(item.getGroupName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Reports stable ids even though group and child ids are plain positions, as returned by
		// getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	private static class GroupHolder {
		TextView title;
	}

	private static class ContactHolder {
		TextView tvGroupTag;
		ImageView imgAvatar;
		TextView tvContactName;
		TextView tvContactPhone;
		ImageView imgCall;
		ImageView imgSms;
		ImageView imgChat;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The section index is cast to a char before the lookup, so 66 looks up 'B'. A character with
	 * no entry in sectionMap gives -1.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		Integer postion = sectionMap.get((char)sectionIndex);
		return postion == null ? -1 : postion;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	private String name = "";
	public void isCanCall(String name){
		this.name = name;
	}
}
