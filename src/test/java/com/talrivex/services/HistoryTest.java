/*
 * Checks the call-history and billing-history screens against what the backend holds for a
 * signed-in user. Most tests first create data through ServerAPI calls: promo credit, placed calls
 * or a card recharge. They then open the screen and read rows straight from its ListView adapter
 * with getView. Effects on the server side are confirmed through ServerAPI reads, the backend, or
 * counts of logged events by id. The last test covers the empty cases: a known user with no calls
 * and an unknown user id.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Call history (J50-J52) and billing history (J53). */
public class HistoryTest extends AppTestBase {

    /**
     * Destination dialled in most tests. It is also what a row shows when no contact name replaces
     * it.
     */
    private static final String MEXICO_MOBILE = "011525512345678";
    /**
     * A second destination, placed after MEXICO_MOBILE so that it becomes the newest row.
     */
    private static final String UK_MOBILE = "011447700900123";

    /** A signed-in user with $5.00 of promo credit. */
    private String userWithCredit(String phone) {
        String userId = signIn(phone);
        // The credit is granted before any call is placed. The reply must begin with $5.00, so a
        // refused code stops the test here rather than at a later, less clear assert.
        assertTrue(ServerAPI.redeemPromoCode(phone, "WELCOME5", userId, "addfunds", "").startsWith("$5.00"));
        return userId;
    }

    @Test
    public void callHistoryListsPlacedCalls() {
        String phone = "3055550201";
        String userId = userWithCredit(phone);
        assertTrue(ServerAPI.PlaceCall(phone, MEXICO_MOBILE));

        CallHistory screen = open(CallHistory.class);
        ListView list = screen.findViewById(R.id.calllist);
        ListAdapter adapter = list.getAdapter();
        // One PlaceCall gives exactly one row.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals(MEXICO_MOBILE, text(row, R.id.details)); // no contact: the number itself
        assertEquals("$0.03", text(row, R.id.cost)); // one minute at $0.021, rounded up
        assertEquals("$0.021/min", text(row, R.id.rate));
        assertEquals("(1 min)", text(row, R.id.duration));
        assertEquals(View.GONE, screen.findViewById(R.id.norecords).getVisibility());

        // Opening the screen logs event 12 once, and the prefix check ties it to this userId.
        List<String> twelve = eventsWithId("12");
        assertEquals(1, twelve.size());
        assertTrue(twelve.get(0).startsWith(userId + "|12|"));
    }

