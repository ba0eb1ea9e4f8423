/*
 * Checks the red-bag and withdraw lists in two ways. First, a logged-in user reaches them through
 * the account centre, with rows filled from StandIn replies. Second, adapters are fed hand-built
 * items to pin each row rule. row lays out a RecyclerView at a fixed size so view holders exist
 * before a position is read, and text reads a row's TextView by id name. AccountTestBase supplies
 * the login, waitShown, waitFor and idle.
 */
package com.weltatra.android.sdk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.AccountCenterDialog;
import com.weltatra.android.sdk.account.AccountTestBase;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.model.RecordItem;
import com.weltatra.android.sdk.model.RedBagItem;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import server.StandIn;

/** The red-bag task list and the withdraw lists, as the account centre opens them, and the row rules. */
@RunWith(RobolectricTestRunner.class)
public class RedBagAndWithdrawListsTest extends AccountTestBase {

	private static View row(RecyclerView list, int position) {
		// A RecyclerView binds no view holders until it is measured and laid out, and 1000 by 3000
		// px is room for every row of these short lists. Calling row again after a click lays the
		// list out anew, so re-bound rows show the new state.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, String idName) {
		return ((TextView) row.findViewById(ActivityHelper.getIdResId(idName))).getText().toString();
	}

	@Test
	public void listsAsTheAccountCentreOpensThem() {
		StandIn.addUser("redbag01", "pw12345", null);
		loginByAccount("redbag01", "pw12345");
		WeltatraGameNavigator.openMenuIfLoggedIn(activity, "", "");
		AccountCenterDialog centre = waitShown(AccountCenterDialog.class);
		// Focus is delivered to the dialog by hand, and the red-bag entry is awaited until it
		// turns visible.
		centre.onWindowFocusChanged(true);
		waitFor(() -> centre.findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag")).getVisibility() == View.VISIBLE);

		centre.findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag")).performClick();
		// The red-bag entry starts an activity rather than a dialog, so its intent is taken from
		// the application shadow and the activity is built from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WeltatraGameRedBagActivity redBags = Robolectric.buildActivity(WeltatraGameRedBagActivity.class, intent).setup().get();
		waitFor(() -> redBags.recyclerView.getAdapter().getItemCount() == 1 && !redBags.displayedRedBags.isEmpty());
		View task = row(redBags.recyclerView, 0);
		assertEquals("输入邀请码领红包", text(task, "niuviewid_txv_list_title"));
		assertEquals("1.00元", text(task, "niuviewid_txv_list_amount"));
		assertEquals("领取", text(task, "niuviewid_btn_getredbag"));
		// Claiming the invite task opens the code input instead of claiming at once.
		task.findViewById(ActivityHelper.getIdResId("niuviewid_btn_getredbag")).performClick();
		assertEquals(View.VISIBLE, redBags.inputCodeLayout.getVisibility());

		centre.findViewById(ActivityHelper.getIdResId("niuviewid_btn_redbag_tixian")).performClick();
		WithdrawDialog withdraw = waitShown(WithdrawDialog.class);
		waitFor(() -> withdraw.amountList.size() == 3);
		RecyclerView coins = withdraw.coinRecyclerView;
		assertEquals("5元", text(row(coins, 1), "niuviewid_txv_txian"));
		assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(coins.getAdapter().getItemViewType(0),
				coins.getAdapter().getItemViewType(1), coins.getAdapter().getItemViewType(2)));
		row(coins, 1).findViewById(ActivityHelper.getIdResId("niuviewid_txv_txian")).performClick();
		idle();
		// Selection is stored on the item in amountList, and the row drawn after a new layout
		// shows it in white text.
		assertTrue(withdraw.amountList.get(1).isSelected());
		assertEquals(Color.WHITE, ((TextView) row(coins, 1).findViewById(ActivityHelper.getIdResId("niuviewid_txv_txian"))).getCurrentTextColor());
		// no records yet: the one placeholder row
		assertEquals(1, withdraw.recordRecyclerView.getAdapter().getItemCount());
		assertEquals(0, withdraw.recordRecyclerView.getAdapter().getItemViewType(0));
	}

	@Test
	public void rowRules_statusTextsAndIncomeOrWithdrawal() {
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// The fourth argument and the final int together choose the button text. "2" gives the
		// claimed text whatever the int is. "3" with 1, 2 or 3 gives the invite, upgrade and
		// pending texts, and "4" gives the timed-out text.
		RedBagAdapter bags = new RedBagAdapter(new ArrayList<>(Arrays.asList(
				new RedBagItem("1", "a", "1元", "2", "0", 2), new RedBagItem("2", "b", "2元", "3", "0", 1),
				new RedBagItem("3", "c", "3元", "3", "0", 2), new RedBagItem("4", "d", "4元", "3", "0", 3),
				new RedBagItem("5", "e", "5元", "4", "0", 3))));
		final int[] claimed = {-1};
		// The listener receives the adapter position of the pressed button; the -1 start shows
		// that no click arrived.
		bags.setListener(position -> claimed[0] = position);
		list.setAdapter(bags);
		String[] expected = {"已领取", "去邀请", "去升级", "待完成", "已超时"};
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], text(row(list, i), "niuviewid_btn_getredbag"));
		assertEquals(Color.parseColor("#333333"), ((Button) row(list, 3).findViewById(ActivityHelper.getIdResId("niuviewid_btn_getredbag"))).getCurrentTextColor());
		// A timed-out row still reports its position, 4, to the listener when its button is
		// pressed.
		row(list, 4).findViewById(ActivityHelper.getIdResId("niuviewid_btn_getredbag")).performClick();
		assertEquals(4, claimed[0]);

		// RecordItem's last argument chooses sign and label: "1" gives a plus amount with the
		// credited text, "0" a minus amount with the withdrawn text, and the amount string follows
		// the sign unchanged.
		list.setAdapter(new RecordAdapter(Arrays.asList(new RecordItem("红包", "2024-01-01", "1.00", "1"), new RecordItem("提现", "2024-01-02", "5.00", "0"))));
		assertEquals("+1.00", text(row(list, 0), "niuviewid_txv_record_amount"));
		assertEquals("已入账", text(row(list, 0), "niuviewid_txv_record_type"));
		assertEquals("-5.00", text(row(list, 1), "niuviewid_txv_record_amount"));
		assertEquals("已提现", text(row(list, 1), "niuviewid_txv_record_type"));
	}
}
