/*
 * Declares an empty class with no fields or methods.
 */
package com.dallavan.video_base.holder;

public class EmptyHolder {
}
