/*
 * Declares an empty public class with no fields or methods.
 */
package com.dallavan.hlwyy.video_tencent_demo;

public class Placeholder {
}
