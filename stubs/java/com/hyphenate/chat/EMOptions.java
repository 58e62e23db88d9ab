/*
 * Stand-in for com.hyphenate.chat.EMOptions (HuanXin IM SDK, io.hyphenate:hyphenate-chat), whose
 * client needs the SDK's Android native libraries: the options a client is started with.
 */
package com.hyphenate.chat;

public class EMOptions {
}
