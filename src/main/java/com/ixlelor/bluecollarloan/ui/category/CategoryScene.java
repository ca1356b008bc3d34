/*
 * Requests the category data, which is parsed as a CategoryResponse.
 */
package com.ixlelor.bluecollarloan.ui.category;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;

public class CategoryScene extends NormalJsonScene {
    public CategoryScene() {
        super(CategoryResponse.class);
    }

    @Override
    public long doScene(NetCallBack netCallBack, String... strings) {
        // Marks the response to be written to the cache, then sends fixed request parameters,
        // ignoring any strings the caller passes.
        setWriteCacheFlag(true);
        return super.doScene(netCallBack, "category",
                "action", "categoryQueryAction");
    }
}
