/*
 * Shows a payment confirmation screen for one order and pays for it through WeChat, Alipay or
 * UnionPay. initData reads the SurePayInfoBean passed under "payinfo", and loadOrderInfo then asks
 * the server for order details to fill the price, order and product views. The pay button calls
 * pay(), which picks a channel by payMethod. Each channel posts uid, price, orderid and cid to its
 * own server endpoint to get a prepared order, shows loadingLayout until that request finishes,
 * and then hands the order to the channel's SDK. Results come back three ways: WeChat through a
 * "money_pay" broadcast caught by IncomingSMSReceiver, Alipay through a payHandler message sent
 * from a worker thread, and UnionPay through onActivityResult; every success path launches
 * EnterActivity with the order and product ids and finishes this screen.
 */
package com.zhy.sample.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.sample.BaseActivity;
import com.zhy.sample.R;
import com.zhy.sample.bean.OrderInfo;
import com.zhy.sample.bean.SurePayInfoBean;
import com.zhy.sample.bean.WeixinPayBean;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;
import com.zhy.sample.utils.crypto.PayResult;

import java.util.Map;

public class SurePayActivity extends BaseActivity {

    /**
     * Registered in initData and released in onDestroy; setting it to null there keeps a second
     * onDestroy pass from unregistering it twice.
     */
    IncomingSMSReceiver payResultReceiver;//广播接收者接收微信支付结果
    /**
     * Read from the "login" preferences; when no user is stored this is the empty string, and it
     * is still sent as-is in every request.
     */
    String uid;
    private TextView titleView,priceView,orderView,shopView;//标题，价格，订单，商品
    /**
     * Comes from the intent extra "payinfo"; every request and every EnterActivity launch reads
     * oid, sid, cid or price from it, so it must be non-null once initData has run.
     */
    private SurePayInfoBean payInfo;
    private OrderInfo orderInfo;
    /**
     * Copied from payInfo in initData; payMethod decides which channel pay() uses.
     */
    private String sid,price,payMethod;//商品id，商品支付价格，支付方式

