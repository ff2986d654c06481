/*
 * Holds the server endpoint addresses as string constants. Each public constant is built once,
 * when the class loads, by appending a fixed path to the private base address. SchoolImageDialog,
 * for example, posts to schoolInfoImgUrl.
 */
package com.zhy.sample.utils;

public class ApiUrls {

    /**
     * Every public constant below is derived from this value, so changing it moves all endpoints
     * at once. The concatenations are compile-time constants, so classes compiled against them
     * keep the old strings until they are rebuilt.
     */
    private static final String baseUrl = "https://www.school-app.example/app.php";

    /**
     * Path segments are used exactly as written, including case. Some paths start with Login and
     * others with login, and nothing here normalises them.
     */
    public static final String loginUrl = baseUrl + "/Login/login";   //登陆
    public static final String submitSignUpUrl = baseUrl + "/index/submit_sign_up";   //提交报名信息
    public static final String schoolInfoUrl = baseUrl + "/index/school_info";      //学校信息
    public static final String registerUrl = baseUrl + "/login/register";     //注册
    public static final String pwdFindUrl = baseUrl + "/login/pwd_find";   //找回密码
    public static final String schoolInfoImgUrl = baseUrl + "/index/school_info_img";  //学校头图
    public static final String schoolMapUrl = baseUrl + "/index/school_map";  //学校地图
    public static final String schoolListUrl = baseUrl + "/index/school_list";   //学校列表
    public static final String newsListUrl = baseUrl + "/index/news_list";    //新闻列表
    public static final String newsInfoUrl = baseUrl + "/index/news_info";  //新闻内容
    public static final String modifyUserUrl = baseUrl + "/index/modify_user";   //修改个人信息
    public static final String submitUserModifyUrl = baseUrl + "/index/submituser_modify";   //提交个人信息修改
    public static final String replaceTelUrl = baseUrl + "/Login/replace_tel";   //修改绑定手机
    public static final String sendCodeUrl = baseUrl + "/Login/send_code";   //发送验证码
    public static final String ifCodeUrl = baseUrl + "/Login/if_code";     //判断验证码
    public static final String securityUrl = baseUrl + "/index/security";   //安全设置
    public static final String ifUsernameUrl = baseUrl + "/index/if_username";   //判断该用户名是否已被使用
    public static final String signUrl = baseUrl + "/index/sign";     //签到
    /**
     * paymentUrl, wxPayUrl, unionPayUrl and isPayUrl are separate endpoints, and nothing in this
     * class links them, so any order between paying and checking payment status is kept by the
     * callers.
     */
    public static final String paymentUrl = baseUrl + "/index/payment";    //支付
    public static final String listCouponUrl = baseUrl + "/index/list_coupon";     //优惠券
    public static final String thirdLoginUrl = baseUrl + "/login/third_login";    //第三方登录
    public static final String listAgentUrl = baseUrl + "/index/list_agent";   //代理商列表
    public static final String wxPayUrl = baseUrl + "/index/wx_pay";   //微信支付
    public static final String isPayUrl = baseUrl + "/index/is_pay";     //是否已支付
    public static final String unionPayUrl = baseUrl + "/index/union_pay";     //银联支付
    public static final String userOrderUrl = baseUrl + "/index/user_order";  //用户订单
    public static final String pwdZhUrl = baseUrl + "/login/pwd_zh";
    public static final String hpUrl = baseUrl + "/index/hp_url";
    public static final String urlUrl = baseUrl + "/index/url";   //地址
    public static final String usernewsCountUrl = baseUrl + "/index/usernews_count";  //用户消息数量
    public static final String regDuanxinUrl = baseUrl + "/Login/reg_duanxin";   //注册短信
    public static final String gdCouponUrl = baseUrl + "/index/gd_coupon";
    /**
     * sqlExamineInfoUrl and examineInfoUrl are distinct paths, and the comments mark the first as
     * the query form.
     */
    public static final String sqlExamineInfoUrl = baseUrl + "/index/sql_examine_info";    //考试信息查询
    public static final String examineInfoUrl = baseUrl + "/index/examine_info";   //考试信息
    public static final String apiPaymentUrl = baseUrl + "/index/api_payment";
    public static final String receiveCouponUrl = baseUrl + "/index/receive_coupon";  //领取优惠券
    public static final String couponNewsUrl = baseUrl + "/index/coupon_news";  //优惠券消息


}
