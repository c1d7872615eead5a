// Stand-in for the chat SDK's UI kit (the chat SDK's cloud service and native library can't run here): only what this app uses.
package com.hyphenate.easeui;

/**
 * 常量的父类（app 的 chat.Constant 继承它，未用其中的值）
 */
public class EaseConstant {
}
