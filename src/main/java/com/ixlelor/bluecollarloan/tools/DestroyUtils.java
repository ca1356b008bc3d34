/*
 * Calls destroySelf on each given item in argument order, skipping null items and returning at
 * once for a null array.
 */
package com.ixlelor.bluecollarloan.tools;

import com.ixlelor.bluecollarloan.base.Destroyable;

public class DestroyUtils {

    public static void destroy(Destroyable... items) {
        if (items == null) {
            return;
        }
        for (Destroyable item : items) {
            if (item != null) {
                item.destroySelf();
            }
        }
    }
}
