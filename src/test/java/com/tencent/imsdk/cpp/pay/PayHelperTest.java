/*
 * Checks PayHelper on the "Local" pay channel, where LocalPay.setPaid decides whether a purchase
 * succeeds. It reads both the JSON "extend.*" callbacks and the legacy callback names that
 * NativeSide records. Setup initializes the helper, selects Local and registers both listener
 * kinds. Teardown resets paid to false so one test's purchase state does not reach the next.
 */
package com.tencent.imsdk.cpp.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.local.pay.LocalPay;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.testhost.NativeSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * A request for two of gems_10; the answers must echo both productId and quantity.
     */
    private static final String GEMS = "{\"productId\":\"gems_10\",\"quantity\":2}";

    @Before
    public void startGame() {
        NativeSide.reset();
        PayHelper.initialize(Robolectric.buildActivity(VelsavioActivity.class).setup().get());
        PayHelper.setChannel("Local");
        PayHelper.setCppPayExtendListener();
        PayHelper.setCppPayListener();
    }

    @After
    public void unpaid() {
        LocalPay.setPaid(false);
    }

    /** The only native call of that name after the main handler ran, as its arguments. */
    private static Object[] only(String name) {
        // Idles the main looper first because answers are posted there. It then asserts exactly
        // one call of that name, using the name as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> calls = NativeSide.calls(name);
        assertEquals(name, 1, calls.size());
        return calls.get(0);
    }

    private static JSONObject json(Object[] call) throws Exception {
        return new JSONObject((String) call[0]);
    }

    @Test
    public void prepareThenPayIsAnsweredUnpaid() throws Exception {
        // Preparing with both flags false answers retCode 1 and also fires the legacy
        // setup-success callback.
        PayHelper.prepareCppExtend("{}", false, false);
        assertEquals(1, json(only("extend.onPayCallBack")).getInt("retCode"));
        only("onSetUpFinishSuccess");
        // Drops the setup calls so that only() below counts only the pay answers.
        NativeSide.reset();

        PayHelper.realPayExtend(GEMS);
        // Nothing is recorded before the looper is idled, so the pay answer is posted to the main
        // thread rather than delivered inline.
        assertTrue(NativeSide.calls("extend.onPayCallBack").isEmpty());
        JSONObject answer = json(only("extend.onPayCallBack"));
        assertEquals(LocalPay.UNPAID, answer.getInt("retCode"));
        assertEquals("gems_10", answer.getString("productId"));
        assertEquals(2, answer.getInt("quantity"));
        // The legacy failure callback, spelled as it stands, carries the code in its third
        // argument.
        assertEquals(LocalPay.UNPAID, only("onPurchaseFinishFailuer")[2]);
        assertEquals(LocalPay.UNPAID, ((IMPayResponseInfo) only("onPayCallBack")[0]).retCode);
        // An unpaid purchase sends no update callback.
        assertTrue(NativeSide.calls("extend.onPayUpdateCallBack").isEmpty());
    }

    @Test
    public void prepare2WithUpdatesReportsAPaidPurchaseTwice() throws Exception {
        // Both flags true; setup answers are flushed and cleared before the purchase.
        PayHelper.prepareCppExtend("{}", true, true);
        shadowOf(Looper.getMainLooper()).idle();
        NativeSide.reset();
        // When paid, the purchase is reported twice: once on the pay callback and once on the
        // update callback. The update's first argument is 1 and its JSON holds the product, and
        // the legacy purchase, deliver and update callbacks each fire once.
        LocalPay.setPaid(true);
        PayHelper.realPayExtend(GEMS);
        assertEquals(1, json(only("extend.onPayCallBack")).getInt("retCode"));
        Object[] update = only("extend.onPayUpdateCallBack");
        assertEquals(1, update[0]);
        assertEquals("gems_10", new JSONObject((String) update[1]).getString("productId"));
        only("onPurchaseFinishSuccess");
        only("onDeliverFinishSuccess");
        only("onPayUpdateCallBack");
    }

    @Test
    public void productsAndMpAreAnsweredInOrder() throws Exception {
        PayHelper.prepareCppExtend("{}", false, false);
        // The empty middle id still gets its own entry. The list keeps three entries in request
        // order, the middle one failing with its empty productId. The legacy SKU callback fires
        // once per id, three times in all.
        PayHelper.realGetProductExtend(Arrays.asList("gems_10", "", "gems_50"));
        Object[] products = only("extend.onGetProductCallBack");
        assertEquals(1, products[0]);
        String[] list = (String[]) products[2];
        assertEquals(3, list.length);
        assertEquals("gems_10", new JSONObject(list[0]).getString("productId"));
        assertEquals(1, new JSONObject(list[0]).getInt("retCode"));
        assertEquals("", new JSONObject(list[1]).getString("productId"));
        assertTrue(new JSONObject(list[1]).getInt("retCode") != 1);
        assertEquals("gems_50", new JSONObject(list[2]).getString("productId"));
        assertEquals(3, NativeSide.calls("onGetSkuCallBack").size());

        PayHelper.realGetMpExtend(GEMS);
        assertEquals("gems_10", json(only("extend.onGetMpCallBack")).getString("productId"));
        // The Mp query echoes productId in both callback styles.
        assertEquals("gems_10", ((IMPayResponseInfo) only("onGetMpCallBack")[0]).productId);
    }

    @Test
    public void emptyAndUnservedRequestsAreDropped() {
        // An empty prepare, a null prepare, a null product list, the gems_10 product request and a
        // purchase after switching to an unknown channel together produce no product, pay or
        // setup-success answers once the looper is idled.
        PayHelper.prepareCppExtend("", false, false);
        PayHelper.prepareCppExtend(null, true, true);
        PayHelper.realGetProductExtend(null);
        PayHelper.realGetProductExtend(Arrays.asList("gems_10"));
        PayHelper.setChannel("Missing");
        shadowOf(Looper.getMainLooper()).idle();
        PayHelper.realPayExtend(GEMS);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[0], NativeSide.calls("extend.onGetProductCallBack").toArray());
        assertTrue(NativeSide.calls("extend.onPayCallBack").isEmpty());
        assertTrue(NativeSide.calls("onSetUpFinishSuccess").isEmpty());
    }
}
