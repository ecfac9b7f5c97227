/*
 * Groups the endpoint address with the connection, message and channel-allocation callbacks.
 */
package com.ixberen.icomet;

public class ICometConf {

	public String url;
	
	public String host;


	public String port;

	public IConnCallback iConnCallback;


	public ICometCallback iCometCallback;


	public ChannelAllocator channelAllocator;
}
