/*
 * Bean filled by Gson from the JSON keys order_sn and content, whose names match the fields
 * exactly; Serializable, so it can be put into Intent or Bundle extras.
 */
package com.ixberen.sunmipos.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推送或交班返回的一段待打印文本：{"order_sn":"...","content":["第一行","第二行"]}
 */
public class CometDataEntity implements Serializable {

    private String order_sn;
    private List<String> content;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
