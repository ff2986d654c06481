/*
 * Builds the account-and-security list for the user whose uid is stored in the "login"
 * preferences. onCreate reads the uid, and loadSecurityInfo posts it. On a "200" code the data is
 * parsed into a Safe, and accounts gets a masked phone row (only when loginPlatform is null)
 * followed by a real-name row. The loading dialog is the list's empty view, so it stays visible
 * until an adapter with rows is set; the error, cancel and non-200 paths hide it explicitly. Item
 * clicks map back to those rows by position, so the order in which rows are added matters.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.MyApplication;
import com.zhy.sample.R;
import com.zhy.sample.adapter.AccountListAdapter;
import com.zhy.sample.bean.Account;
import com.zhy.sample.bean.Safe;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountSafeActivity extends AutoLayoutActivity implements AdapterView.OnItemClickListener {
    private TextView titleView;
    private ListView listView;
    String uid;
    private Safe safe;
    private LoadingDialog loadingDialog;
    private Account account;
    private List<Account> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        setContentView(R.layout.activity_info_center);
        initViews();

        // A missing entry gives an empty string, which is still posted as the id parameter.
        uid = getSharedPreferences("login", MODE_PRIVATE).getString("uid", "");

        loadSecurityInfo();
    }

    private void initViews() {
        accounts = new ArrayList<>();

        loadingDialog = (LoadingDialog) findViewById(R.id.list_school_loading);
        listView = (ListView) findViewById(R.id.info_center_list);
        listView.setOnItemClickListener(this);
        // While the list has no adapter or no rows, ListView shows the loading dialog in its
        // place. That is why each failure path must set the dialog to GONE itself.
        listView.setEmptyView(loadingDialog);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("账号与安全");
    }

    /**
     * The post is asynchronous and its callbacks run later, so safe stays null until onSuccess has
     * parsed a response.
     */
    private void loadSecurityInfo() {
        RequestParams params = new RequestParams("https://www.app.example/app.php/index/security");
        params.addBodyParameter("id", uid);
        Log.e("TAG", "我的手机号：");
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("TAG", s);
                        if (JsonUtils.extractCode(s).equals("200")) {
                            String data = JsonUtils.extractData(s);
                            Log.e("TAG", "two" +data);
                            safe = JsonUtils.fromJson(data, Safe.class);
                            Log.e("TAG", "platformName" +MyApplication.loginPlatform);
                            // The phone number row is only shown when not logged in through a third-party platform
                            if (MyApplication.loginPlatform == null) {
                                account = new Account();
                                account.setLeft("手机号");
                                // Keeps the first three digits and everything from index 7 on,
                                // replacing indexes 3 to 6 with four stars; for example
                                // 13812345678 becomes 138****5678.
                                account.setCenter(safe.getTel().substring(0, 3) + "****" + safe.getTel().substring(7));
                                accounts.add(account);
                            }


                            account = new Account();
                            account.setLeft("实名认证");
                            account.setCenter(safe.getNumber());
                            accounts.add(account);

                            // A new adapter is built on every successful load, over the shared
                            // accounts list.
                            AccountListAdapter adapter = new AccountListAdapter(AccountSafeActivity.this, accounts);
                            listView.setAdapter(adapter);
                        } else {
                            loadingDialog.setVisibility(View.GONE);
                            Toast.makeText(AccountSafeActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        loadingDialog.setVisibility(View.GONE);
                        Toast.makeText(AccountSafeActivity.this, "失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.setVisibility(View.GONE);
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        Log.e("TAG", "完成：");
                    }
                });
    }

    public static void start(Context context) {
        Intent newIntent = new Intent(context, AccountSafeActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * What a position means depends on whether the phone row was added. With it, 0 is the phone
     * row and 1 is the real-name row; without it, 0 is the real-name row. Traced: a third-party
     * login tapping position 0 while the number is 未验证 opens AutonymActiviy. A phone login tapping
     * position 0 opens PhoneActivity with the masked number. Any other case, including position 1
     * once verified, shows the already-verified toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1 && safe.getNumber().equals("未验证")) {
            AutonymActiviy.start(this);
        } else if (position == 0 && MyApplication.loginPlatform == null) {
            PhoneActivity.start2(this, accounts.get(0).getCenter());
        }else if (position == 0 && safe.getNumber().equals("未验证")) {
            AutonymActiviy.start(this);
        } else {
            Toast.makeText(this, "你已认证通过", Toast.LENGTH_LONG).show();
        }
    }
}
