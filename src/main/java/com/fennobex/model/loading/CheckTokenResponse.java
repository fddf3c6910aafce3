package com.fennobex.model.loading;

import com.fennobex.model.comm.web.RootResponse;

/**
 * Answer of the token check: data is true while the stored token is still valid.
 */
public class CheckTokenResponse extends RootResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
