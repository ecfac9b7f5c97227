package com.ixberen.icomet;

public interface ChannelAllocator {

	public abstract Channel allocate();
	
}
