/*
 * Implements LoginApi by checking fixed credentials on a new background thread after a two-second
 * pause, then reporting through the callback.
 */
package com.zhy.sample.login;

import com.zhy.sample.bean.User;

public class LoginApiImpl implements LoginApi
{

    @Override
    public void login(final String username, final String password, final LoginCallback callback)
    {
        // Simulated login: waits, then accepts only the fixed demo credentials
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // An interrupted sleep is only logged, and the credential check still runs.
                    Thread.sleep(2000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if ("demo".equals(username) && "123".equals(password))
                {
                    User user = new User();
                    user.setUsername(username);
                    user.setPassword(password);
                    // Called on the worker thread, so callers must switch to the UI thread before
                    // touching views.
                    callback.onSuccess(user);

                } else
                {
                    callback.onFailure();
                }
            }
        }.start();

    }
}
