/*
 * Base reply with an error number, flag and message. success means the flag is "0". getMessage
 * passes errMsg through MessageMapping with the Environment context, and gives an empty string
 * when there is no message.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.Environment;
import com.lanmeren.backend.MessageMapping;

public class Response {

	protected String errNum;
	protected String errFlag;
	protected String errMsg;

	public Response() {}
	
	public Response(String num, String flag, String message) {
		this.errNum = num;
		this.errFlag = flag;
		this.errMsg = message;
	}
	
	public final boolean success() {
		// A null flag counts as failure, the same as any flag other than "0".
		return errFlag != null && errFlag.equals("0");
	}

	public final String getMessage() {
		return errMsg == null ? "" : MessageMapping.getMessage(Environment.getContext(), errMsg);
	}
	
	public String getNum() {
		return this.errNum;
	}
}
