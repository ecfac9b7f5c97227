/*
 * Builds the body lines of the fuel-order slip and the shift-handover slip, and prints them on a
 * LatticePrinter; AidlUtil reuses the same line lists for the built-in printer. printLattice and
 * printShiftLattice each choose a title and a line list and hand them to printSlip. printSlip puts
 * the logged-in user's shop name and the title above the lines. getPrintErrorInfo turns a printer
 * event code, plus optional detail text, into the message shown to the user.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;

import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.ShiftEntity;

import java.util.Arrays;
import java.util.List;

/**
 * 旺POS 点阵打印
 */
public class WangToolsUtil {
    /**
     * Printed as the first and the last entry of both line lists, so every slip body is framed by
     * the same rule.
     */
    private static final String DIVIDER = "--------------------------------";

    /**
     * 打印订单小票，结果通过 printer 的 OnEventListener 返回
     */
    public static void printLattice(Context context, LatticePrinter printer, OrderEntity order) {
        printSlip(printer, "加油小票", orderLines(context, order));
    }

    /**
     * 打印交班单
     */
    public static void printShiftLattice(Context context, LatticePrinter printer, ShiftEntity shift) {
        printSlip(printer, "交班单", shiftLines(shift));
    }

    /**
     * 订单小票的正文（含上下分隔线），点阵打印机和内置打印机（AidlUtil）共用
     */
    public static List<String> orderLines(Context context, OrderEntity order) {
        // Each field is formatted through a string resource with one placeholder; for example,
        // detail_oid receives the order number. The list has thirteen entries: a divider, eleven
        // fields and a divider. Arrays.asList returns a fixed-size list, so callers can read it
        // but cannot add or remove lines.
        return Arrays.asList(DIVIDER,
                context.getString(R.string.detail_oid, order.getOrderNo()),
                context.getString(R.string.detail_time, order.getOrderTime()),
                context.getString(R.string.detail_oilNo, order.getOilNo()),
                context.getString(R.string.detail_oilGun, order.getOil_gun()),
                context.getString(R.string.detail_oilQuantity, order.getOilL()),
                context.getString(R.string.detail_oilPrice, order.getOilPrice()),
                context.getString(R.string.detail_totalFee, order.getTheoryTotal()),
                context.getString(R.string.detail_hongbao, order.getBonusMoney()),
                context.getString(R.string.detail_amount, order.getTotalFee()),
                context.getString(R.string.detail_oilTraded, order.getOilTraded()),
                context.getString(R.string.detail_phone, order.getPhone()),
                DIVIDER);
    }

    /**
     * 交班单的正文（含上下分隔线），两种打印机共用
     */
    public static List<String> shiftLines(ShiftEntity shift) {
        // The labels are inline text rather than resources. Both times pass through formatTime,
        // and the counts and totals get a unit appended; for example, an order count of 5 prints
        // as 订单笔数：5笔.
        return Arrays.asList(DIVIDER,
                "交班班次：" + shift.getLast_classNum(),
                "接班班次：" + shift.getClassNum(),
                "开始时间：" + formatTime(shift.getStartTime()),
                "结束时间：" + formatTime(shift.getEndTime()),
                "订单笔数：" + shift.getOrderNum() + "笔",
                "订单总额：" + shift.getTheoryTotal() + "元",
                "实收总额：" + shift.getConstTotal() + "元",
                DIVIDER);
    }

    private static void printSlip(LatticePrinter printer, String title, List<String> lines) {
        // The header comes from the user held by ApplicationEx, so it reflects whoever is logged
        // in when printing starts.
        String shopName = ApplicationEx.getInstance().getUserBean().getShopName();
        // The shop name uses the large font and the title the medium font, both centred; the body
        // lines below are left-aligned.
        printer.printText(shopName, LatticePrinter.FONT_LARGE, LatticePrinter.ALIGN_CENTER);
        printer.printText(title, LatticePrinter.FONT_MEDIUM, LatticePrinter.ALIGN_CENTER);
        for (String line : lines) {
            printer.printText(line, LatticePrinter.FONT_MEDIUM, LatticePrinter.ALIGN_LEFT);
        }
        // Three blank lines are fed after the body. submitPrint is the last call on the printer,
        // made after every line and the feed.
        printer.feed(3);
        printer.submitPrint();
    }

    /**
     * 打印事件对应的提示信息；打印完成返回 ""
     */
    public static String getPrintErrorInfo(int what, String info) {
        String msg;
        switch (what) {
            case IPrint.EVENT_OK:
                // EVENT_OK returns the empty string at once, so any info passed with it is
                // ignored, and callers can test for success with isEmpty().
                return "";
            case IPrint.EVENT_NO_PAPER:
                msg = "打印机缺纸，请装纸后重试";
                break;
            case IPrint.EVENT_HIGH_TEMP:
                msg = "打印头过热，请稍后重试";
                break;
            case IPrint.EVENT_BUSY:
                msg = "打印机忙，请稍后重试";
                break;
            case IPrint.EVENT_ERROR:
                msg = "打印出错";
                break;
            default:
                // Unknown codes keep their number in the message; for example, what = 42 gives
                // 未知打印事件(42).
                msg = "未知打印事件(" + what + ")";
                break;
        }
        // Detail is appended only when it is non-empty. EVENT_NO_PAPER with info "x" gives
        // 打印机缺纸，请装纸后重试：x, while null or "" leaves the base message alone.
        if (info != null && info.length() > 0) {
            msg = msg + "：" + info;
        }
        return msg;
    }

    // 交班时间为 Unix 秒时转成 yyyy-MM-dd HH:mm:ss，其他（如 "---"）原样打印
    private static String formatTime(String time) {
        // Only all-digit strings are converted; for example, "123" goes to
        // TimeUtil.parseTimeYMDhms, while "", "---" or anything containing a non-digit is returned
        // unchanged.
        return time.matches("\\d+") ? TimeUtil.parseTimeYMDhms(time) : time;
    }
}
