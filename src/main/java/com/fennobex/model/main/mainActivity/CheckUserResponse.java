/*
 * Adds nothing to RootResponse; it only gives this response its own distinct type.
 */
package com.fennobex.model.main.mainActivity;

import com.fennobex.model.comm.web.RootResponse;

public class CheckUserResponse extends RootResponse {
}
