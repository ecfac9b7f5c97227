/*
 * Holds a channel's name, token and a sequence number starting at zero.
 */
package com.ixberen.icomet;

public class Channel {
	public String cname;
	public String token;
	public int seq =0;
}
