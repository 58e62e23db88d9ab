/*
 * Stand-in for com.hyphenate.chat.EMMessageBody (HuanXin IM SDK), whose client needs the SDK's
 * Android native libraries: the content of a message.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
