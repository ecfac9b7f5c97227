/*
 * Checks OrderRecordDb's add, replace, find, update and delete calls on OrderRecordBean rows. Each
 * result is turned by rows() into sorted "orderNo=print_type" pairs, so the order in which the
 * database returns rows does not matter. Each test first checks, through openInThisApp, that the
 * xUtils DbManager is open on this app's sunmipos.db.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;

import com.ixberen.sunmipos.bean.OrderRecordBean;
import com.ixberen.sunmipos.db.OrderRecordDb;
import com.ixberen.sunmipos.db.XUtilsManager;

import org.junit.Test;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 13: the order records through xUtils' DbManager. */
public class OrderRecordDbTest extends AppTestBase {

    /**
     * Only orderNo and print_type are set; every other field keeps its Java default.
     */
    private static OrderRecordBean record(String orderNo, int printType) {
        OrderRecordBean bean = new OrderRecordBean();
        bean.orderNo = orderNo;
        bean.print_type = printType;
        return bean;
    }

    /**
     * Sorting makes the text independent of row order: B=2 then A=3 gives "A=3,B=2". An empty list
     * gives "".
     */
    private static String rows(List<OrderRecordBean> list) {
        return list.stream().map(b -> b.orderNo + "=" + b.print_type).sorted().collect(Collectors.joining(","));
    }

    private static OrderRecordDb openInThisApp() {
        // The rows written below must land in this run's database file, so the path of the shared
        // DbManager is compared with the app's own path first.
        assertEquals(app().getDatabasePath("sunmipos.db").getPath(), XUtilsManager.getInstance().getDbManager().getDatabase().getPath());
        return new OrderRecordDb();
    }

    @Test
    public void addReplacesByOrderNoAndFindsByIdAndCondition() {
        OrderRecordDb db = openInThisApp();
        db.addData(Arrays.asList(record("A", 1), record("B", 2)));
        // Adding "A" again leaves one A row holding 3, as the next assertion shows, so a second
        // add with the same orderNo replaces the first rather than adding a row.
        db.addData(record("A", 3));
        assertEquals("A=3,B=2", rows(db.findAllData(OrderRecordBean.class)));
        // findDataById is given an orderNo, so orderNo serves as the key.
        assertEquals(3, db.findDataById("A").print_type);
        // The condition print_type < 3 drops A=3 and keeps B=2.
        assertEquals("B=2", rows(db.findDataByCondition(OrderRecordBean.class, WhereBuilder.b("print_type", "<", 3))));
    }

    @Test
    public void updatesAndDeletes() {
        OrderRecordDb db = openInThisApp();
        db.addData(Arrays.asList(record("A", 1), record("B", 2), record("C", 3), record("D", 4)));
        // Only the named column is written, changing A from 1 to 5.
        db.updateData(record("A", 5), "print_type");
        // The expected B=9,C=9 shows that rows matching either condition get print_type 9, while A
        // and D keep their values.
        db.updateData2(WhereBuilder.b("orderNo", "=", "B"), WhereBuilder.b("orderNo", "=", "C"), new KeyValue("print_type", 9));
        assertEquals("A=5,B=9,C=9,D=4", rows(db.findAllData(OrderRecordBean.class)));
        // This removes B and C, the two rows now holding 9.
        db.deleteDataByCondition(WhereBuilder.b("print_type", "=", 9));
        assertEquals("A=5,D=4", rows(db.findAllData(OrderRecordBean.class)));
        db.deleteAllData();
        assertEquals("", rows(db.findAllData(OrderRecordBean.class)));
    }
}
