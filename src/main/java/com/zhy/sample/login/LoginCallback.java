/*
 * Receives a login outcome: a User on success, or onFailure with no details.
 */
package com.zhy.sample.login;

import com.zhy.sample.bean.User;

public interface LoginCallback
{

    void onSuccess(User user);

    void onFailure();
}
