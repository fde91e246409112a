/*
 * Lets the user pick message recipients group by group, keeping the picks in one ContactSelecter
 * per contact group. The selecter list is shared through the static
 * QTSendGroupMessageActivity.GROUP_SELECET_LIST, so picks survive leaving and reopening this
 * screen. Three stacked lists show the state: the group list when mSelecter is null, one group's
 * contacts when mSelecter is set, and a search list while the search box has text. Each click or
 * selection change calls refreshCount for the total and btnAllClickTextChange, which sets the
 * select-all button text and the isAllSelected flag from whichever list is showing. onBackPressed
 * unwinds search first, then the opened group, then the activity.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 联系人分组选择计数类
 */
public class QTGroupChoiceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One selecter per group, in database order; the same instance is stored in the static shared
	 * list, so changes here are seen by the sending activity.
	 */
	private List<ContactSelecter> mGroupSelecterList;
	private UserInfo userInfo;

	/**
	 * 分组list适配器
	 */
	private GroupListAdapter mGroupListAdapter;
	private ContactListAdapter mContactListAdapter;

	/**
	 * 搜索结果列表适配器
	 */
	private SearchListAdapter mSearchListAdapter;

	/**
	 * Group whose contacts are open, or null while the group list is showing; onClick,
	 * onBackPressed and btnAllClickTextChange branch on it.
	 */
	private ContactSelecter mSelecter;

	/**
	 * Created with the activity on the main thread, so posted work runs on the UI thread after
	 * onCreate returns.
	 */
	private Handler mHandler = new Handler();

	public static final String GROUP_SELECTER_IMPLEMENT = "GROUP_SELECTER_IMPLEMENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userInfo = ApplicationCache.getLoginUser(QTGroupChoiceActivity.this);
		// On the first entry an empty list is published to the static field before it is filled,
		// so RefreshList later fills the very instance the sender reads; on later entries earlier
		// picks are reused and nothing is reloaded.
		if (QTSendGroupMessageActivity.GROUP_SELECET_LIST == null) {
			mGroupSelecterList = new ArrayList<ContactSelecter>();
			QTSendGroupMessageActivity.GROUP_SELECET_LIST = mGroupSelecterList;

			mGroupListAdapter = new GroupListAdapter();
			mSearchListAdapter = new SearchListAdapter();

			// Posting defers the database load until the lists are bound below, because
			// RefreshList ends by notifying mGroupListAdapter.
			mHandler.post(new RefreshList());
		} else {
			mGroupSelecterList = QTSendGroupMessageActivity.GROUP_SELECET_LIST;

			mGroupListAdapter = new GroupListAdapter();
			mSearchListAdapter = new SearchListAdapter();
		}

		setContentView(R.layout.qt_group_choice);
		((ListView) findViewById(R.id.group_choice_group_list)).setAdapter(mGroupListAdapter);
		((ListView) findViewById(R.id.group_choice_group_list)).setOnItemClickListener(this);

		((ListView) findViewById(R.id.group_choice_search_list)).setAdapter(mSearchListAdapter);
		((ListView) findViewById(R.id.group_choice_search_list)).setOnItemClickListener(this);

		((EditText) findViewById(R.id.group_choice_edit_person)).addTextChangedListener(searchWatcher);

		// Must follow setContentView, since it looks up the count view; with a reused list it
		// shows the earlier total at once.
		refreshCount();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		System.out.println("点击");
		switch (v.getId()) {
		case R.id.group_choice_btn_back: //返回按钮
			onBackPressed();
			break;
		// The action depends on which list is visible: search results, one group's contacts, or
		// all groups.
		case R.id.group_choice_btn_all: //全选按钮
			//判断当前是不是搜索列表时
			if (findViewById(R.id.group_choice_search_list).isShown()) {//判断当前是不是搜索列表
				//取消全选搜索列表
				if (isAllSelected) {//判断当前是不是全部选中
					//取消全选操作
					final int searchResultCount = mSearchListAdapter.getCount();
					for (int i = 0; i < searchResultCount; i++) {
						// Contacts with isCustomer 0 and linkManType 2 are never touched, matching
						// SearchListAdapter.isEnabled.
						if (!(mSearchListAdapter.getItem(i).getIsCustomer() == 0 && mSearchListAdapter.getItem(i)
								.getLinkManType() == 2)) {
							// The selecter that owns the i-th result is found through getSelecter;
							// both getItem and getSelecter rescan every group, so this loop grows
							// with results times contacts.
							mSearchListAdapter.getSelecter(i).removeSelectedItem(mSearchListAdapter.getItem(i));
						}
					}
					mSearchListAdapter.notifyDataSetChanged();
					// The group and contact lists behind the search show the same selection state,
					// so they are refreshed too.
					mGroupListAdapter.notifyDataSetChanged();
					if (mSelecter != null)
						mContactListAdapter.notifyDataSetChanged();
				} else { // 全选搜索列表
					// The dialog returns at once, so this callback refreshes the count and button
					// text itself after the user confirms.
					new AlertDialog.Builder(QTGroupChoiceActivity.this)
							.setMessage(R.string.group_choice_if_select_all)
							.setNegativeButton(R.string.action_cancle, null)
							.setPositiveButton(R.string.action_ok, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									final int searchResultCount = mSearchListAdapter.getCount();
									for (int i = 0; i < searchResultCount; i++) {
										if (mSearchListAdapter.getItem(i).getIsCustomer() == 0
												&& mSearchListAdapter.getItem(i).getLinkManType() == 2
												) {
											//do nothing. can't select it.
										} else {
											mSearchListAdapter.getSelecter(i).selectedItem(mSearchListAdapter.getItem(i));
										}
									}
									mSearchListAdapter.notifyDataSetChanged();
									mGroupListAdapter.notifyDataSetChanged();
									if (mSelecter != null)
										mContactListAdapter.notifyDataSetChanged();
									QTGroupChoiceActivity.this.refreshCount();
									btnAllClickTextChange();
								}
							}).show();
				}
			} else if (mSelecter != null) {//判断当前是不是非全组联系人列表
				// Inside a group the toggle direction comes from the group's own state, not from
				// isAllSelected.
				if (mSelecter.isSelectedAll()) {
					mSelecter.cleanAllSelected();
				} else {
					new AlertDialog.Builder(QTGroupChoiceActivity.this).setMessage(R.string.group_choice_if_select_all_contact).
							setNegativeButton(R.string.action_cancle, null).
							setPositiveButton(R.string.action_ok, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mSelecter.selectedAll();
									mContactListAdapter.notifyDataSetChanged();
									QTGroupChoiceActivity.this.refreshCount();
									btnAllClickTextChange();
								}
							}).show();
				}
				// Runs before any dialog answer, so after a confirmation the callback above
				// refreshes the list again.
				mContactListAdapter.notifyDataSetChanged();
			} else {
				if (isAllSelected) {
					for (ContactSelecter selecter : mGroupSelecterList) {
						selecter.cleanAllSelected();
					}
				} else {
					new AlertDialog.Builder(QTGroupChoiceActivity.this)
							.setMessage(R.string.group_choice_if_select_all_group)
							.setNegativeButton(R.string.action_cancle, null)
							.setPositiveButton(R.string.action_ok, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									for (ContactSelecter selecter : mGroupSelecterList) {
										// Groups already fully selected are skipped.
										if (!selecter.isSelectedAll()) {
											selecter.selectedAll();
										}
									}
									mGroupListAdapter.notifyDataSetChanged();
									QTGroupChoiceActivity.this.refreshCount();
									btnAllClickTextChange();
								}
							}).show();
				}
				mGroupListAdapter.notifyDataSetChanged();
			}
			// Runs right away for every branch; when a dialog is open it shows the state before
			// the user answers, and the dialog callback calls it again.
			btnAllClickTextChange();
			refreshCount();
			break;

		case R.id.group_choice_btn_ok:
			onBackPressed();
			break;
		}
	}

	/**
	 * Set only in search and group modes; in contact mode the button uses mSelecter.isSelectedAll
	 * instead.
	 */
	private boolean isAllSelected = false;

	/**
	 * Recomputes the select-all state and button label for the visible list and resets the OK
	 * button label.
	 */
	private void btnAllClickTextChange() {
		if (findViewById(R.id.group_choice_search_list).isShown()) {
			isAllSelected = true;
			final long start = System.currentTimeMillis();
			final int searchResultCount = mSearchListAdapter.getCount();
			for (int i = 0; i < searchResultCount; i++) {
				// Disabled rows are ignored, so results made only of non-customer parents, or no
				// results at all, leave the flag true and show the cancel-all label.
				if (mSearchListAdapter.isEnabled(i)
						&& !mSearchListAdapter.getSelecter(i).isSelected(mSearchListAdapter.getItem(i))) {
					isAllSelected = false;
					break;
				}
			}
			// Prints how many milliseconds the scan took to standard output.
			System.out.println(System.currentTimeMillis() - start);
			if (isAllSelected) {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
			} else {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
			}
			((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
		} else if (mSelecter == null) {
			isAllSelected = true;
			for (ContactSelecter selecter : mGroupSelecterList) {
				// Empty groups are ignored; with no groups, or only empty ones, the flag stays
				// true.
				if (selecter.getContacts().size() != 0 &&
						!selecter.isSelectedAll()) {
					isAllSelected = false;
					break;
				}
			}
			if (isAllSelected) {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
			} else {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
			}
			((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
		} else {
			if (mSelecter.isSelectedAll()) {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
			} else {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
			}
			((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("选择----->>>");
		switch (parent.getId()) {
		case R.id.group_choice_group_list:
			// The row position indexes mGroupSelecterList directly, because GroupListAdapter reads
			// that same list.
			mSelecter = mGroupSelecterList.get(position);

			// Created on the first group open only; its methods read mSelecter, so it is bound
			// once mSelecter is set, and its clicks come back here by list id.
			if (mContactListAdapter == null) {
				mContactListAdapter = new ContactListAdapter();
				((ListView) findViewById(R.id.group_choice_contact_list)).setAdapter(mContactListAdapter);
				((ListView) findViewById(R.id.group_choice_contact_list)).setOnItemClickListener(this);
			}

			parent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.qt_push_left_out));
			findViewById(R.id.group_choice_contact_list).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.qt_push_right_in));
			((ListView) findViewById(R.id.group_choice_contact_list)).setVisibility(View.VISIBLE);
			// Invalidated rather than changed because the backing group itself has been swapped.
			mContactListAdapter.notifyDataSetInvalidated();
			btnAllClickTextChange();
			break;
		case R.id.group_choice_contact_list:
			// 如果没有客户不能选中
			if (mSelecter.getContacts().get(position)
					.getIsCustomer() == 0
					&& mSelecter.getContacts().get(position)
							.getLinkManType() == 2) {
				// Non-customer parent rows can't be picked.
				return;
			}
			// The check icon is then set from the resulting state, so only this row is redrawn
			// instead of the whole list.
			mSelecter.selectedItem(position);

			if (mSelecter.isSelected(mSelecter.getContacts().get(position))) {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
						.setImageResource(R.drawable.check_box_white_press);
			} else {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
						.setImageResource(R.drawable.check_box_white_normal);
			}
			refreshCount();
			btnAllClickTextChange();
			break;
		case R.id.group_choice_search_list:
			System.out.println("搜索列表");
			// Both lookups map the result position back to its contact and owning group by
			// rescanning all groups.
			ContactSelecter selecter = mSearchListAdapter.getSelecter(position);
			Contact item = mSearchListAdapter.getItem(position);
			// 如果没有客户不能选中
			if (item.getIsCustomer() == 0
					&& item
							.getLinkManType() == 2) {
				return;
			}
			selecter.selectedItem(item);

			if (selecter.isSelected(item)) {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
						.setImageResource(R.drawable.check_box_white_press);
			} else {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
						.setImageResource(R.drawable.check_box_white_normal);
			}
			refreshCount();
			btnAllClickTextChange();
			break;
		}
	}

	/**
	 * Sums getSelectedCount over all groups; with 3 picked in one group and 2 in another it shows
	 * 5.
	 */
	public void refreshCount() {
		int count = 0;
		for (ContactSelecter seleter : mGroupSelecterList) {
			count += seleter.getSelectedCount();
		}

		((TextView) findViewById(R.id.group_choice_count)).setText(String.valueOf(count));
	}

	/**
	 * Each press leaves one level: the search list, then an opened group, and only then the
	 * activity.
	 */
	@Override
	public void onBackPressed() {

		KeyboardUtility.closeKeyboard(this);

		// The search list sits on top, so it is closed first.
		if (((ListView) findViewById(R.id.group_choice_search_list)).isShown()) {
			((ListView) findViewById(R.id.group_choice_search_list)).setAnimation(AnimationUtils.loadAnimation(
					QTGroupChoiceActivity.this, R.anim.qt_push_right_out));
			findViewById(R.id.group_choice_group_list).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.qt_push_left_in));
			findViewById(R.id.group_choice_contact_list).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.qt_push_left_in));
			// Hiding the list before clearing the text matters: the clear fires searchWatcher with
			// empty text, and because the list is no longer shown the watcher does not call back
			// into this method.
			findViewById(R.id.group_choice_search_list).setVisibility(View.GONE);
			mGroupListAdapter.notifyDataSetChanged();
			if (mSelecter != null)
				mContactListAdapter.notifyDataSetChanged();
			((EditText) findViewById(R.id.group_choice_edit_person)).setText(null);
			btnAllClickTextChange();
		} else if (mSelecter != null) {
			findViewById(R.id.group_choice_contact_list).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.qt_push_right_out));
			findViewById(R.id.group_choice_group_list).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.qt_push_left_in));
			((ListView) findViewById(R.id.group_choice_contact_list)).setVisibility(View.GONE);
			// Clearing mSelecter puts the screen back in group mode for the later checks.
			mSelecter = null;
			mGroupListAdapter.notifyDataSetChanged();
			btnAllClickTextChange();
		} else
			super.onBackPressed();
	}

	/**
	 * Shows the search list while the box has text and leaves it when the text becomes empty.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				if (findViewById(R.id.group_choice_search_list).isShown())
					onBackPressed();
			} else {
				// On the first character the search list is not shown yet, so this pass still
				// computes the label for the group or contact mode.
				btnAllClickTextChange();

				if (!findViewById(R.id.group_choice_search_list).isShown()) {
					findViewById(R.id.group_choice_group_list).setAnimation(
							AnimationUtils.loadAnimation(QTGroupChoiceActivity.this, R.anim.qt_push_left_out));
					findViewById(R.id.group_choice_contact_list).setAnimation(
							AnimationUtils.loadAnimation(QTGroupChoiceActivity.this, R.anim.qt_push_left_out));
					findViewById(R.id.group_choice_search_list).setVisibility(View.VISIBLE);
					findViewById(R.id.group_choice_search_list).setAnimation(
							AnimationUtils.loadAnimation(QTGroupChoiceActivity.this, R.anim.qt_push_right_in));
				}
				// Counts and items come from the current text on every call, so a change notice is
				// enough to refilter.
				mSearchListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 分组选择列表Adapter
	 *
	 */
	private class GroupListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per group, empty groups included.
			return mGroupSelecterList.size();
		}

		@Override
		public ContactSelecter getItem(int i) {
			return mGroupSelecterList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override

		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled rows keep their old listener and tag, so each branch below resets them.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.qt_item_group_choice,
						null);
			}
			ContactSelecter selecter = getItem(i);
			((TextView) view.findViewById(R.id.item_group_choice_name)).setText(selecter.getGroup().getGroupName());

			// An empty group shows an empty box and remark and loses its select-all listener, so a
			// recycled row does not keep an old one.
			if (selecter.getContacts().size() == 0) {
				//一个人都没有的情况下
				((ImageView) view.findViewById(R.id.item_group_choice_check)).setImageResource(R.drawable.check_box_none);
				((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(R.string.group_empty);
				((TextView) view.findViewById(R.id.item_group_choice_remark)).setTextColor(getResources().getColor(
						R.color.green_bg));
				// A clickable row view handles the touch itself, so the list's item click that
				// opens a group does not fire for an empty group; the other states set it back to
				// false.
				view.setClickable(true);
				view.findViewById(R.id.item_group_choice_select_all).setOnClickListener(null);
			} else {
				// The row position is stored as the tag so the shared listener can find its group.
				view.findViewById(R.id.item_group_choice_select_all).setTag(i);
				view.findViewById(R.id.item_group_choice_select_all).setOnClickListener(
						allSelectButtonOnClickListener);
				if (selecter.getSelectedContacts().size() == 0) {
					//	既不是全选也不是部分选中
					((ImageView) view.findViewById(R.id.item_group_choice_check))
							.setImageResource(R.drawable.check_box_gray_normal);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(null);
					view.setClickable(false);
				} else if (selecter.isSelectedAll()) {
					//	全选状态
					((ImageView) view.findViewById(R.id.item_group_choice_check))
							.setImageResource(R.drawable.check_box_gray_press_all);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(getResources().getString(
							R.string.select_all_with_people).replace(
									"?",
									String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setTextColor(getResources().getColor(
									R.color.orange_bg_dark));
					view.setClickable(false);
				} else {
					//	部分选中状态
					((ImageView) view.findViewById(R.id.item_group_choice_check))
							.setImageResource(R.drawable.check_box_gray_press);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(getResources().getString(
							R.string.selected_with_people).replace(
									"?",
									String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setTextColor(getResources().getColor(
									R.color.green_bg));
					view.setClickable(false);
				}
			}
			return view;
		}

		/**
		 * One listener for all rows; it toggles a whole group from the group list without opening
		 * it.
		 */
		private View.OnClickListener allSelectButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in the field below so the dialog callback can still reach the group after
				// onClick has returned.
				int position = (Integer) v.getTag();
				selecter = mGroupSelecterList.get(position);
				if (selecter.isSelectedAll()) {
					selecter.cleanAllSelected();
				} else {
					// With nothing picked, the group is selected at once; a partial pick asks
					// first, since selecting all would change what the user chose by hand.
					if (selecter.getSelectedContacts() == null || selecter.getSelectedContacts().isEmpty())
						selecter.selectedAll();
					else {
						new AlertDialog.Builder(QTGroupChoiceActivity.this)
								.setMessage(R.string.group_choice_if_select_all_contact).setNegativeButton(
										R.string.action_cancle, null)
								.setPositiveButton(R.string.action_ok,
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												selecter.selectedAll();
												mGroupListAdapter.notifyDataSetChanged();
												QTGroupChoiceActivity.this.refreshCount();
												btnAllClickTextChange();
											}
										}).show();
					}

				}
				// Runs immediately, so after a confirmation the callback refreshes again.
				mGroupListAdapter.notifyDataSetChanged();
				QTGroupChoiceActivity.this.refreshCount();
				btnAllClickTextChange();
			}

			ContactSelecter selecter;

		};
	}

	/**
	 * 搜索结果列表Adapter
	 */
	private class SearchListAdapter extends BaseAdapter {
		/**
		 * Substring match of the search text against the contact name or phone; for example "138"
		 * matches phone 13800001111.
		 */
		public boolean isBeSearched(Contact contact) {
			String sreachString = ((EditText) QTGroupChoiceActivity.this.findViewById(R.id.group_choice_edit_person))
					.getText().toString();
			if ((contact.getLinkManName() != null && contact.getLinkManName().indexOf(sreachString) >= 0)
					|| contact.getPhone() != null && contact.getPhone().indexOf(sreachString) >= 0) {
				return true;
			} else
				return false;
		}
		@Override
		public int getCount() {
			// Walks every group's contacts each time it is called, so the count follows the
			// current text.
			int i = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact contact : selecter.getContacts()) {
					if (isBeSearched(contact))
						i++;
				}
			}
			return i;
		}

		@Override
		public Contact getItem(int i) {
			// Returns the i-th match in group order, then contact order; for groups A[x match, y
			// no] and B[z match], i = 1 gives z, and a position past the end gives null.
			int j = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact contact : selecter.getContacts()) {
					if (isBeSearched(contact)) {
						if (j++ == i)
							return contact;
					}
				}
			}
			return null;
		}

		/**
		 * Same walk as getItem, returning the owning group, so the two must stay in step; a
		 * contact in two groups appears once per group.
		 */
		public ContactSelecter getSelecter(int i) {
			int j = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact contact : selecter.getContacts()) {
					if (isBeSearched(contact)) {
						if (j++ == i)
							return selecter;
					}
				}
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows for non-customer parents are disabled, so the list does not deliver their clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			return !(getItem(position).getIsCustomer() == 0 && getItem(position)
					.getLinkManType() == 2);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.qt_item_group_contact_choice,
						null);
			}

			// While the search list is hidden its rows are hidden as well.
			if (!findViewById(R.id.group_choice_search_list).isShown())
				view.setVisibility(View.GONE);
			else {
				view.setVisibility(View.VISIBLE);
				Contact item = getItem(i);
				ContactSelecter selecter = getSelecter(i);

				if (isBeSearched(item)) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
					return view;
				}

				((TextView) view.findViewById(R.id.item_group_contact_name)).setText(item.getLinkManName());

				((TextView) view.findViewById(R.id.item_group_contact_type)).setText(selecter.getGroup().getGroupName()
						+ " - " + item.getRemarks() + " - " + item.getPhone());

				// Non-customer parents show an empty box and a remark instead of a check state.
				if (item.getIsCustomer() == 0
						&& item.getLinkManType() == 2) {

					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_none);
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setText(R.string.no_customer);
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setTextColor(getResources().getColor(
									R.color.green_bg));

				} else if (selecter.isSelected(item)) {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_white_press);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText("");
				} else {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_white_normal);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText("");
				}

			}

			return view;
		}

	}

	/**
	 * 联系人列表Adapter
	 */
	private class ContactListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Valid only while a group is open, because it reads mSelecter.
			return mSelecter.getContacts().size();
		}

		@Override
		public Contact getItem(int i) {
			return mSelecter.getContacts().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean isEnabled(int position) {
			return !(getItem(position).getIsCustomer() == 0 && getItem(position)
					.getLinkManType() == 2);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.qt_item_group_contact_choice,
						null);
			}

			// A rebind can happen after back has cleared mSelecter, so the row is left as it is
			// then.
			if (mSelecter != null) {

				Contact item = getItem(i);

				((TextView) view.findViewById(R.id.item_group_contact_name)).setText(item.getLinkManName());
				// linkManType 2 gets the parents label; any other value gets the teacher label.
				if (item.getLinkManType() == 2) {
					((TextView) view.findViewById(R.id.item_group_contact_type)).setText(R.string.parents);
				} else {
					((TextView) view.findViewById(R.id.item_group_contact_type)).setText(R.string.teacher);
				}

				// Same non-customer rule as the search list, but with the gray check icons.
				if (item.getIsCustomer() == 0
						&& item
								.getLinkManType() == 2) {

					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_none);
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setText(R.string.no_customer);
					((TextView) view.findViewById(R.id.item_group_choice_remark))
							.setTextColor(getResources().getColor(
									R.color.green_bg));

				} else if (mSelecter.isSelected(item)) {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_gray_press);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText("");
				} else {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check))
							.setImageResource(R.drawable.check_box_gray_normal);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText("");
				}

			}
			return view;
		}
	}

	/**
	 * Rebuilds the groups and their contacts from the database on the UI thread.
	 */
	private class RefreshList implements Runnable {

		@Override
		public void run() {
			DatabaseProvider databaseProvider = new DatabaseProvider(QTGroupChoiceActivity.this);
			ContactGroupDao contactGroupDao = new ContactGroupDao(databaseProvider);
			ContactDao contactDao = new ContactDao(databaseProvider);

			// Cleared in place rather than replaced, so the static shared reference still points
			// at the filled list.
			mGroupSelecterList.clear();

			List<ContactGroup> groupList = contactGroupDao.findAll();
			for (ContactGroup group : groupList) {
				// Each group is paired with its contacts to make one selecter, in findAll order.
				List<Contact> contactList = contactDao.findByGroupId(group.getGroupId());
				ContactSelecter selecter = new ContactSelecter(group, contactList);
				mGroupSelecterList.add(selecter);
			}

			// The group list shows the loaded groups only after this notice.
			mGroupListAdapter.notifyDataSetChanged();

			// The provider is opened and closed within each run.
			databaseProvider.closeDatabase();
		}

	}
}
