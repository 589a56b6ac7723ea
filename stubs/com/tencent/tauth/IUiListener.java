// Stand-in for com.tencent.tauth.IUiListener (QQ open SDK, not served by a registry): what a QQ sign-in reports.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
