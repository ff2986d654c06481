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

import b.b.b.a_2;
import b.b.f.f_2;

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
        f_2 f_ = new f_2("https://www.app.example/app.php/index/if_username");
        f_.d("id", uid);
        f_.d("username", realName.getText().toString().trim());
        f_.d("number", identity.getText().toString().trim());
        Log.e("TAG", "是否可修改：");
        b.b.f_2.d().b(f_,
                new a_2.e<String>() {
                    @Override
                    public void a(String s) {
                        Log.e("TAG", s);
                        if (JsonUtils.extractCode(s).equals("200")) {
                            Toast.makeText(AutonymActiviy.this, "提交成功", Toast.LENGTH_LONG).show();
                            AccountSafeActivity.start(AutonymActiviy.this);
                        } else {
                            Toast.makeText(AutonymActiviy.this, "提交失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void a(Throwable throwable, boolean b) {
                        Toast.makeText(AutonymActiviy.this, "失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void a(a_2.d d) {
                        Toast.makeText(b.b.f_2.b(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void a() {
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
