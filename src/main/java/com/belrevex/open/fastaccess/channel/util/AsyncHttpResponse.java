package com.belrevex.open.fastaccess.channel.util;

/**
 * Result of an asynchronous request, delivered on the UI thread: status 1 and the body when the
 * server answered, 0 and the error message when it did not.
 */
public interface AsyncHttpResponse {

    void getMsg(int status, String msg);
}
