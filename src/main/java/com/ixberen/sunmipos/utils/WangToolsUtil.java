package com.ixberen.sunmipos.utils;

import android.content.Context;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;

import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.ShiftEntity;

/**
 * 旺POS 点阵打印
 */
public class WangToolsUtil {
    private static final String DIVIDER = "--------------------------------";

    /**
     * 打印订单小票，结果通过 printer 的 OnEventListener 返回
     */
    public static void printLattice(Context context, LatticePrinter printer, OrderEntity order) {
        String shopName = ApplicationEx.getInstance().getUserBean().getShopName();
        printer.printText(shopName, LatticePrinter.FONT_LARGE, LatticePrinter.ALIGN_CENTER);
        printer.printText("加油小票", LatticePrinter.FONT_MEDIUM, LatticePrinter.ALIGN_CENTER);
        line(printer, DIVIDER);
        line(printer, context.getString(R.string.detail_oid, order.getOrderNo()));
        line(printer, context.getString(R.string.detail_time, order.getOrderTime()));
        line(printer, context.getString(R.string.detail_oilNo, order.getOilNo()));
        line(printer, context.getString(R.string.detail_oilGun, order.getOil_gun()));
        line(printer, context.getString(R.string.detail_oilQuantity, order.getOilL()));
        line(printer, context.getString(R.string.detail_oilPrice, order.getOilPrice()));
        line(printer, context.getString(R.string.detail_totalFee, order.getTheoryTotal()));
        line(printer, context.getString(R.string.detail_hongbao, order.getBonusMoney()));
        line(printer, context.getString(R.string.detail_amount, order.getTotalFee()));
        line(printer, context.getString(R.string.detail_oilTraded, order.getOilTraded()));
        line(printer, context.getString(R.string.detail_phone, order.getPhone()));
        line(printer, DIVIDER);
        printer.feed(3);
        printer.submitPrint();
    }

    /**
     * 打印交班单
     */
    public static void printShiftLattice(Context context, LatticePrinter printer, ShiftEntity shift) {
        String shopName = ApplicationEx.getInstance().getUserBean().getShopName();
        printer.printText(shopName, LatticePrinter.FONT_LARGE, LatticePrinter.ALIGN_CENTER);
        printer.printText("交班单", LatticePrinter.FONT_MEDIUM, LatticePrinter.ALIGN_CENTER);
        line(printer, DIVIDER);
        line(printer, "交班班次：" + shift.getLast_classNum());
        line(printer, "接班班次：" + shift.getClassNum());
        line(printer, "开始时间：" + formatTime(shift.getStartTime()));
        line(printer, "结束时间：" + formatTime(shift.getEndTime()));
        line(printer, "订单笔数：" + shift.getOrderNum() + "笔");
        line(printer, "订单总额：" + shift.getTheoryTotal() + "元");
        line(printer, "实收总额：" + shift.getConstTotal() + "元");
        line(printer, DIVIDER);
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
                msg = "未知打印事件(" + what + ")";
                break;
        }
        if (info != null && info.length() > 0) {
            msg = msg + "：" + info;
        }
        return msg;
    }

    private static void line(LatticePrinter printer, String text) {
        printer.printText(text, LatticePrinter.FONT_MEDIUM, LatticePrinter.ALIGN_LEFT);
    }

    // 交班时间为 Unix 秒时转成 yyyy-MM-dd HH:mm:ss，其他（如 "---"）原样打印
    private static String formatTime(String time) {
        return time.matches("\\d+") ? TimeUtil.parseTimeYMDhms(time) : time;
    }
}
