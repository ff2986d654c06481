/*
 * Declares an asynchronous login that reports its outcome through a LoginCallback instead of
 * returning a value.
 */
package com.zhy.sample.login;

public interface LoginApi
{
    void login(String username, String password, LoginCallback callback);
}
