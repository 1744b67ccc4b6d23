/*
 * Drives the money transfer screens in Robolectric against a MoneyServer listening on a local
 * socket, whose port is handed to the app through the static MobileMoneyManager.port. Each test
 * builds MoneyTransferActivity, waits for the report page, and moves through the input and confirm
 * fragments by clicking real views. Fragments are found by tag and count as showing only once
 * resumed. Results are read back from the adapters, the toasts and the transfer rows in
 * MessageDatabase. waitFor is the single point of synchronisation between the main looper and the
 * server's replies.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.stubs.MoneyServer;
import com.elvalio.mobiledialer.global_city.albatross.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Money transfer against the money server stand-in: report, new transfer and confirmation, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
	/**
	 * One day in milliseconds, used to space stored transfers across separate calendar days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private MoneyServer server;
	private ActivityController<MoneyTransferActivity> controller;
	private MoneyTransferActivity activity;
	private MessageDatabase db;

	@Before
	public void setUp() throws Exception {
		// The database singleton would otherwise survive into the next test, bound to an earlier
		// application, so it is cleared before a fresh one is built.
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, so the real port must be read back and given to
		// the app before any activity starts.
		server = new MoneyServer(0);
		MobileMoneyManager.port = server.getPort();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the server frees its port. Clearing the singleton again keeps this test's rows
		// out of the next test.
		server.close();
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
	}

	private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Polls for up to 250 rounds of 20 ms, about 5 s. Each round advances the main looper so
		// posted and delayed UI work runs, and also sleeps in real time so work on other threads,
		// such as the socket exchange with the server, can finish.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// The final check fails the test with the given label if the condition never became true.
		assertTrue(what, done.getAsBoolean());
	}

	private boolean showing(String tag) {
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment that was added but not yet resumed, or one that is going away, does not count
		// as the current page.
		return page != null && page.isResumed();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void start() throws InterruptedException {
		// setup() takes the activity through create, start and resume, but the report page can
		// arrive later, so start() waits for it.
		controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
		activity = controller.get();
		waitFor("report page", () -> showing("MoneyTransferReportFragment"));
	}

	/** From the report page to a loaded input page with the form filled. */
	private void openFilledForm() throws InterruptedException {
		view(R.id.new_money_transfer).performClick();
		fillLoadedForm();
	}

	private void fillLoadedForm() throws InterruptedException {
		// selectedAccountType must be nonzero before the form is filled, because the submit check
		// treats 0 as a missing field, as eachMissingFieldGivesFillAllToast shows.
		waitFor("input page with its lists", () -> showing("MoneyTransferInputFragment")
				&& ((Spinner) view(R.id.account_type)).getCount() > 0
				&& ((MoneyTransferInputFragment) activity.getSupportFragmentManager()
						.findFragmentByTag("MoneyTransferInputFragment")).selectedAccountType != 0);
		// typed with spaces, the numbers still go whole to the server
		((EditText) view(R.id.transaction_number)).setText("0171 100 200");
		((EditText) view(R.id.amount)).setText("50");
		((EditText) view(R.id.notification_number)).setText("0172 2");
	}

	private void submitToConfirmPage() throws InterruptedException {
		view(R.id.submit_button).performClick();
		waitFor("confirm page", () -> showing("MoneyTransferConfirmFragment"));
	}

	private void sendPassword(String password) {
		MoneyTransferConfirmFragment page = (MoneyTransferConfirmFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MoneyTransferConfirmFragment");
		// The confirm button only opens the password dialog. Clicking its ok button sends the
		// password, and this method does not wait for the reply.
		view(R.id.confirm_button).performClick();
		assertTrue(page.passwordDialog.isShowing());
		((EditText) page.passwordDialog.findViewById(R.id.confirmation_password)).setText(password);
		page.passwordDialog.findViewById(R.id.ok_button).performClick();
	}

	private int transfers() {
		// The cursor is closed here so repeated counts during polling do not leak cursors.
		Cursor cursor = db.getMoneyTransfers();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** A transfer made on the server by hand, so the app can ask for its status. */
	private String serverTransfer() throws Exception {
		try (Socket socket = new Socket("localhost", server.getPort())) {
			// The request is one line, and the reply's second space-separated token, cut at its
			// first comma, is the transfer id. For a reply such as "OK 42,..." the id is "42".
			new PrintStream(socket.getOutputStream(), true).println("TRANSFER 11 1 01733 10 01744 1234");
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().split(" ")[1].split(",")[0];
		}
	}

	private int icon(ListView list, int position) {
		// A fresh row view is built with no convertView, so its icon reflects the adapter's
		// current data and not a recycled row. The icon is identified by the resource its
		// background drawable was created from.
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId();
	}

	// The report lists stored transfers and refreshes their status from the server
	@Test
	public void reportRefreshesStatusFromServer() throws Exception {
		String id = serverTransfer();
		// The row is stored with status 2 under the server's id. The success icon can only appear
		// after the report has asked the server for that id's status.
		db.insertMoneyTransfer(id, "01733", "10", 2, System.currentTimeMillis());
		start();
		ListView list = (ListView) view(R.id.money_transfer_history);
		// Two adapter items means the day header at 0 plus the one transfer at 1.
		waitFor("status from the server", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& icon(list, 1) == R.drawable.ic_mtu_success);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("01733", ((TextView) row.findViewById(R.id.pcl_name)).getText().toString());
		assertEquals("Amount: 10", ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
	}

	// Countries, types and account types load in turn; the server prices the form;
	// back returns to the form, which can be sent again
	@Test
	public void newTransferIsPricedOnConfirmPage() throws Exception {
		start();
		openFilledForm();
		assertEquals("Bangladesh", ((Spinner) view(R.id.country_name)).getSelectedItem());
		assertEquals("Mobile wallet", ((Spinner) view(R.id.transaction_type)).getSelectedItem());
		assertEquals("Personal", ((Spinner) view(R.id.account_type)).getSelectedItem());
		int countries = ((Spinner) view(R.id.country_name)).getCount();
		// A full restart cycle must not reload the lists twice. The country count checked
		// afterwards stays the same.
		controller.pause().stop().restart().start().resume();
		fillLoadedForm();
		assertEquals(countries, ((Spinner) view(R.id.country_name)).getCount());
		submitToConfirmPage();
		// The server prices 50 at 55.0 and, further down, 70 at 75.0. The typed spaces are gone
		// from both numbers on the confirm page.
		assertEquals("55.0", text(R.id.cost));
		assertEquals("0171100200", text(R.id.transaction_number));
		assertEquals("50", text(R.id.amount));
		assertEquals("01722", text(R.id.notification_number));

		// Back returns to a form that must load again before it is refilled and resubmitted with a
		// new amount.
		view(R.id.back_button).performClick();
		fillLoadedForm();
		((EditText) view(R.id.amount)).setText("70");
		submitToConfirmPage();
		assertEquals("75.0", text(R.id.cost));
	}

	// The right password makes the transfer and the report shows it
	@Test
	public void rightPasswordMakesTransfer() throws Exception {
		start();
		openFilledForm();
		submitToConfirmPage();
		sendPassword("1234");
		waitFor("report page with the transfer", () -> showing("MoneyTransferReportFragment")
				&& ((ListView) view(R.id.money_transfer_history)).getAdapter() != null
				&& ((ListView) view(R.id.money_transfer_history)).getAdapter().getCount() == 2);
		ListView list = (ListView) view(R.id.money_transfer_history);
		assertEquals(R.drawable.ic_mtu_success, icon(list, 1));
		assertEquals(1, transfers());
	}

	// after a pause and resume, a wrong password is refused with one toast of the server's
	// message, and a second try lands on the report page
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start();
		controller.pause().resume();
		openFilledForm();
		submitToConfirmPage();
		sendPassword("0000");
		// After a refusal the confirm page stays, so the password can be retried without
		// rebuilding the form.
		waitFor("refusal", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(showing("MoneyTransferConfirmFragment"));
		assertEquals(0, transfers());
		sendPassword("1234");
		waitFor("report page", () -> transfers() == 1 && showing("MoneyTransferReportFragment"));
		// Exactly one toast across both attempts: the refusal is shown once, and the successful
		// transfer shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void noServerGivesUpdateFailed() throws Exception {
		// A socket opened and closed on port 0 gives a port where nothing listens, so every
		// request the app makes is refused.
		ServerSocket closed = new ServerSocket(0);
		MobileMoneyManager.port = closed.getLocalPort();
		closed.close();
		start();
		waitFor("update failed toast", () -> activity.getString(R.string.update_failed_alert)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachMissingFieldGivesFillAllToast() throws Exception {
		start();
		openFilledForm();
		MoneyTransferInputFragment page = (MoneyTransferInputFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MoneyTransferInputFragment");
		String fillAll = activity.getString(R.string.please_fill_up_all_fields);
		// The fields are blanked one at a time and restored after each click, so each toast is
		// caused by exactly one missing field. ShadowToast is reset before every click so the
		// toast checked is the one from that click.
		for (int id : new int[] { R.id.transaction_number, R.id.amount, R.id.notification_number }) {
			EditText field = (EditText) view(id);
			String kept = field.getText().toString();
			field.setText("");
			ShadowToast.reset();
			view(R.id.submit_button).performClick();
			assertEquals(fillAll, ShadowToast.getTextOfLatestToast());
			field.setText(kept);
		}
		// An account type of 0 counts as missing even though all three text fields are filled.
		page.selectedAccountType = 0;
		ShadowToast.reset();
		view(R.id.submit_button).performClick();
		assertEquals(fillAll, ShadowToast.getTextOfLatestToast());
		// Half a second of looper time gives any navigation a chance to run. The input page must
		// still be showing afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(showing("MoneyTransferInputFragment"));
	}

	// headers before each new day, rows read through the offsets, newest first; icons for 1, 0, other
	@Test
	public void rowsAreGroupedByDayWithStatusIcons() throws Exception {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// Anchoring at noon keeps "now - 1000" on the same calendar day as "now", whatever time
		// the test runs. It also puts each of the other rows on its own earlier day.
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 12);
		long now = calendar.getTimeInMillis();
		// Statuses 1, 0 and 7 cover the success, failure and any-other (pending) icons. Ids and
		// numbers are unique so each row can be matched by name.
		db.insertMoneyTransfer("1", "0101", "1", 1, now - 3 * DAY);
		db.insertMoneyTransfer("2", "0102", "2", 0, now - DAY);
		db.insertMoneyTransfer("3", "0103", "3", 7, now - 1000);
		db.insertMoneyTransfer("4", "0104", "4", 1, now);
		start();
		ListView list = (ListView) view(R.id.money_transfer_history);
		waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Expected layout, newest first: header(today), 0104, 0103, header(yesterday), 0102,
		// header(three days ago), 0101. View type 1 is a header and 0 is a transfer row.
		int[] types = { 1, 0, 0, 1, 0, 1, 0 };
		String[] names = { null, "0104", "0103", null, "0102", null, "0101" };
		assertEquals(types.length, list.getAdapter().getCount());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], list.getAdapter().getItemViewType(i));
			View item = list.getAdapter().getView(i, null, list);
			if (names[i] != null)
				assertEquals(names[i], ((TextView) item.findViewById(R.id.pcl_name)).getText().toString());
		}
		assertEquals(R.drawable.ic_mtu_success, icon(list, 1));
		assertEquals(R.drawable.ic_mtu_pending, icon(list, 2));
		assertEquals(R.drawable.ic_mtu_failure, icon(list, 4));
		View header = list.getAdapter().getView(3, null, list);
		// A header shows the day in the default locale's medium date format, here for the day
		// before today.
		assertEquals(java.text.DateFormat.getDateInstance().format(new java.util.Date(now - DAY)),
				((TextView) header.findViewById(R.id.pcl_header)).getText().toString());
	}
}