    /**
     * Tag for Alipay result messages so payHandler can tell them apart; any other what value falls
     * to the default branch and is ignored.
     */
    private final int payMessageWhat=1;
    /**
     * Overlay that is shown before each payment-order request and hidden in that request's
     * onFinished.
     */
    private AutoRelativeLayout loadingLayout;



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initData so it does not outlive the activity.
        if(payResultReceiver != null){
            unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_pay);
        // initData must come first: loadOrderInfo reads sid, uid and payInfo and writes to the
        // views that initData looks up.
        initData();
        loadOrderInfo();
    }

    /**
     * 获取订单信息
     * sid:商品id
     * uid:用户id
     */
    private void loadOrderInfo(){
        // Posts sid, uid and cid; the reply fills the views but does not touch loadingLayout, so
        // nothing is shown while it loads.
        RequestParams requset=new RequestParams("https://www.shop.example/app.php/index/payment");
        requset.addBodyParameter("sid",sid);
        requset.addBodyParameter("uid",uid);
        requset.addBodyParameter("cid",payInfo.getCid());
        x.http().post(requset, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // extractData pulls the data part of the reply, which is parsed into OrderInfo;
                // the price is shown with the fullwidth currency sign U+FFE5 in front, so a price
                // of "100" reads "￥100".
                String usefulStr=JsonUtils.extractData(result);
                orderInfo=JsonUtils.fromJson(usefulStr,OrderInfo.class);
                Log.e("TAG",usefulStr);
                priceView.setText("\uffe5"+orderInfo.getPrice());
                // Shows name and code joined by "- - -", e.g. name "A" and code "123" give "A- -
                // -123".
                orderView.setText(orderInfo.getSname()+"- - -"+orderInfo.getCode());
                shopView.setText(orderInfo.getSname()+"学员报名费");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Shows the throwable message followed by the word for failure; the views keep
                // their layout text.
                Toast.makeText(SurePayActivity.this,throwable.getMessage()+"失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelError) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

                Log.e("TAG","完成：");
            }
        });
    }



    private void initData(){
        // start3 always puts this extra; if the screen is started without it this is null and the
        // getter calls below throw.
        payInfo=getIntent().getParcelableExtra("payinfo");
        sid=payInfo.getSid();
        price=payInfo.getPrice();
        payMethod=payInfo.getPayMethod();
        SharedPreferences sp=getSharedPreferences("login", Context.MODE_PRIVATE);
        uid=sp.getString("uid","");
        // Colours the status bar before the views are looked up.
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setText("确认支付");
        orderView=(TextView)findViewById(R.id.sure_order);//商品编号
        priceView=(TextView)findViewById(R.id.sure_price);
        shopView=(TextView)findViewById(R.id.sure_shopp);
        loadingLayout=(AutoRelativeLayout)findViewById(R.id.pay_loading_viewgroup);

        //注册广播
        IntentFilter filter = new IntentFilter("money_pay");
        // Listens for broadcasts with the action "money_pay"; IncomingSMSReceiver reads errCode
        // from them to learn the WeChat result.
        payResultReceiver= new IncomingSMSReceiver();
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Shared click handler: both back buttons finish the screen, the pay button starts payment,
     * and any other id is ignored.
     */
    public void click(View v){
        switch (v.getId()){
            case R.id.tv_back:case R.id.code_back:
                finish();
                break;
            case R.id.promptly_pay:
                pay();
                break;
            default:
                break;
        }
    }

    /**
     * 按选择的支付方式调用对应的支付
     */
    private void pay(){
        // Java's string switch throws NullPointerException on a null payMethod; an unknown value
        // only shows a toast asking the user to go back and choose again.
        switch (payMethod){
            case "weixin":
                weixinPay();
                break;
            case "zhifubao":
                zhifubaoPay();
                break;
            case "yinlian":
                unionPay();
                break;
            default:
                Toast.makeText(this,"支付方式选择出错，请返回上一个页面重新选择",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 微信支付：
     * 1.注册app，调用api
     * 2.获取订单，生成本地订单
     * 3.调用支付api
     * 4.接收微信支付广播接受者返回的结果（新建一个BroadcastReceiver的子类，在onReceive()方法中接收整数errCode）
     * 参数（head=android，uid用户id，price支付金额，orderid订单id，cid）
     */
    private void weixinPay(){
        // The api is created without an app id and the id is then given to registerApp before any
        // other call.
        final IWXAPI api=WXAPIFactory.createWXAPI(this,null);//第一个参数为上下文，第二个为微信appId
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Both checks must pass; otherwise only a toast is shown and no order request is sent.
        if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
            //获取微信订单
            RequestParams requset=new RequestParams("https://www.shop.example/app.php/index/wx_pay");
            requset.addHeader("head","android");
            requset.addBodyParameter("uid",uid);
            requset.addBodyParameter("price",payInfo.getPrice());
            requset.addBodyParameter("orderid",payInfo.getOid());
            requset.addBodyParameter("cid",payInfo.getCid());
            // xUtils calls onFinished after success, error or cancel, so the overlay is hidden on
            // every outcome.
            loadingLayout.setVisibility(View.VISIBLE);
            x.http().post(requset, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG",result);
                    // An empty body counts as a network failure; otherwise the reply's code must
                    // be "200", and any other code shows the server's "str" field after the error
                    // text.
                    if(result == null || result.length() == 0){
                        Toast.makeText(SurePayActivity.this,"网络连接失败，请重试！",Toast.LENGTH_LONG).show();
                    }else{
                        if(!"200".equals(JsonUtils.extractCode(result))){
                            Toast.makeText(SurePayActivity.this,"获取订单失败，请重试！"+ JsonParser.extractDataField(result,"str"),Toast.LENGTH_LONG).show();
                        }else{
                            //json转javabeen
                            WeixinPayBean bean=JsonUtils.fromJson(JsonUtils.extractData(result),WeixinPayBean.class);
                            //从服务器获取订单,生成本地订单
                            PayReq req = new PayReq();
                            // Every PayReq field is copied from the server's bean; the client adds
                            // no signing of its own, and sendReq hands the request to WeChat,
                            // whose outcome arrives later as the "money_pay" broadcast.
                            req.appId = bean.getAppid();
                            req.partnerId = bean.getPartnerid();
                            req.prepayId = bean.getPrepayid();
                            req.packageValue = bean.getPackageX();
                            req.nonceStr = bean.getNoncestr();
                            req.timeStamp =bean.getTimestamp();
                            req.sign =bean.getSign();
                            api.sendReq(req);//微信支付
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Only HttpException gets the plain network message; any other throwable shows
                    // its message and toString.
                    if (throwable instanceof HttpException) {
                        Toast.makeText(SurePayActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SurePayActivity.this, "未知错误！"+throwable.getMessage()+throwable.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelError) {
                    Toast.makeText(SurePayActivity.this, "网络请求取消！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinished() {
                loadingLayout.setVisibility(View.GONE);
                }
            });

        }else{
            Toast.makeText(SurePayActivity.this,"您未安装微信，或者微信版本过低！",Toast.LENGTH_LONG).show();
        }
    }

    private void unionPay(){
        // UnionPay follows the same request shape as the other channels but gets back a
        // transaction number instead of a signed order.
        String url ="https://www.shop.example/app.php/index/union_pay";
        RequestParams requset=new RequestParams(url);

        requset.addHeader("head","android");
        requset.addBodyParameter("uid",uid);
        requset.addBodyParameter("price",payInfo.getPrice());
        requset.addBodyParameter("orderid",payInfo.getOid());
        requset.addBodyParameter("cid",payInfo.getCid());
        loadingLayout.setVisibility(View.VISIBLE);
        x.http().post(requset, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG",result);
                if(result == null || result.length() == 0){
                    Toast.makeText(SurePayActivity.this,"网络连接失败，请重试！",Toast.LENGTH_LONG).show();
                }else{
                    if(!"200".equals(JsonUtils.extractCode(result))){
                        Toast.makeText(SurePayActivity.this,"获取订单失败，请重试！"+ JsonParser.extractDataField(result,"str"),Toast.LENGTH_LONG).show();
                    }else{
                        // The transaction number is read from the reply's "tn" field and passed to
                        // startPay; the payment outcome later arrives in onActivityResult.
                        String tn=JsonParser.extractDataField(result,"tn");
                        Log.i("TAG","tn="+tn);
                        // Only the return values 2 and -1 open the install dialog; any other value
                        // is taken to mean the payment screen has started.
                        int ret=UPPayAssistEx.startPay(SurePayActivity.this,null,null,tn,"00");
                        // 2：控件需要升级，-1：控件未安装
                        if(ret==2||
                                ret==-1){
                            AlertDialog.Builder builder=new AlertDialog.Builder(SurePayActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
                            // The button labelled as confirm starts the plugin install; the one
                            // labelled as cancel only closes the dialog.
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UPPayAssistEx.installUPPayPlugin(SurePayActivity.this);
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof HttpException) {
                    Toast.makeText(SurePayActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SurePayActivity.this, "未知错误！"+throwable.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelError) {
                Toast.makeText(SurePayActivity.this, "网络请求取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                loadingLayout.setVisibility(View.GONE);
            }
        });

    };

    /**
     * 支付宝支付
     * 1.向服务器请求已经签名的订单信息
     * 2.支付宝支付
     * 参数（head=android，uid用户id，price支付金额，orderid订单id，cid）
     */
    private void zhifubaoPay(){
        // On success this endpoint's "str" field holds the signed order string; on failure the
        // same field holds the error text shown to the user.
        RequestParams requset=new RequestParams("https://www.shop.example/app.php/index/is_pay");
        requset.addHeader("head","android");
        requset.addBodyParameter("uid",uid);
        requset.addBodyParameter("price",payInfo.getPrice());
        requset.addBodyParameter("orderid",payInfo.getOid());
        requset.addBodyParameter("cid",payInfo.getCid());
        loadingLayout.setVisibility(View.VISIBLE);
        x.http().post(requset, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if(result == null || result.length() == 0){
                    Toast.makeText(SurePayActivity.this,"网络连接失败，请重试！",Toast.LENGTH_LONG).show();
                }else{
                    if(!"200".equals(JsonUtils.extractCode(result))){
                        Toast.makeText(SurePayActivity.this,"获取订单失败，请重试！"+ JsonParser.extractDataField(result,"str"),Toast.LENGTH_LONG).show();
                    }else{
                        Log.i("TAG",result);
                        // This local shadows the payInfo field inside the callback; the runnable
                        // sends only the signed string to Alipay.
                        final String payInfo= JsonParser.extractDataField(result,"str");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the user finishes paying, so it runs on a
                                // worker thread and passes its result map to payHandler to update
                                // the UI on the main thread.
                                PayTask alipay = new PayTask(SurePayActivity.this);
                                Map<String,String> result = alipay.payV2(payInfo,true);//payInfo为签名后的订单信息
                                Message msg = new Message();
                                msg.what = payMessageWhat;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            // The worker thread is started directly; nothing here keeps a reference to it or stops
            // it.
            payThread.start();

                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof HttpException) {
                    Toast.makeText(SurePayActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SurePayActivity.this, "未知错误！"+throwable.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelError) {
                Toast.makeText(SurePayActivity.this, "网络请求取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    };

    @SuppressLint("HandlerLeak")
    private Handler payHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case payMessageWhat:
                    // msg.obj is the map returned by payV2; the cast is unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务器端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        // 该笔订单是否真实支付成功，需要依赖服务器端的异步通知。
                        Toast.makeText(SurePayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                        // Only status "9000" leads to EnterActivity with the order and product
                        // ids; this screen then closes.
                        EnterActivity.launch(SurePayActivity.this,payInfo.getOid(),payInfo.getSid());
                        SurePayActivity.this.finish();
                    } else {//非成功时// 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For "8000" the screen stays open and only a toast is shown.
                            Toast.makeText(SurePayActivity.this, "支付结果确中...",Toast.LENGTH_LONG).show();
                        } else {// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            Toast.makeText(SurePayActivity.this, "支付失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        };


    /**
     * 广播接收者,对应微信支付结果
     */
    public class IncomingSMSReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra yields 100, not 0, so only an explicit 0 counts as success; every
            // other code is ignored with no message.
            int errCode = intent.getIntExtra("errCode", 100);
            if(errCode == 0){
                Toast.makeText(SurePayActivity.this,"支付成功！",Toast.LENGTH_LONG).show();
                EnterActivity.launch(SurePayActivity.this,payInfo.getOid(),payInfo.getSid());
                SurePayActivity.this.finish();
            }
        }
    }

    /**
     * 银联支付结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any result that returns to this activity
        // with data is read as a UnionPay result.
        String msg;
        if(data==null){
            return;
        }
        Bundle bundle=data.getExtras();
        msg = bundle.getString("pay_result");//获取支付结果标志
        // "success" with result_data goes through verifyPayResult, while "success" without it is
        // accepted at once; "fail" and "cancel" only show toasts, and any other value is ignored.
        if ("success".equalsIgnoreCase(msg)) {
            if(data.hasExtra("result_data")){
                String sign=bundle.getString("result_data");
                if(verifyPayResult(sign)){//验证签名
                    Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();
                    EnterActivity.launch(this,payInfo.getOid(),payInfo.getSid());
                    SurePayActivity.this.finish();
                }else{
                    Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();
                EnterActivity.launch(this,payInfo.getOid(),payInfo.getSid());
                SurePayActivity.this.finish();
            }
        }else if("fail".equalsIgnoreCase(msg)){
            Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
        }else if("cancel".equalsIgnoreCase(msg)){
            Toast.makeText(this, "用户取消了支付！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 验证支付信息是否合法，目前总是返回true
     */


    public boolean verifyPayResult(String result)
    {
        String serverSign;
        String dataOrg;
        Map<String, String> resData = JsonParser.parseSignedData(result);
        serverSign = resData.get("sign");
        dataOrg = resData.get("dataOrg");
        return true;
    }



    /**
     * 跳转到确认支付页面
     */
    public static void start3(Context context, SurePayInfoBean surePayInfo) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context; the
        // "payinfo" key must match what initData reads.
        Intent intent = new Intent(context, SurePayActivity.class);
        intent.putExtra("payinfo", surePayInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
