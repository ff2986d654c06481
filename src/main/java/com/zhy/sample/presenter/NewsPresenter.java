/*
 * Loads the news for a uid from a remote endpoint and replaces the contents of a list owned by the
 * caller, then asks the view to redraw. A failed request only shows a message and leaves the list
 * unchanged.
 */
package com.zhy.sample.presenter;

import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.bean.InfoCenter;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.view.InfoCenterView;

import java.util.List;

public class NewsPresenter {
    private InfoCenterView view;
    private Callback.Cancelable request;
    private List<InfoCenter> news;

    /**
     * The list is kept by reference and rewritten in place on each successful load.
     */
    public NewsPresenter(InfoCenterView view, List<InfoCenter> news){
        this.view = view;
        this.news = news;
    }
    public void loadNews(String uid){
        RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/index/news_list");
        requestParam.addHeader("head","android");
        requestParam.addBodyParameter("uid", uid);
        request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String t) {
                Log.e("TAG",t);
                // Clearing before addAll makes the list mirror only the latest response.
                news.clear();
                news.addAll(JsonParser.parseInfoCenterList(t));
                view.refreshList();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view.showMessage("网络请求出错！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * request is assigned only by loadNews, so loadNews must run before this method. Until then
     * request is null.
     */
    public void cancel(){
        request.cancel();
    }
}
