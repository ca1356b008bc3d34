/*
 * Receives scenes that NetSceneBase.lifecycleOf registers for lifecycle-bound keeping.
 */
package com.ixlelor.bluecollarloan.network;

public interface  SceneStore {
    void storeScene(NetSceneBase scene);
}
