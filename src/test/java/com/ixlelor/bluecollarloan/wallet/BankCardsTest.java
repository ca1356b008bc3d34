/*
 * Checks the bank card screens that are reached from the borrow page. WalletHost does the logins,
 * the waits and the reading of visible text and toasts. The first two tests start from
 * BorrowCashTest.openBorrow and click the bank row. Each next screen is then started by hand from
 * the intent the previous screen started, and results are handed back with receiveResult.
 * addCardChecks opens the add form directly and walks through its checks in order. pickBank and
 * submit are shared by the add-card tests, and submit calls WalletHost.pause before every click.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.wallet.addcard.AddBankCardActivity;
import com.ixlelor.bluecollarloan.ui.wallet.mycards.MyBankCardsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BankCardsTest {

    /** The seeded user's cards, masked; picking one hands it back to the borrow page. */
    @Test
    public void pickedCardReturnsToBorrowPage() {
        WalletHost host = new WalletHost();
        WalletHost.loginSeeded();
        // 8000 and the row ending 5675 are the seeded user's answer; the wait skips any cached
        // answer left by another session.
        Activity borrow = BorrowCashTest.openBorrow(host, 8000, "尾号5675");
        borrow.findViewById(R.id.mRlBank).performClick();
        // The intent is kept so the list's result can be delivered under it further down.
        Intent open = WalletHost.nextStart();
        Activity cards = host.start(open);
        assertTrue(cards instanceof MyBankCardsActivity);
        // The list masks the card number down to its last four digits, with groups separated by
        // two spaces.
        assertTrue(WalletHost.waitText(cards, "****  ****  ****  5675"));
        assertTrue(WalletHost.visibleText(cards).contains("招商银行\n储蓄卡"));
        RecyclerView list = cards.findViewById(R.id.mRvCardsList);
        // Tapping the first card sets the list's result and finishes it, which the next line
        // checks.
        list.getChildAt(0).findViewById(R.id.mRlRootView).performClick();
        assertTrue(cards.isFinishing());
        // The test passes the list's result code and intent to the borrow page itself, under the
        // intent that opened the list.
        shadowOf(borrow).receiveResult(open, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertTrue(WalletHost.visibleText(borrow).contains("招商银行\n尾号5675"));
    }

    /**
     * A new user has no card: the list says so, "新增" opens the form (owner masked), a card the server
     * refuses shows why, a good one is bound, the list closes and the borrow page shows the card.
     */
    @Test
    public void addCardBindsClosesListAndReloadsBorrowPage() throws Exception {
        WalletHost host = new WalletHost();
        StandInServer.User user = WalletHost.loginFresh();
        Activity borrow = BorrowCashTest.openBorrow(host, 3000, "添加银行卡");
        borrow.findViewById(R.id.mRlBank).performClick();
        Activity cards = host.start(WalletHost.nextStart());
        assertTrue(WalletHost.waitText(cards, "您暂未绑定银行卡哦"));
        WalletHost.clickText(cards, "新增");
        Activity form = host.start(WalletHost.nextStart());
        assertTrue(form instanceof AddBankCardActivity);
        // The owner's mobile is masked to its first three digits, six stars and the digits from
        // index 9 on; an 11-digit number shows 3 + 6 + 2 = 11 characters.
        assertTrue(WalletHost.waitText(form, user.mobile.substring(0, 3) + "******" + user.mobile.substring(9)));
        String text = WalletHost.visibleText(form);
        // The ID number keeps its first six and last two characters, with ten stars between them,
        // 18 characters in all.
        assertTrue(text, text.contains("李四") && text.contains("320102**********56"));

        pickBank(form, "建设银行");
        ((EditText) form.findViewById(R.id.mEtBankNum)).setText("6217000000000001");
        submit(form);
        // Refusals from the server arrive as toasts ending in the code "[1]", so the test polls
        // rather than reading the toast at once.
        assertTrue(WalletHost.idleUntil(() -> "银行卡号有误，请核对[1]".equals(WalletHost.toast()), WalletHost.WAIT));
        ((EditText) form.findViewById(R.id.mEtBankNum)).setText("6217000000000006");
        submit(form);
        assertTrue(WalletHost.idleUntil(() -> form.isFinishing(), WalletHost.WAIT));
        // The list finished too, although the test delivered no result to it: binding closes both
        // screens.
        assertTrue(cards.isFinishing());
        assertTrue(WalletHost.waitText(borrow, "建设银行\n尾号0006"));
        // The server's own state for this user now holds exactly one card.
        assertEquals(1, ((JSONObject) user.state.get("wallet")).getJSONArray("cards").length());
        // Card bound but the new user's wallet is not open yet: the button opens the wallet's page.
        borrow.findViewById(R.id.mBtnBottom).performClick();
        assertTrue(WalletHost.nextStart().getStringExtra("url_link").endsWith("/files/wallet/active.html"));
    }

    /** The form's checks, in the order the form makes them, and the server's refusals. */
    @Test
    public void addCardChecks() {
        WalletHost host = new WalletHost();
        WalletHost.loginFresh();
        Activity form = host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddBankCardActivity.class));
        assertTrue(WalletHost.waitText(form, "李四"));
        // Submitting the empty form first shows that the bank is checked before the card number.
        submit(form);
        assertEquals("请选择所属银行", WalletHost.toast());
        pickBank(form, "工商银行");
        submit(form);
        assertEquals("请填写银行卡号", WalletHost.toast());
        // Each pair is a card number and the toast its refusal should give: 11 digits fails the
        // length check, and the number that was accepted for a different bank above is refused for
        // the bank picked here.
        String[][] refused = {{"62220200001", "银行卡号应为16至19位数字"}, {"6217000000000006", "卡号与所选银行不符"}};
        for (String[] r : refused) {
            ((EditText) form.findViewById(R.id.mEtBankNum)).setText(r[0]);
            submit(form);
            assertTrue(r[1], WalletHost.idleUntil(() -> (r[1] + "[1]").equals(WalletHost.toast()), WalletHost.WAIT));
        }
    }

    static void pickBank(Activity form, String bank) {
        form.findViewById(R.id.mRlBankContainer).performClick();
        WalletHost.pickItem(bank);
        // Confirms that the chosen bank name now appears on the form.
        assertTrue(WalletHost.visibleText(form).contains(bank));
    }

    static void submit(Activity form) {
        WalletHost.pause();
        form.findViewById(R.id.mBtnBottom).performClick();
    }
}
