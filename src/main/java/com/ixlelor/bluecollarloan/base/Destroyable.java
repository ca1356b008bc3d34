/*
 * A single-method contract; implementers define what destroySelf releases.
 */
package com.ixlelor.bluecollarloan.base;

/**
 * 设置所有成员变量的回收
 */

public interface Destroyable {

	void destroySelf();
}
