package com.zhy.sample.presenter;

import android.util.Log;

import b.b.f.f_2;

import com.zhy.sample.bean.InfoCenter;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.view.InfoCenterView;

import java.util.List;

public class NewsPresenter {
    private InfoCenterView view;
    private b.b.b.a_2.c request;
    private List<InfoCenter> news;

    public NewsPresenter(InfoCenterView view, List<InfoCenter> news){
        this.view = view;
        this.news = news;
    }
    public void loadNews(String uid){
        f_2 requestParam = new f_2("https://api.driving.example/app.php/index/news_list");
        requestParam.b("head","android");
        requestParam.d("uid", uid);
        request = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
            @Override
            public void a(String t) {
                Log.e("TAG",t);
                news.clear();
                news.addAll(JsonParser.parseInfoCenterList(t));
                view.refreshList();

            }

            @Override
            public void a(Throwable ex, boolean isOnCallback) {
                view.showMessage("网络请求出错！");
            }

            @Override
            public void a(b.b.b.a_2.d cex) {

            }

            @Override
            public void a() {

            }
        });
    }
    public void cancel(){
        request.b();
    }
}
