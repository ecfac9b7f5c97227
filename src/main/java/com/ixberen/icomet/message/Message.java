/*
 * Gson maps each pushed JSON line onto these public fields; a missing key leaves its field null,
 * or 0 for seq.
 */
package com.ixberen.icomet.message;

import com.google.gson.Gson;

/**
 * 推送服务器下发的一条消息，一行 JSON：
 * {"type":"data","cname":"...","seq":1,"content":{"text":"..."}}
 */
public class Message {

	public static final String TYPE_DATA = "data";
	public static final String TYPE_ERROR = "error";

	public String type;
	public String cname;
	public int seq;
	public Content content;

	public static class Content {
		/** 推送的内容（订单或打印文本的 JSON） */
		public String text;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