    @Test
    public void tappingRowCallsThatNumberThroughAccessNumber() {
        String phone = "3055550202";
        String userId = userWithCredit(phone);
        assertTrue(ServerAPI.PlaceCall(phone, MEXICO_MOBILE));
        // the dial path uses statics Main sets up when it is created (slip S9)
        open(Main.class);

        CallHistory screen = open(CallHistory.class);
        ListView list = screen.findViewById(R.id.calllist);
        // Clears the activities started while the screen opened, so the drain loop below sees only
        // those started by the tap.
        shadowOf(screen).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();

        Intent call = null;
        // Drains the whole queue and keeps the last ACTION_CALL intent, since other activities may
        // be queued alongside the call.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) call = i;
        }
        assertNotNull("no call was started", call);
        // the server took the destination (pre-call), so only the access number is dialled
        assertEquals("tel: " + CarrierConstants.CARRIER_ACCESS_NUMBER, call.getData().toString());
        assertEquals(MEXICO_MOBILE, backend.lastPrecall(phone));
        // Counts the <call> tags. split with limit -1 keeps trailing empty pieces, so a reply
        // holding two tags gives three pieces and 3 - 1 = 2: one for the earlier PlaceCall and one
        // for this tap.
        assertEquals(2, ServerAPI.CallHistoryManager(phone, "", "", "", "", "", "", "", "GetCallHistory", userId)
                .split("<call>", -1).length - 1);
        // Event 5 is logged once for the dial started from the history row.
        assertEquals(1, eventsWithId("5").size());
    }

    @Test
    public void longPressDeleteHidesCallOnServer() {
        String phone = "3055550203";
        String userId = userWithCredit(phone);
        assertTrue(ServerAPI.PlaceCall(phone, MEXICO_MOBILE));
        assertTrue(ServerAPI.PlaceCall(phone, UK_MOBILE));

        CallHistory screen = open(CallHistory.class);
        ListView list = screen.findViewById(R.id.calllist);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first, so the UK call, placed second, sits at position 0.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(UK_MOBILE, text(newest, R.id.details));

        // Cancel keeps the call
        list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Hide Call", title(confirm));
        // Button02 is Cancel: the dialog closes and both rows remain.
        confirm.findViewById(R.id.Button02).performClick();
        settle();
        assertFalse(confirm.isShowing());
        assertEquals(2, list.getAdapter().getCount());

        // Delete removes the row here and hides the call on the server
        list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
        confirm = ShadowDialog.getLatestDialog();
        Button delete = confirm.findViewById(R.id.Button01);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        settle();
        // Only the pressed row goes. The remaining row is the older Mexico call.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MEXICO_MOBILE, text(list.getAdapter().getView(0, null, list), R.id.details));
        // The server reply no longer contains the UK number, so the call is hidden there as well,
        // not just dropped from the adapter.
        String calls = ServerAPI.CallHistoryManager(phone, "", "", "", "", "", "", "", "GetCallHistory", userId);
        assertFalse(calls.contains(UK_MOBILE));
        assertTrue(calls.contains(MEXICO_MOBILE));

        // a new visit no longer lists it
        CallHistory again = open(CallHistory.class);
        ListView newList = again.findViewById(R.id.calllist);
        // A fresh screen loads its list again, so a count of 1 shows that the delete lasted.
        assertEquals(1, newList.getAdapter().getCount());
    }

    @Test
    public void billingHistoryListsCreditsAndRecharges() {
        String phone = "3055550204";
        String userId = userWithCredit(phone);
        // Card charges are approved on the backend before the recharge. The reply must start with
        // OK for the test to go on.
        backend.setCardChargesApproved(true);
        assertTrue(ServerAPI.reloadByCreditCard(phone, userId, "R10", "false", "", "4111111111111111", "032030", "123",
                "Ana", "Diaz", "1 Main St", "Miami", "FL", "33101", "", "", "").startsWith("OK"));

        BillingHistoryActivity screen = open(BillingHistoryActivity.class);
        ListView list = screen.findViewById(R.id.billinglist);
        // Two rows: the $5.00 promo from userWithCredit and the $10.00 recharge. They are newest
        // first, so the recharge is at position 0.
        assertEquals(2, list.getAdapter().getCount());
        View recharge = list.getAdapter().getView(0, null, list);
        assertEquals("Recharge", text(recharge, R.id.type));
        assertEquals("$10.00", text(recharge, R.id.amount));
        // The card suffix matches the last four digits of the number sent above: 4111111111111111
        // ends in 1111.
        assertEquals("Recharge $10.00 \nCard ending 1111", text(recharge, R.id.details));
        View promo = list.getAdapter().getView(1, null, list);
        assertEquals("Promo", text(promo, R.id.type));
        assertEquals("$5.00", text(promo, R.id.amount));
        assertEquals("Promo code WELCOME5", text(promo, R.id.details));
        assertEquals(View.GONE, screen.findViewById(R.id.norecords).getVisibility());

        // Opening billing history logs event 8 once for this user.
        List<String> eight = eventsWithId("8");
        assertEquals(1, eight.size());
        assertTrue(eight.get(0).startsWith(userId + "|8|"));

        // a transaction the server sends without details shows none
        serverReplies("BillingHistory", "<transactions><transaction><date>12/01/2026</date><type>Credit</type>"
                + "<amount>1.00</amount></transaction></transactions>");
        // The reply set just above has no details element, and the row must show empty details
        // rather than fail to build.
        ListView bare = open(BillingHistoryActivity.class).findViewById(R.id.billinglist);
        View credit = bare.getAdapter().getView(0, null, bare);
        assertEquals("Credit", text(credit, R.id.type));
        assertEquals("", text(credit, R.id.details));
    }

    @Test
    public void historiesShowNoRecordsMessages() {
        // a user without calls gets an empty list, not an error
        signIn("3055550205");
        // An empty call list is not treated as a failure, so the no-records message stays hidden.
        CallHistory empty = open(CallHistory.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.calllist)).getAdapter().getCount());
        assertEquals(View.GONE, empty.findViewById(R.id.norecords).getVisibility());

        // the server refuses (no such account): both screens say there is nothing to show
        Utils.SaveUserID(app, "999999");
        Utils.SaveMyPhone(app, "3055550299");
        CallHistory calls = open(CallHistory.class);
        TextView callsMessage = calls.findViewById(R.id.norecords);
        assertEquals(View.VISIBLE, callsMessage.getVisibility());
        assertEquals("No calls yet.", callsMessage.getText().toString());
        // On a refused request no adapter is set at all. In the empty case above, the adapter
        // exists with zero rows.
        assertEquals(null, ((ListView) calls.findViewById(R.id.calllist)).getAdapter());

        // Billing history handles the same refused account with its own message.
        BillingHistoryActivity billing = open(BillingHistoryActivity.class);
        TextView billingMessage = billing.findViewById(R.id.norecords);
        assertEquals(View.VISIBLE, billingMessage.getVisibility());
        assertEquals("No transactions yet.", billingMessage.getText().toString());
    }
}
