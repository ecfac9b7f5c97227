/*
 * Receives notices of malformed messages and of arrived messages, error messages and data
 * contents.
 */
package com.ixberen.icomet;

import com.ixberen.icomet.message.Message;

public interface ICometCallback {

	void onMsgFormatError();

	void onMsgArrived(Message ret);

	void onErrorMsgArrived(Message ret);

	void onDataMsgArrived(Message.Content content);

}
