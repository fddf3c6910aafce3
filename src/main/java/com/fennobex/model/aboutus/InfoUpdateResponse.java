package com.fennobex.model.aboutus;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 修改个人资料
 */
public class InfoUpdateResponse extends RootResponse {
}
