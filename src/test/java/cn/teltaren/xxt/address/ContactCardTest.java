/*
 * Drives the address book's contact card, its row icons and both call paths in Robolectric,
 * checking the intent or dialog that each click produces. A test opens the tab through openTab and
 * taps a row or button. Host.start then builds the next screen from the activity that asked for
 * it, so each step relies on the intent the click before it recorded. checkBusiness logs in and
 * waits for the dialling status response, which the cloud-call paths show; DialTest reuses it and
 * shownDialog.
 */
package cn.teltaren.xxt.address;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.address.NewContactsActivity;
import cn.teltaren.xxt.app.address.QTAddressActivity;
import cn.teltaren.xxt.app.address.QTContactInfoActivity;
import cn.teltaren.xxt.app.dial.QTMakingCallsActivity;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.popup.QTSelectMessagePopup;
import cn.teltaren.xxt.app.popup.QTSelectPhonePopup;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;

import static cn.teltaren.xxt.address.AddressBookTest.expandable;
import static cn.teltaren.xxt.address.AddressBookTest.openTab;
import static cn.teltaren.xxt.address.AddressBookTest.shownList;
import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

	/**
	 * Runs before every test: a fresh replacement server with the dialling business opened for
	 * user 1001 only.
	 */
	@Before
	public void setUp() {
		Host.setUp().openBusiness(1001);
		// Both fields are static and outlive a single test, so a status response left by an
		// earlier test would let later waits on it pass early.
		QTAddressService.isLoadingAddress = false;
		QTDialNumberService.statusResponse = null;
	}

	/** The navigation tab, the first one after log-in, checks the dialling business when it opens. */
	static QTNavigationActivity checkBusiness(int userId, int accountType) throws Exception {
		Host.logIn(userId, accountType, null);
		// Cleared after log-in, so the wait below can only end on a response requested by the
		// navigation screen built next.
		QTDialNumberService.statusResponse = null;
		QTNavigationActivity navigation = Robolectric.buildActivity(QTNavigationActivity.class).setup().get();
		// Blocks until the background status request answers; later tests compare dialog and tip
		// texts with its result message.
		Host.waitUntil(() -> QTDialNumberService.statusResponse != null);
		return navigation;
	}

	/**
	 * Robolectric tracks the most recently created dialog, so this is whatever confirm the last
	 * click opened, or null before any was shown.
	 */
	static Dialog shownDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void cardShowsTheContactAndOffersChatAndSms() throws Exception {
		// The second radio button of the group is checked first; after that, list 2 is the one the
		// tab shows, and its first row opens the card.
		QTAddressActivity tab = openTab(1001, 1);
		((RadioButton) ((RadioGroup) tab.findViewById(R.id.phonebook_tab_group)).getChildAt(1)).setChecked(true);
		ListView list = shownList(tab, 2);
		shadowOf(list).performItemClick(0);
		QTContactInfoActivity card = Host.start(QTContactInfoActivity.class, tab);
		assertEquals("李明家长", ((TextView) card.findViewById(R.id.contact_info_contact_name)).getText().toString());
		assertEquals("家长", ((TextView) card.findViewById(R.id.contact_info_contact_type)).getText().toString());
		assertEquals("13900000002", ((TextView) card.findViewById(R.id.contact_info_phone_number)).getText().toString());

		// The message button picks no channel itself; it starts the select-message popup, whose
		// intent is reused below for a second popup.
		card.findViewById(R.id.contact_info_message).performClick();
		Intent pick = shadowOf(card).getNextStartedActivity();
		QTSelectMessagePopup popup = Robolectric.buildActivity(QTSelectMessagePopup.class, pick).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_xxt).performClick();
		Intent chat = shadowOf(popup).getNextStartedActivity();
		assertEquals(QTChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李明家长", ((Contact) chat.getSerializableExtra("BUNDLE_CONTACT")).getLinkManName());

		// A fresh popup from the same intent, because the first one already started the chat;
		// getNextStartedActivity then returns only the SMS branch's intent.
		popup = Robolectric.buildActivity(QTSelectMessagePopup.class, pick).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_message).performClick();
		// The SMS choice needs this confirm; without ok no SENDTO intent is started.
		shownDialog().findViewById(R.id.ok).performClick();
		Intent sms = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());

		// The home button closes the card instead of starting another screen.
		card.findViewById(R.id.contact_info_btn_home).performClick();
		assertEquals(true, card.isFinishing());
	}

	@Test
	public void cardOpenedFromAChatOffersItsPopups() throws Exception {
		QTAddressActivity tab = openTab(1001, 1);
		// A row's message button leads to a chat, and the chat's contact button opens the card, so
		// here the chat is the card's caller.
		shownList(tab, 1).getChildAt(0).findViewById(R.id.contact_list_item_btn_message).performClick();
		QTChatActivity chat = Host.start(QTChatActivity.class, tab);
		chat.findViewById(R.id.interlocution_btn_contact).performClick();
		QTContactInfoActivity card = Host.start(QTContactInfoActivity.class, chat);
		// Reached this way, the message and phone buttons still only start their popups; each
		// getNextStartedActivity consumes one intent, so every check must follow its own click.
		card.findViewById(R.id.contact_info_message).performClick();
		assertEquals(QTSelectMessagePopup.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		card.findViewById(R.id.contact_info_phone).performClick();
		assertEquals(QTSelectPhonePopup.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expandableRowIconsCallTextAndChat() throws Exception {
		checkBusiness(1001, 1);
		openTab(1001, 1);
		ExpandableListView groups = expandable();
		NewContactsActivity screen = (NewContactsActivity) groups.getContext();
		// Child 1 of group 0 is built straight from the adapter, so no layout pass or group
		// expansion is needed; its icons start intents from the screen that owns the list.
		View row = groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups);
		row.findViewById(R.id.contact_call).performClick();
		// The call confirm appears asynchronously, so ok is pressed only once it is showing.
		Host.waitUntil(() -> shownDialog() != null && shownDialog().isShowing());
		shownDialog().findViewById(R.id.ok).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(QTMakingCallsActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("王老师", ((Contact) call.getSerializableExtra("BUNDLE_CONTACT")).getLinkManName());
		// The SMS and chat icons act at once with no confirm: SMS carries the number as a smsto:
		// URI, chat carries the Contact.
		row.findViewById(R.id.contact_sms).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000003", sms.getDataString());
		row.findViewById(R.id.contact_chat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(QTChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王老师", ((Contact) chat.getSerializableExtra("BUNDLE_CONTACT")).getLinkManName());
	}

	@Test
	public void cardCallsFromTheDeviceOrThroughTheCloud() throws Exception {
		checkBusiness(1001, 1);
		QTAddressActivity tab = openTab(1001, 1);
		shadowOf(shownList(tab, 1)).performItemClick(0);
		QTContactInfoActivity card = Host.start(QTContactInfoActivity.class, tab);
		card.findViewById(R.id.contact_info_phone).performClick();
		Intent pick = shadowOf(card).getNextStartedActivity();

		QTSelectPhonePopup popup = Robolectric.buildActivity(QTSelectPhonePopup.class, pick).setup().get();
		// phone1 is the device path: the confirm names the number, and ok passes a tel: URI to the
		// system through ACTION_CALL.
		popup.findViewById(R.id.alert_dialog_btn_phone1).performClick();
		assertEquals("确定拨打 13900000004 吗？", text(shownDialog().getWindow().getDecorView(), R.id.content));
		shownDialog().findViewById(R.id.ok).performClick();
		Intent call = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000004", call.getDataString());

		popup = Robolectric.buildActivity(QTSelectPhonePopup.class, pick).setup().get();
		// phone2 is the cloud path: its confirm shows the status message that checkBusiness
		// loaded, and ok opens the making-calls screen instead.
		popup.findViewById(R.id.alert_dialog_btn_phone2).performClick();
		assertEquals(QTDialNumberService.statusResponse.getResultMsg(), text(shownDialog().getWindow().getDecorView(), R.id.content));
		shownDialog().findViewById(R.id.ok).performClick();
		QTMakingCallsActivity calling = Host.start(QTMakingCallsActivity.class, popup);
		// The dial text turns to the hang-up label once the call is up and back after a click on
		// the dial area; that is how the test sees a call placed and ended.
		Host.waitUntil(() -> "挂断".equals(((TextView) calling.findViewById(R.id.dial)).getText().toString()));
		calling.findViewById(R.id.dial_layout).performClick();
		Host.waitUntil(() -> "拨号".equals(((TextView) calling.findViewById(R.id.dial)).getText().toString()));
	}

	@Test
	public void parentCallsATeacherFromTheTabAndCanStopTheReminder() throws Exception {
		QTAddressActivity tab = openTab(2001, 2);
		ListView list = shownList(tab, 2);
		assertEquals("王老师", text(list.getChildAt(0), R.id.contact_list_item_user_name));
		list.getChildAt(0).findViewById(R.id.contact_list_item_btn_phone).performClick();
		assertEquals("确定拨打 13800000003 吗？", text(shownDialog().getWindow().getDecorView(), R.id.content));
		((CheckBox) shownDialog().findViewById(R.id.tips)).setChecked(true);
		// With the tips box ticked before ok, later calls skip the confirm; this one still goes
		// out from the tab as a tel: URI.
		shownDialog().findViewById(R.id.ok).performClick();
		assertEquals("tel:13800000003", shadowOf(tab).getNextStartedActivity().getDataString());

		// "don't remind" was ticked: the next call goes out at once
		list.getChildAt(1).findViewById(R.id.contact_list_item_btn_phone).performClick();
		assertEquals("tel:13800000001", shadowOf(tab).getNextStartedActivity().getDataString());
	}

	@Test
	public void teacherCallsAParentFromTheTabThroughTheCloud() throws Exception {
		checkBusiness(1001, 1);
		QTAddressActivity tab = openTab(1001, 1);
		shownList(tab, 1).getChildAt(0).findViewById(R.id.contact_list_item_btn_phone).performClick();
		shownDialog().findViewById(R.id.ok).performClick();
		QTMakingCallsActivity calling = Host.start(QTMakingCallsActivity.class, tab);
		assertEquals("赵丽家长", ((TextView) calling.findViewById(R.id.call_name)).getText().toString());
		Host.waitUntil(() -> "挂断".equals(((TextView) calling.findViewById(R.id.dial)).getText().toString()));
		// While the call is up, back is refused and the screen keeps running; only after hanging
		// up does back finish it.
		calling.onBackPressed();
		assertEquals(false, calling.isFinishing());
		calling.findViewById(R.id.dial_layout).performClick();
		Host.waitUntil(() -> "拨号".equals(((TextView) calling.findViewById(R.id.dial)).getText().toString()));
		calling.onBackPressed();
		assertEquals(true, calling.isFinishing());
	}
}
