/*
 * Robolectric tests for COK's pay path. doPay either creates the order from the balance or starts
 * a YSDKApi recharge for the shortfall, and each bill reported through nativeTencentPaymentSuccess
 * is reported again until consumePurchase removes it. Game.server holds the account whose balance
 * the tests set by hand to act as the billing service. In these assertions a price of 600 takes 60
 * off the balance, and each bill is reported as "number openId item". YSDKApi.recharge always
 * answers unpaid, so a paid recharge is simulated by calling OnPayNotify directly.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;

import org.hcg.stac.empire.pay.PayItemData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 10 and 11: paying for an item, and the bills that the engine is told of. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Each entry reads "number openId item". The list keeps growing, because pending bills are
     * reported again.
     */
    private static List<String> bills() {
        return Game.engine("nativeTencentPaymentSuccess");
    }

    /**
     * Builds a pay result from its three checked fields; msg stays empty, as the expected toast
     * texts show.
     */
    private static PayRet payRet(int ret, int flag, int payState) {
        PayRet payRet = new PayRet();
        payRet.ret = ret;
        payRet.flag = flag;
        payRet.payState = payState;
        return payRet;
    }

    @Test
    public void aBalanceThatCoversTheItemCreatesTheOrderAndReportsItsBill() throws Exception {
        Game.loggedIn(ePlatform.QQ, 100);
        // 600 against a balance of 100 is covered, so the order goes through and the balance drops
        // to 40.
        COK.doPay(new PayItemData("gold_1", "", 600));
        Game.await(() -> bills().size() == 1);
        assertEquals("1 " + Game.openId() + " gold_1", bills().get(0));
        assertEquals(40, Game.server.account(Game.openId()).balance);
        Game.await(() -> ReflectionHelpers.<Integer>getStaticField(COK.class, "balance") == 40);

        // A new-style payment sends its transaction id as the item.
        COK.doPay(new PayItemData("gold_2", "tran_7", 400));
        // Size 3, not 2: the first bill is still pending and is reported again with the new one.
        Game.await(() -> bills().size() == 3);
        assertTrue(bills().contains("2 " + Game.openId() + " tran_7"));
    }

    @Test
    public void aShortBalanceIsRechargedAndTheOrderFollowsThePayment() throws Exception {
        COK cok = Game.loggedIn(ePlatform.WX, 20);
        // A balance of 20 is short of the 60 this item takes, so doPay recharges the difference of
        // 40, which the logged saveValue shows.
        COK.doPay(new PayItemData("gold_1", "", 600));
        Game.await(() -> Game.logs("YSDKApi").stream().anyMatch(m -> m.startsWith("recharge")));
        String recharge = Game.logs("YSDKApi").stream().filter(m -> m.startsWith("recharge")).findFirst().get();
        // The icon is only checked to have a positive byte count, not an exact size.
        assertTrue(recharge, recharge.matches("recharge zoneId=1 saveValue=40 icon=[1-9][0-9]* bytes ext=ysdkExt"));
        Game.await(() -> ShadowToast.shownToastCount() == 1);
        // YSDKApi.recharge answers with ret 1, so COK shows its pay-exception toast and reports no
        // bill.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付异常 PayRet{ret=1"));
        assertTrue(bills().isEmpty());

        // The test plays the billing service: the recharge is paid and the balance credited.
        Game.server.account(Game.openId()).balance = 60;
        YSDKCallback callback = ReflectionHelpers.getStaticField(COK.class, "ysdkcallback");
        // ret, flag and payState all 0 act as the paid recharge. COK then toasts and goes on to
        // create the order.
        callback.OnPayNotify(payRet(0, 0, 0));
        Game.idle();
        assertEquals("充值成功，请等待处理...", ShadowToast.getTextOfLatestToast());
        Game.await(() -> bills().size() == 1);
        assertEquals("1 " + Game.openId() + " gold_1", bills().get(0));
        // Stops the balance polling that the paid result started, so its timer does not outlive
        // the test.
        ReflectionHelpers.callStaticMethod(COK.class, "stopTimer");
    }

    @Test
    public void aRefreshThatSeesTheItemPendingWhileItsOrderIsCreatedMakesNoSecondOrder() throws Exception {
        Game.loggedIn(ePlatform.QQ, 180);
        COK.doPay(new PayItemData("gold_1", "", 600));
        // As the balance polling does when its reply covers the item still pending.
        COK.doCreateOrder();
        Game.await(() -> !bills().isEmpty());
        // Half a second gives a second order time to appear before the count is checked.
        Thread.sleep(500);
        Game.idle();
        assertEquals(1, bills().size());
        // 180 less one charge of 60, so the server saw exactly one order.
        assertEquals(120, Game.server.account(Game.openId()).balance);
    }

    @Test
    public void doPayBranches() throws Exception {
        Game.loggedIn(ePlatform.QQ, 100);
        // Under 10 cents there is nothing to pay.
        COK.doPay(new PayItemData("gold_1", "", 9));
        // The balance changed behind COK's back: the server refuses the order.
        Game.server.account(Game.openId()).balance = 10;
        // COK still holds 100, so it orders; the server, at 10, refuses.
        COK.doPay(new PayItemData("gold_1", "", 600));
        Game.await(() -> "充值失败，请重新发起支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bills().isEmpty());
        // A refused order clears the pending payItemData.
        assertEquals(null, ReflectionHelpers.getStaticField(COK.class, "payItemData"));
        // COK then refreshes its balance to the server's 10.
        Game.await(() -> ReflectionHelpers.<Integer>getStaticField(COK.class, "balance") == 10);

        // An expired login logs out.
        YSDKApi.logout();
        // After logout, getLoginRecord reports flag -1, which doPay treats as an expired login.
        COK.doPay(new PayItemData("gold_1", "", 600));
        Game.idle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Two toasts in all, the refusal and the expiry; the 9-cent payment showed none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void payNotifyStates() throws Exception {
        COK cok = Game.launchAgreed();
        YSDKCallback callback = new YSDKCallback(cok);
        // Each row pairs a PayRet with the toast it must show, null meaning no toast. payState 1
        // and flag 4001 stay silent, and flag 3100 has its own message.
        Object[][] cases = {{payRet(0, 0, 2), "支付异常 PayRet{ret=0, flag=0, payState=2, msg=}"},
                {payRet(1, 3100, 0), "充值失败，登录标记失效，请重登游戏后尝试"}, {payRet(1, 5000, 0), "支付异常 PayRet{ret=1, flag=5000, payState=0, msg=}"},
                {payRet(0, 0, 1), null}, {payRet(1, 4001, 0), null}};
        for (Object[] c : cases) {
            // Reset, so a silent case cannot see the previous case's toast.
            ShadowToast.reset();
            callback.OnPayNotify((PayRet) c[0]);
            Game.idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of these results starts the balance polling.
        assertEquals(null, ReflectionHelpers.getStaticField(COK.class, "timer"));
        // payState -1 with ret and flag 0 counts as paid.
        callback.OnPayNotify(payRet(0, 0, -1));
        assertNotNull("a paid result starts the balance polling", ReflectionHelpers.getStaticField(COK.class, "timer"));
        ReflectionHelpers.callStaticMethod(COK.class, "stopTimer");
    }

    @Test
    public void billsAreReportedUntilConsumedAndTheHistoryReportsThemAgain() throws Exception {
        Game.loggedIn(ePlatform.QQ, 180);
        String openId = Game.openId();
        COK.doPay(new PayItemData("a", "", 600));
        Game.await(() -> bills().size() == 1);
        COK.doPay(new PayItemData("b", "", 600));
        // Bill 1 is not consumed yet, so it comes again with bill 2. Sets are compared because the
        // order within one report is not fixed.
        Game.await(() -> bills().size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("1 " + openId + " a", "2 " + openId + " b")), new HashSet<>(bills().subList(1, 3)));

        // The unknown id is ignored, and the second call changes nothing.
        COK.consumePurchase("1");
        COK.consumePurchase("no such bill");
        COK.doPay(new PayItemData("c", "", 600));
        Game.await(() -> bills().size() == 5);
        // Only b and c are reported now, because a was consumed.
        assertEquals(new HashSet<>(Arrays.asList("2 " + openId + " b", "3 " + openId + " c")), new HashSet<>(bills().subList(3, 5)));

        // After a new start nothing is pending, and the history brings back the server's bills.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(COK.class, "m_toBeConsumed").clear();
        // The history call brings back all three bills the server holds, including the consumed
        // one.
        COK.queryHistoryPurchase();
        Game.await(() -> bills().size() == 8);
        assertEquals(new HashSet<>(Arrays.asList("1 " + openId + " a", "2 " + openId + " b", "3 " + openId + " c")), new HashSet<>(bills().subList(5, 8)));
    }
}
