/*
 * Tests the order list and order detail screens after a real login. Scrolling to the last row
 * loads the next page until a page adds nothing, after which no more requests are sent. The
 * refresh button asks for page 1 again. A user with no orders sees only the empty view. A row's
 * detail button opens DetailActivity with the order's fields.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.ui.DetailActivity;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.utils.TimeUtil;

import org.junit.Test;

import stubs.AppHost;

/** Job 3 (order list) and job 4 (order detail). */
public class OrderListTest extends AppTestBase {

    /**
     * Without a window the list is never laid out. Measuring and laying it out at 1080×1920, then
     * reporting an idle scroll state, makes the list act on having reached its end.
     */
    private static void scrollToEnd(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        list.scrollToPosition(rows(main) - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static int pageRequests() {
        return requests("selectorders").size();
    }

    @Test
    public void pagesLoadMoreToTheEndAndRefreshAsksPageOne() throws Exception {
        MainActivity main = login("cashier1");
        // cashier1's page 1 has 15 rows, and page 2 adds 5 more, making 20.
        assertEquals(15, rows(main));
        assertEquals("cashier1", text(main, R.id.tv_class_name));
        assertEquals(com.ixberen.sunmipos.base.ApplicationEx.getInstance().getUserBean().getShift_num(), text(main, R.id.tv_class));
        assertEquals(TimeUtil.parseTimeYMDhms(com.ixberen.sunmipos.base.ApplicationEx.getInstance().getUserBean().getLogin_time()), text(main, R.id.tv_startTime));
        scrollToEnd(main);
        waitFor("page 2", () -> rows(main) == 20);
        int asked = pageRequests();
        scrollToEnd(main);
        // Page 3 is requested but adds no rows, so the count stays at 20.
        waitFor("page 3", () -> pageRequests() > asked);
        // A condition that is never true simply runs the looper for 300 ms so that late answers
        // can arrive.
        AppHost.idleUntil(() -> false, 300);
        assertEquals(20, rows(main));
        int noMore = pageRequests();
        scrollToEnd(main);
        AppHost.idleUntil(() -> false, 300);
        // Once a page came back empty, scrolling to the end sends no further requests.
        assertEquals(noMore, pageRequests());
        main.findViewById(R.id.iv_refresh).performClick();
        // Refresh replaces the list with page 1, so the count returns to 15, and the last request
        // carries page "1".
        waitFor("refresh", () -> rows(main) == 15);
        java.util.List<String> asks = requests("selectorders");
        assertTrue(asks.get(asks.size() - 1).contains("\"page\":\"1\""));
    }

    @Test
    public void noOrdersShowsTheEmptyView() throws Exception {
        MainActivity main = login("cashier4");
        // With no orders the empty view is shown and the RecyclerView is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void detailButtonOpensEveryFieldAndBackCloses() throws Exception {
        MainActivity main = login("cashier2");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The second row's detail button starts DetailActivity with the order as the serializable
        // extra "orderBean".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_detail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OrderEntity order = (OrderEntity) intent.getSerializableExtra("orderBean");
        DetailActivity detail = (DetailActivity) AppHost.start(intent);
        // Each field shown must be the same resource string, formatted with the same order value,
        // that the list passed.
        assertEquals(main.getString(R.string.detail_oid, order.getOrderNo()), text(detail, R.id.tv_oid));
        assertEquals(main.getString(R.string.detail_time, order.getOrderTime()), text(detail, R.id.tv_time));
        assertEquals(main.getString(R.string.detail_amount, order.getTotalFee()), text(detail, R.id.tv_amount));
        // The shop-name view only has to contain the user's shop name, not equal it.
        assertTrue(text(detail, R.id.tv_shopName).contains(com.ixberen.sunmipos.base.ApplicationEx.getInstance().getUserBean().getShopName()));
        detail.findViewById(R.id.back).performClick();
        // The back button finishes DetailActivity.
        assertTrue(detail.isFinishing());
    }
}
