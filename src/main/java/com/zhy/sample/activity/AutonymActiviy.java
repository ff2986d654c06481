/*
 * Collects a real name and an ID number and submits them with the stored uid for real-name
 * verification. The submit button first checks that the trimmed ID number is not empty, then runs
 * it through IdCardValidator. Only when both checks pass does verifyIdentity post the uid,
 * username and number; the name is sent without any check. A "200" code toasts success and starts
 * AccountSafeActivity, and any other code toasts failure.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;

public class AutonymActiviy  extends AutoLayoutActivity {
    private TextView titleView;
    String uid;
    private EditText realName;
    private EditText identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym);

        // Read once in onCreate; a missing entry becomes an empty string, which is still posted as
        // the id.
        uid = getSharedPreferences("login", MODE_PRIVATE).getString("uid", "");

        initViews();
    }

    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("实名认证");

        realName = (EditText) findViewById(R.id.autonym_et_realname);
        identity = (EditText) findViewById(R.id.autonym_et_identity);
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.id_btn_login:
                // The number is trimmed here and again in verifyIdentity, so the validated string
                // and the sent string are the same.
                String id = identity.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(this, "身份证号为空", Toast.LENGTH_SHORT).show();
                } else if (!IdCardValidator.isValidIdCard(id)){
                    Toast.makeText(this, "身份证号格式有误", Toast.LENGTH_SHORT).show();
                } else {
                    verifyIdentity();
                }

                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void verifyIdentity() {
        RequestParams params = new RequestParams("https://www.app.example/app.php/index/if_username");
        params.addBodyParameter("id", uid);
        params.addBodyParameter("username", realName.getText().toString().trim());
        params.addBodyParameter("number", identity.getText().toString().trim());
        Log.e("TAG", "是否可修改：");
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("TAG", s);
                        if (JsonUtils.extractCode(s).equals("200")) {
                            Toast.makeText(AutonymActiviy.this, "提交成功", Toast.LENGTH_LONG).show();
                            // Starts a new account screen instance; this activity is not finished
                            // here and stays on the back stack.
                            AccountSafeActivity.start(AutonymActiviy.this);
                        } else {
                            Toast.makeText(AutonymActiviy.this, "提交失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        Toast.makeText(AutonymActiviy.this, "失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        Log.e("TAG", "完成：");
                    }
                });
    }

    public static void start(Context context) {
        Intent newIntent = new Intent(context, AutonymActiviy.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }
}
