/*
 * Lets a logged-in user replace the phone number shown on screen through a chain of dialogs that
 * all reuse one dialog field. Tapping change opens a confirmation dialog, and confirming posts the
 * stored uid to the server; only a "200" code opens the new-number dialog. A valid number leads to
 * the code dialog, where the send button posts the number and starts a 60-second countdown thread
 * that reports to the main thread through timerHandler. Filling the fourth code box while the
 * other three hold a digit posts uid, number and code. That shows a success or failure panel,
 * which the same handler hides two seconds later.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PhoneActivity extends AutoLayoutActivity implements View.OnClickListener{
 private ImageView backImage,closeImage,closeCodeImage;
    private TextView titleView,changePhoneView,showPhoneView,errorView;
    private String phoneNum;
    private Button okButton,nextButton,sendCodeButton;
    private EditText newPhoneEdit,codeOne,codeTwo,codeThree,codeFour;
    AlertDialog.Builder dialogBuilder;
    /**
     * Always points at whichever dialog was built last. It is volatile because the countdown
     * thread compares it with the dialog it started for, so opening another dialog stops an older
     * countdown.
     */
    volatile AlertDialog dialog;
    View dialogView;
    private LinearLayout resultLayout,codeLayout;
    String uid;
    //标记对话框是否消失
    private volatile boolean codeDismissed=false;
    /**
     * Created with the activity on the main thread, so every message runs there and may touch
     * views. A what of 1 to 60 shows the remaining seconds in red, 0 restores the button text and
     * enables it, and -100 hides the result panel shown by verifyCode.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what>0){
                sendCodeButton.setText(msg.what+"");
                sendCodeButton.setTextColor(Color.RED);
            }else if(msg.what != -100){
                sendCodeButton.setTextColor(Color.BLACK);
                sendCodeButton.setText("重新发送");
                sendCodeButton.setEnabled(true);
            }  else if(msg.what == -100){
                resultLayout.setVisibility(View.GONE);}
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initViews();
        // Read after the views are set up. It is only used later as the "id" body parameter in
        // requestPhoneChange and verifyCode, and it is an empty string when nothing is stored
        // under "uid".
        SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
         uid = pref.getString("uid", "");
    }
    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setText("手机号");
        // Comes from the "numPhone" extra that start2 puts in; it is null if the activity was
        // launched without that extra.
        phoneNum=getIntent().getStringExtra("numPhone");
        showPhoneView=(TextView)findViewById(R.id.show_phone);
        showPhoneView.setText(phoneNum);

    }
    /**
     * Handles only the change and back views; any other id falls through with no action.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.id_btn_change:
                showConfirmDialog();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
    /**
     * Runs after requestPhoneChange gets a "200" code, and again when the code dialog's back image
     * is tapped. Each time it inflates a fresh view, so newPhoneEdit then points at a new
     * EditText.
     */
    public void showPhoneDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        //加载自定义的对话框
        dialogView = LayoutInflater.from(this).inflate(R.layout.activity_change_phone_dialog, null);
        //为对话框设置view
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        //显示对话框
        dialog.show();
        //用于关闭对话框
        newPhoneEdit=(EditText) dialogView.findViewById(R.id.new_phone);
        closeImage=(ImageView)dialogView.findViewById(R.id.close);
        closeImage.setOnClickListener(this);
        nextButton=(Button)dialogView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        newPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The selected state only mirrors validity for display. The btn_next case in
                // onClick checks the number again, so a tap while unselected just shows a toast.
                if (IdCardValidator.isValidPhone(s.toString())){
                    nextButton.setSelected(true);

                }else{
                    nextButton.setSelected(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }
    /**
     * Static launcher that passes the current number as "numPhone"; FLAG_ACTIVITY_NEW_TASK lets
     * callers start it from a non-activity Context.
     */
    public static void start2(Context context,String numPhone) {
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra("numPhone",numPhone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Asks the server whether this uid may change its number. Only a response whose extracted code
     * is "200" goes on to showPhoneDialog; any other code shows the server message, and network
     * errors show a generic toast.
     */
    private void requestPhoneChange(){
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/Login/replace_tel");
        params.addBodyParameter("id",uid);
        Log.e("TAG","是否可修改：");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG",result);
                if (JsonUtils.extractCode(result).equals("200")){
                    showPhoneDialog();
                }else {
                    Toast.makeText(PhoneActivity.this, JsonUtils.extractMsg(result), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PhoneActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG","完成：");
            }
        });
    }
    @Override
    public void onClick(View v) {
        // All three dialogs register this activity as their click listener. Every case that
        // dismisses acts on the dialog field, so it closes whichever dialog is currently open.
        switch (v.getId()){
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.code_close:
                dialog.dismiss();
                break;
            case R.id.btn_next:
                // Same check as the text watcher. Only a valid number closes this dialog and opens
                // the code dialog, which reads newPhoneEdit for display and for both requests.
                if (!IdCardValidator.isValidPhone(newPhoneEdit.getText().toString())){
                    Toast.makeText(PhoneActivity.this,"手机号不合法",Toast.LENGTH_LONG).show();
                }else {
                    //弹出验证码信息

                    dialog.dismiss();
                    showCodeDialog();

                }
                break;
            // Dismissing fires the code dialog's dismiss listener, which sets codeDismissed so
            // that its countdown thread exits before the new-number dialog is built.
            case R.id.code_back:
                dialog.dismiss();
                showPhoneDialog();
                break;
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.id_btn_ok:
                // requestPhoneChange is asynchronous, so the next dialog appears only from its
                // success callback.
                dialog.dismiss();
                requestPhoneChange();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the trimmed new number. On a "200" code it disables the send button and starts the
     * countdown; otherwise it only shows the server message and the button stays enabled for
     * another attempt.
     */
    private void sendCode() {
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/Login/send_code");
        params.addBodyParameter("tel",newPhoneEdit.getText().toString().trim());
           Log.e("TAG",newPhoneEdit.getText().toString()+"新手机号");
            Log.e("TAG","我的验证码：");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG",result);
                   if (JsonUtils.extractCode(result).equals("200")){
                       Toast.makeText(PhoneActivity.this,JsonUtils.extractMsg(result),
                               Toast.LENGTH_LONG).show();
                       //请求网络成功的情况下才执行
                       sendCodeButton.setEnabled(false);
                       // Captures the dialog open when the response arrives, so the thread can
                       // tell whether another dialog has since replaced it.
                       final AlertDialog codeDialog = dialog;
                       // 开启新线程,获取倒计时,对话框关闭或重新打开时停止
                       new Thread(){
                           @Override
                           public void run() {
                               // Sends 60, 59, down to 0, one second apart, about 60 seconds in
                               // all; for example, after 15 sleeps the button shows 45. The check
                               // runs before each send, so a dismissed or replaced dialog stops
                               // the count at once.
                               for (int i = 60; i >= 0; i--) {
                                   if (codeDismissed || dialog != codeDialog) {
                                       return;
                                   }
                                   // 获取倒计时发送给主线程,修改textView
                                   timerHandler.sendEmptyMessage(i);
                                   SystemClock.sleep(1000);
                               }
                           }
                       }.start();

                    }else {
                       Toast.makeText(PhoneActivity.this, JsonUtils.extractMsg(result), Toast.LENGTH_LONG).show();
                   }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(PhoneActivity.this, "失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinished() {
                    Log.e("TAG","完成：");
                }
            });


    }
    private void showConfirmDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        //加载自定义的对话框
        dialogView = LayoutInflater.from(this).inflate(R.layout.activity_phone_dialog, null);
        //为对话框设置view
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        //显示对话框
        dialog.show();
        okButton=(Button)dialogView.findViewById(R.id.id_btn_ok);
        okButton.setOnClickListener(this);
    }
    /**
     * Builds the code-entry dialog. codeDismissed is cleared first so that a countdown started
     * from this dialog keeps running until this dialog is dismissed.
     */
    private void showCodeDialog(){
        codeDismissed = false;
        dialogBuilder = new AlertDialog.Builder(this);
        //加载自定义的对话框
        dialogView = LayoutInflater.from(this).inflate(R.layout.activity_code_dialog, null);
        //为对话框设置view
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        //显示对话框
        dialog.show();
        // Fires on any dismissal of this dialog, whether by the close image, the back image or
        // otherwise.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //对话框消失时,标记为true
                codeDismissed = true;
            }
        });
        //用于关闭对话框
        backImage=(ImageView)dialogView.findViewById(R.id.code_back);
        backImage.setOnClickListener(this);
        closeCodeImage=(ImageView)dialogView.findViewById(R.id.code_close);
        closeCodeImage.setOnClickListener(this);
        codeOne=(EditText)dialogView.findViewById(R.id.code_one);
        codeTwo=(EditText)dialogView.findViewById(R.id.code_two);
        codeThree=(EditText)dialogView.findViewById(R.id.code_three);
        codeFour=(EditText)dialogView.findViewById(R.id.code_four);

        //发送验证码
        sendCodeButton=(Button)dialogView.findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);
        //显示新手机号
        changePhoneView=(TextView)dialogView.findViewById(R.id.change_new_phone);
        // newPhoneEdit still belongs to the dismissed new-number dialog; its text is read here and
        // again by sendCode and verifyCode.
        changePhoneView.setText(newPhoneEdit.getText().toString());
        //监听第四个输入框的事件
        codeFour.addTextChangedListener(codeWatcher);
        //显示错误类型
        errorView=(TextView) dialogView.findViewById(R.id.tv_show_error);

        // 获取父控件
        final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_linearlayout_code);
        // 遍历子控件
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // 获取到控件
            final EditText et = (EditText) linearLayout.getChildAt(i);
            // 增一个i
            final int nextNum = i + 1;
            // 减一个i
            final int prvNum = i - 1;
            // 监听输入框内容
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // 暂时无用
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 拆解,只取第一个值,避免一个输入框输入多个字符
                    if (s.length() > 1) {
                        // Replacing the text with its first character fires onTextChanged again
                        // with length 1, which then moves focus on. For example, typing 7 into a
                        // box holding 5 gives "57", which is cut back to "5", and focus advances.
                        et.setText(s.subSequence(0, 1));
                    }
                    // 如果输入控件有输入值,就切换到下一个控件
                    else if (s.length() == 1) {
                        // 分级获取
                        if (et.getId() != R.id.code_four) {
                            // nextNum and prvNum are child indexes fixed per box. The id checks
                            // keep them in range only while code_one is the first child and
                            // code_four the last of dialog_linearlayout_code. Every child must
                            // also be an EditText for the cast above.
                            EditText next = (EditText) linearLayout.getChildAt(nextNum);
                            next.setFocusable(true);
                            next.setFocusableInTouchMode(true);
                            next.requestFocus();
                        }
                    }
                    // 如果没有输入值,就切换到上一个控件
                    else if (s.length() == 0 ) {
                        // 严严实实判断
                        if (et.getId() != R.id.code_one ){
                            // Clearing a box, for example by deleting its only digit, moves focus
                            // back one box; code_one has no previous box, so it is excluded.
                            EditText pre = (EditText) linearLayout.getChildAt(prvNum);
                            pre.setFocusable(true);
                            pre.setFocusableInTouchMode(true);
                            pre.requestFocus();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //暂时无用
                }
            });
            // 每个输入框的按键监听
            et.setOnKeyListener(new View.OnKeyListener() {
                // Covers a delete on an already empty box, which produces no text change. The
                // action is checked only for the delete case, so the forward jump for other keys
                // runs on both key down and key up.
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 当前输入框为空时按下回退键,跳转到上个控件
                    if (et.getId() != R.id.code_one && TextUtils.isEmpty(((TextView) v).getText())) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                            EditText pre = (EditText) linearLayout.getChildAt(prvNum);
                            pre.setFocusable(true);
                            pre.setFocusableInTouchMode(true);
                            pre.requestFocus();
                        }
                    }
                    // 当前输入框有值时按下其他键,跳转到下个控件
                    if (et.getId() != R.id.code_four && !TextUtils.isEmpty(((TextView) v).getText())) {
                        // 与回退键相反
                        if ( keyCode != KeyEvent.KEYCODE_DEL) {
                            EditText next = (EditText) linearLayout.getChildAt(nextNum);
                            next.setFocusable(true);
                            next.setFocusableInTouchMode(true);
                            next.requestFocus();
                        }
                    }
                    // Returning false leaves the key to the EditText's normal handling, so typing
                    // still inserts the character.
                    return false;
                }
            });
        }

        // Runs once when the dialog is built: if the first box already holds text, focus starts at
        // the second box.
        if (!TextUtils.isEmpty(codeOne.getText())){
            codeOne.clearFocus();
            codeTwo.requestFocus();
            if (!TextUtils.isEmpty(codeTwo.getText())
                    && !TextUtils.isEmpty(codeThree.getText())
                    && TextUtils.isEmpty(codeFour.getText())){
            }
        }

    }
    //输入验证码监听事件
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Uses length 1 rather than more than 0, so deleting from the fourth box (length 0) does
        // not resubmit. A two-character value is first cut back by the per-box watcher, which
        // fires this again with length 1.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //当第四个编辑框删除时,不触发此事件;四个框都填了一位时才提交
            if (s.length()==1 && codeOne.length()>0 && codeTwo.length()>0 && codeThree.length()>0){
                verifyCode();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //验证码请求
    private void verifyCode(){
        // The code sent is the four boxes joined in order; boxes holding 1, 2, 3 and 4 send
        // "1234".
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/Login/if_code");
        params.addBodyParameter("id",uid);
        params.addBodyParameter("tel",newPhoneEdit.getText().toString());
        params.addBodyParameter("code",codeOne.getText().toString()
                +codeTwo.getText().toString()
                +codeThree.getText().toString()
                +codeFour.getText().toString()
        );
        Log.e("TAG","提交：");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG",result);
                if (JsonUtils.extractCode(result).equals("200")){
                    //显示对话框
                    resultLayout=(LinearLayout) dialogView.findViewById(R.id.success_dialog);
                    resultLayout.setVisibility(View.VISIBLE);

                }else {
                    // On failure, the server message goes into errorView before the fail panel is
                    // shown.
                    errorView.setText(JsonUtils.extractMsg(result));
                    resultLayout=(LinearLayout) dialogView.findViewById(R.id.fail_dialog);
                    resultLayout.setVisibility(View.VISIBLE);

                }
                // Whichever panel was shown is hidden about 2000 ms later by the -100 message,
                // which the main thread handles; the thread itself never touches views.
                new Thread(){
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);

                        timerHandler.sendEmptyMessage(-100);
                    }
                }.start();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PhoneActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG","完成：");
            }
        });
    }
}
