/*
 * Declares an empty public class with no fields, methods or constructor of its own.
 */
package com.ixlelor.bluecollarloan.tools;

public class EmptyHolder {
}
