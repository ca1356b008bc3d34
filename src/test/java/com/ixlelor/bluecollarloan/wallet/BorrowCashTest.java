/*
 * Tests the borrow page, which shows a limit on a slider in 100-yuan steps, purpose buttons and a
 * bank row. openBorrow is also the entry point for the bank card and confirm tests. It starts the
 * page and waits until the slider's max and the bank row both match the answer expected for the
 * current session. The tests cover a guest going through login, a server with only four products,
 * a switch between users on one device, and the credit dial's animation.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.wallet.cash.BorrowCashActivity;
import com.ixlelor.bluecollarloan.view.CreditDialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BorrowCashTest {

    /**
     * Opens the borrow page and waits for the server's answer for this session: a slider of max/100 steps
     * and the bank row's text (the page first shows the cached answer, which may be another session's).
     */
    static Activity openBorrow(WalletHost host, int max, String bankRow) {
        Activity page = host.start(new Intent(RuntimeEnvironment.getApplication(), BorrowCashActivity.class));
        SeekBar slider = page.findViewById(R.id.mSbBorrowNum);
        // For example, max 8000 means slider max 80 and 5000 means 50; the two conditions must
        // hold at the same time, because a cached answer from another session can be on screen
        // first.
        boolean shown = WalletHost.idleUntil(() -> slider.getMax() == max / 100 && WalletHost.visibleText(page).contains(bankRow), WalletHost.WAIT);
        // On failure, the message shows the slider max and the page text that were reached.
        assertTrue(slider.getMax() + WalletHost.visibleText(page), shown);
        return page;
    }

    /**
     * A guest sees the general limits (default = max), the products, the slider floor and must bind a card;
     * logged in from the bank row, the page shows the user's limits and card and checks the amount.
     */
    @Test
    public void guestLimitsSliderPurposeAndBankRow() {
        WalletHost.guest();
        WalletHost host = new WalletHost();
        Activity page = openBorrow(host, 5000, "添加银行卡");
        SeekBar slider = page.findViewById(R.id.mSbBorrowNum);
        String text = WalletHost.visibleText(page);
        // A guest's default amount is the max of 5000.
        assertTrue(text, text.contains("5000元") && text.contains("装修") && text.contains("教育") && text.contains("旅游"));

        // Progress 4 is 400 yuan, below the 500 floor; setProgress does not fire
        // onStopTrackingTouch, so it is called by hand, and the page then snaps to 5 and shows a
        // toast.
        slider.setProgress(4);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(5, slider.getProgress());
        assertEquals("借款金额不能低于500元", WalletHost.toast());
        assertTrue(WalletHost.visibleText(page).contains("500元"));
        // The "other" button opens a dialog of the remaining uses, and the one picked becomes the
        // button's label.
        page.findViewById(R.id.mRbOtherUse).performClick();
        String dialog = WalletHost.dialogText();
        assertTrue(dialog, dialog.contains("请选择用途") && dialog.contains("医疗") && dialog.contains("婚庆"));
        WalletHost.pickItem("婚庆");
        assertEquals("婚庆", ((TextView) page.findViewById(R.id.mRbOtherUse)).getText().toString());

        page.findViewById(R.id.mBtnBottom).performClick();
        assertEquals("请绑定银行卡", WalletHost.toast());
        page.findViewById(R.id.mRlBank).performClick();
        // The bank row sends a guest to login; the intent is kept so the result can be delivered
        // under it.
        Intent login = WalletHost.nextStart();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logged in, the page reloads with the user's limits and card and keeps the amount chosen. A page
        // opened meanwhile shows the cached guest answer first, then the user's.
        WalletHost.loginSeeded();
        openBorrow(new WalletHost(), 8000, "尾号5675");
        // The page reloads when the login result arrives.
        shadowOf(page).receiveResult(login, 88, null);
        assertTrue(WalletHost.waitText(page, "尾号5675"));
        // The user's 8000 limit gives 80 steps, and the amount of 500 chosen as a guest stays at
        // progress 5.
        assertEquals(80, slider.getMax());
        assertEquals(5, slider.getProgress());
        // Setting progress 4 without the release callback bypasses the slider's floor, so it is
        // the submit check that catches the amount, with a different toast.
        slider.setProgress(4);
        page.findViewById(R.id.mBtnBottom).performClick();
        assertEquals("请重新选择借款金额", WalletHost.toast());
    }

    /** Exactly four products (a server with the last two taken out): the fourth, on "other", stays there when another use is picked, and is the use sent on. */
    @Test
    public void fourthProductOnOtherRadioIsTheUseSent() throws Exception {
        // A temporary directory of links to the shared data files, so only wallet_config.json
        // differs from the shared data.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("four");
        for (java.io.File f : new java.io.File("stubs/server/data").listFiles()) {
            java.nio.file.Files.createSymbolicLink(data.resolve(f.getName()), f.getAbsoluteFile().toPath());
        }
        org.json.JSONObject cfg = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(data.resolve("wallet_config.json")), "UTF-8"));
        // Index 5 is removed before index 4 so the sixth product is removed first and the fifth
        // stays at index 4; in the other order, removing 4 first would leave no index 5 and the
        // sixth product would stay.
        cfg.getJSONArray("products").remove(5);
        cfg.getJSONArray("products").remove(4);
        // Deleting removes only the link; writing through the link would change the shared file.
        java.nio.file.Files.delete(data.resolve("wallet_config.json"));
        java.nio.file.Files.write(data.resolve("wallet_config.json"), cfg.toString().getBytes("UTF-8"));
        standin.StandInServer four = new standin.StandInServer(data.toFile()).start(0);
        String url = UrlConfig.controllerUrl;
        // The old url is restored in the finally block, and the extra server stopped, even if an
        // assertion fails.
        UrlConfig.controllerUrl = four.controllerUrl();
        try {
            WalletHost.loginSeeded();
            Activity page = openBorrow(new WalletHost(), 8000, "尾号5675");
            // A cached page of six products may show first; the server's four follow.
            TextView other = page.findViewById(R.id.mRbOtherUse);
            // With four products the fourth is shown on the "other" button, so its label becomes
            // that product once the server's answer replaces the cached one.
            assertTrue(other.getText().toString(), WalletHost.idleUntil(() -> "医疗".equals(other.getText().toString()), WalletHost.WAIT));
            page.findViewById(R.id.mRbSecond).performClick();
            // Tapping "other" again after another use keeps the fourth product on it, with no
            // dialog in between.
            other.performClick();
            page.findViewById(R.id.mBtnBottom).performClick();
            // The use is sent on in the wallet_cash_use extra of the next screen.
            assertEquals("医疗", WalletHost.nextStart().getStringExtra("wallet_cash_use"));
        } finally {
            UrlConfig.controllerUrl = url;
            four.stop();
        }
    }

    /** A user without cards, after a user with cards on this device, is asked for a card, not for the other's. */
    @Test
    public void userWithoutCardsAfterOneWithCardsMustBindACard() {
        WalletHost.loginSeeded();
        openBorrow(new WalletHost(), 8000, "尾号5675");
        // The second openBorrow waits until the new user's 3000 and the add-card row replace the
        // first user's cached data.
        WalletHost.loginFresh();
        Activity page = openBorrow(new WalletHost(), 3000, "添加银行卡");
        page.findViewById(R.id.mBtnBottom).performClick();
        assertEquals("请绑定银行卡", WalletHost.toast());
        // Nothing was started, so the previous user's card was not used.
        assertEquals(null, WalletHost.nextStart());
    }

    /** The credit dial, made in code, moves to a new value through its animation. */
    @Test
    public void creditDialAnimatesToNewValue() {
        CreditDialView dial = new CreditDialView(RuntimeEnvironment.getApplication());
        dial.setProgress(0.5f, false);
        // Three seconds of looper time let the animation reach its target.
        WalletHost.runFor(3000);
        assertEquals(0.5f, dial.getProgress(), 0.001f);
    }
}
