/*
 * View callback receiving the login request's result code and response text.
 */
package com.dornebex.login;

import com.dornebex.base.IBaseView;

public interface ILoginView extends IBaseView {
    void receiveUserLogin(int code, String response);
}
