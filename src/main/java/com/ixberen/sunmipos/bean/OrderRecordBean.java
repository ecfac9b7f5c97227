/*
 * xUtils table row that stores an int print_type for each order number, which is the primary key.
 */
package com.ixberen.sunmipos.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "orderRecord")
public class OrderRecordBean {
    @Column(name = "orderNo", isId = true)
    public String orderNo;

    @Column(name = "print_type")
    public int print_type;
}
