/*
 * Shows a full-screen, swipeable gallery of a school's header images. showDialog() builds and
 * shows a second SchoolImageDialog holding a ViewPager, whose adapter reads this instance's images
 * list, then posts the school id to schoolInfoImgUrl. On success the parsed list replaces images
 * and a new adapter is set. On error, or when the list ends up empty, the inner dialog is
 * dismissed. The outer instance is not shown by this code; it owns the state that the callbacks
 * and the adapter share.
 */
package com.zhy.sample.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.bumptech.glide.Glide;
import com.zhy.sample.R;

import java.util.LinkedList;
import java.util.List;

public class SchoolImageDialog extends Dialog {

    private Context context;
    /**
     * The instance actually displayed; callbacks and page taps dismiss this one, not the outer
     * dialog.
     */
    private SchoolImageDialog dialog;
    private ViewPager viewPager;
    private List<Object> images;
    private String schoolId;     //学校的唯一 id
    private Callback.Cancelable request;

    public SchoolImageDialog(Context context, String schoolId) {
        super(context, R.style.dialog);
        this.context = context;
        this.schoolId = schoolId;
    }

    public SchoolImageDialog showDialog(){
        dialog = new SchoolImageDialog(context, schoolId);
        View view = getLayoutInflater().inflate(R.layout.dialog_show_school_image, null);
        viewPager = (ViewPager) view.findViewById(R.id.dialog_vp_school_image);
        dialog.setContentView(view);
        images = new LinkedList<>();
        // Seeds one placeholder resource id so the pager has a page while the request runs.
        images.add(R.mipmap.jzimg);
        viewPager.setAdapter(new ImagePagerAdapter());
        dialog.show();
        loadSchoolImages();
        return dialog;
    }

    /*** 加载学校头图 url* */
    public void loadSchoolImages(){
        RequestParams req = new RequestParams(ApiUrls.schoolInfoImgUrl);   //创建请求
        req.addHeader("head", "android");
        req.addBodyParameter("id", schoolId);
        Log.e("TAG", "id=" + schoolId);

        request = x.http().post(req, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {          //请求成功时回调
                //解析该 json 数据，学校头图的路径数组,并获取到、显示到 images 里.
                images = JsonParser.parseImageUrls(s);
                Log.e("TAG", images.toString());
                // Setting a fresh adapter makes the pager rebuild its pages from the replaced
                // list.
                viewPager.setAdapter(new ImagePagerAdapter());
                // Calling show() again on a showing dialog reapplies the full-screen window
                // settings from the overridden show().
                if (dialog.isShowing())
                    dialog.show();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {    //请求失败时回调
                Toast.makeText(context, "网络请求出错!", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }

            @Override
            public void onFinished() {               //请求完成时回调（无论成功或失败）
                // onFinished also runs after onError. An error leaves the one-item placeholder
                // list (size 1), so this toast is skipped; it fires only when a successful
                // response parsed to an empty list.
                if(images.size() < 1){
                    Toast.makeText(context, "没有获取到图片列表!", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });  //请求
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), these settings make the window fill the screen from the top,
        // with no decor padding and the status bar hidden.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= Gravity.TOP;
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    private final class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount(){
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // instantiateItem returns the page view itself as its key, so an identity check
            // suffices and destroyItem can remove it by casting.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.i("pay", images.get(position).toString());
            View view = getLayoutInflater().inflate(R.layout.show_school_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.fragment_iv_item);
            // Each item is handed to Glide as it is, so a page can show either the placeholder
            // resource id or an entry from the parsed list; jzimg shows while loading and imgn on
            // failure.
            Glide.with(dialog.getContext())
                    .load(images.get(position))
                    .placeholder(R.mipmap.jzimg)
                    .error(R.mipmap.imgn)
                    .into(imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

    }
}
