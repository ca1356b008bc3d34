/*
 * Tests the loan confirmation page. openConfirm logs in the seeded user and presses submit on the
 * borrow page at its default amount. It starts the confirm page from the intent that submit
 * produced and waits until the server's tables have been drawn. One test walks through installment
 * and day pricing, the fee detail, the protocol overlay and placing the order. Another test covers
 * the page's input checks. feeTableLookups requests the BorrowConfig directly and checks its
 * lookups inside and beyond their bounds, and the page draws its amounts from these same lookups.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.DateUtil;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.BorrowConfig;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.ConfirmBorrowInfoActivity;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.ConfirmBorrowRequest;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.ConfirmBorrowResponse;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.FeeDialogActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ConfirmBorrowTest {

    /** From the borrow page (seeded user, card bound, wallet open) to the confirm page of 3000 yuan for 装修. */
    static Activity openConfirm(WalletHost host) {
        WalletHost.loginSeeded();
        Activity borrow = BorrowCashTest.openBorrow(host, 8000, "尾号5675");
        borrow.findViewById(R.id.mBtnBottom).performClick();
        Intent confirm = WalletHost.nextStart();
        assertEquals(ConfirmBorrowInfoActivity.class.getName(), confirm.getComponent().getClassName());
        // The amount and the fee id are passed on to the confirm page, and feeTableLookups asks
        // for the same pair.
        assertEquals(3000, confirm.getIntExtra("wallet_amount", 0));
        assertEquals("F_A", confirm.getStringExtra("fee_id"));
        Activity page = host.start(confirm);
        // This text only appears once the tables have arrived, so it marks the page as ready.
        assertTrue(WalletHost.waitText(page, "最大支持12期"));
        return page;
    }

    /** Installments and days priced from the server's tables, the fee detail, the protocol overlay, the order. */
    @Test
    public void confirmPricesFromTablesAndSubmitsOrder() {
        WalletHost host = new WalletHost();
        Activity page = openConfirm(host);
        String text = WalletHost.visibleText(page);
        // 522.50 is the monthly amount shown before any grid option is chosen.
        assertTrue(text, text.contains("3,000.00") && text.contains("装修") && text.contains("522.50元"));
        GridView grid = page.findViewById(R.id.mGvInstallmentOptions);
        grid.getChildAt(0).findViewById(R.id.mRb).performClick();
        // Monthly pay here is principal divided by periods plus 22.50: 3 periods gives 1000.00 +
        // 22.50 = 1022.50, and 12 periods gives 250.00 + 22.50 = 272.50 in feeTableLookups.
        assertTrue(WalletHost.visibleText(page).contains("1022.50元"));

        page.findViewById(R.id.mTvRepayDetail).performClick();
        Activity fees = host.start(WalletHost.nextStart());
        assertTrue(fees instanceof FeeDialogActivity);
        String detail = WalletHost.visibleText(fees);
        assertTrue(detail, detail.contains("1022.50元") && detail.contains("3期") && detail.contains("1000.00元") && detail.contains("22.50元"));

        page.findViewById(R.id.mRlBorrowShortTab).performClick();
        text = WalletHost.visibleText(page);
        // 14 days costs 3030.00 in total; the due date is today plus 14 days, computed by
        // DateUtil.
        assertTrue(text, text.contains("14天") && text.contains("3030.00元") && text.contains("最后还款日：" + DateUtil.getDayOfMonthAfter(14)));
        ((SeekBar) page.findViewById(R.id.mSbBorrowDays)).setProgress(30);
        // 30 days gives 3054.00, the same value as getDayFee(3000, 30).
        assertTrue(WalletHost.visibleText(page).contains("3054.00元"));

        WalletHost.pause();
        page.findViewById(R.id.mLlAgreeProtocol).performClick();
        // Gives the overlay's opening 400 ms of looper time before its visibility is checked.
        WalletHost.runFor(400);
        View overlay = page.findViewById(R.id.mRlProtocolPageContainer);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Back closes the overlay rather than the page.
        page.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        WalletHost.pause();
        page.findViewById(R.id.mLlAgreeProtocol).performClick();
        WalletHost.pause();
        page.findViewById(R.id.mBtnReadProtocol).performClick();
        assertTrue(WalletHost.nextStart().getStringExtra("url_link").endsWith("/files/wallet/protocol.html"));

        WalletHost.pause();
        page.findViewById(R.id.mBtnBottom).performClick();
        // The order goes through the server, so the test waits for any started activity before
        // taking it.
        assertTrue(WalletHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, WalletHost.WAIT));
        Intent order = WalletHost.nextStart();
        assertEquals(WebViewActivity.class.getName(), order.getComponent().getClassName());
        // The order page url carries an order id made of "10001-" followed by digits.
        assertTrue(order.getStringExtra("url_link"), order.getStringExtra("url_link").matches(".*/files/wallet/order\\.html\\?order_id=10001-\\d+"));
    }

    /** The confirm page's checks: days below the floor (on release and on submit), no data from the borrow page. */
    @Test
    public void confirmInputChecks() {
        WalletHost host = new WalletHost();
        Activity page = openConfirm(host);
        page.findViewById(R.id.mRlBorrowShortTab).performClick();
        SeekBar days = page.findViewById(R.id.mSbBorrowDays);
        // Three days is below the 7-day floor; submit refuses with one toast, and the release
        // callback shows another toast and snaps the slider to 7.
        days.setProgress(3);
        page.findViewById(R.id.mBtnBottom).performClick();
        assertEquals("请重新选择借款天数", WalletHost.toast());
        shadowOf(days).getOnSeekBarChangeListener().onStopTrackingTouch(days);
        assertEquals("借款天数不能少于7天", WalletHost.toast());
        assertEquals(7, days.getProgress());

        // Started with no extras at all, so submit has no amount or fee to work with.
        Activity empty = host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmBorrowInfoActivity.class));
        empty.findViewById(R.id.mBtnBottom).performClick();
        assertEquals("数据异常，请重新打开页面尝试", WalletHost.toast());

        // Opened without a use: the tables come, the page draws none of them, its tabs still take taps.
        Activity noUse = host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmBorrowInfoActivity.class)
                .putExtra("wallet_amount", 3000).putExtra("fee_id", "F_A").putExtra("wallet_sku_id", "S01"));
        // The loader going GONE shows that the tables arrived; the tab tap after it passes as long
        // as it throws nothing.
        assertTrue(WalletHost.idleUntil(() -> noUse.findViewById(R.id.mLhConfirmLoader).getVisibility() == View.GONE, WalletHost.WAIT));
        noUse.findViewById(R.id.mRlBorrowInstallmentTab).performClick();
    }

    /** The server's tables for 3000 yuan (fee F_A): lookups inside, at and beyond their bounds. */
    @Test
    public void feeTableLookups() {
        WalletHost.loginSeeded();
        AtomicReference<BorrowConfig> config = new AtomicReference<>();
        // onFailed does nothing, so a failed request shows up only as the wait below timing out.
        new ConfirmBorrowRequest().requestConfirmCase(new NetCallBack() {
            @Override
            public void onFailed(int code, String info, NetSceneBase scene) {
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                config.set(((ConfirmBorrowResponse) resolver).borrowConfig);
            }
        }, "3000", "F_A");
        assertTrue(WalletHost.idleUntil(() -> config.get() != null, WalletHost.WAIT));
        BorrowConfig c = config.get();
        assertEquals(7, c.minDays);
        assertEquals(30, c.maxDays);
        // Days from 7 to 30 inclusive are priced; outside that range, or for an amount with no
        // table such as 2000, the lookup returns the string "0".
        assertEquals("3030.00", c.getDayFee(3000, 7));
        assertEquals("3054.00", c.getDayFee(3000, 30));
        assertEquals("0", c.getDayFee(3000, 6));
        assertEquals("0", c.getDayFee(3000, 31));
        assertEquals("0", c.getDayFee(2000, 14));
        assertEquals("272.50", c.getMonthPay(3000, 12));
        // Five periods is not in the table: getMonthPay gives "0" and getRepayList gives null,
        // while 12 periods gives a list of 12 entries, one for each period.
        assertEquals("0", c.getMonthPay(3000, 5));
        assertEquals(12, c.getRepayList(3000, 12).size());
        assertNull(c.getRepayList(3000, 5));
    }
}
