/*
 * Supplies a Channel; implementations choose its name, token and sequence.
 */
package com.ixberen.icomet;

public interface ChannelAllocator {

	Channel allocate();
	
}
