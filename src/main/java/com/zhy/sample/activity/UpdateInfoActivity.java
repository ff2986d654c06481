/*
 * Lets the user edit their profile and post the changes to the server. start() packs a UserInfo
 * into intent extras, onCreate reads the saved uid, and initViews fills the avatar, name, sex,
 * age, industry and signature views from those extras. Picking an avatar reserves a timestamped
 * PNG path; the camera or gallery result goes through the system crop screen, and the returned
 * bitmap is shown as a circle and written to that path. Sex and age are chosen in bottom dialogs
 * that share the dialog field. Finishing posts the current view text plus the saved image file and
 * closes the screen when the server code is "200".
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.tencent.open.utils.HttpUtils;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.bean.UserInfo;
import com.zhy.sample.utils.ImageUtils;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 更新个人资料
 * */

public class UpdateInfoActivity extends AutoLayoutActivity {

    private Intent intent;
    /**
     * Raw "1" or "0" value from the extras; submitUserInfo rebuilds sex from the label text
     * instead of reading this field.
     */
    private String sex;
    private TextView sexText;
    /**
     * The uid stored under "login"; it is an empty string when no uid was ever saved.
     */
    String userId;

/*****************裁切图片*********************/
    private final static int REQUEST_CAPTURE = 1;
    /**
     * The three request codes route onActivityResult; capture and pick both feed into the crop
     * step, which returns with REQUEST_CROP.
     */
    private final static int REQUEST_PICK = 2;
    private final static int REQUEST_CROP = 3;
    /***********状态栏******************/
    private TextView titleText;
    private TextView moreText;
    /**************用户********************/
    private EditText nameEdit;
    private EditText autographEdit;
    private EditText industryEdit;
    private String userName;
    private String age;
    private TextView ageText;
    private String industry;
    private String autograph;
    private String userImg;
    private ImageView avatarImage;
    private Bitmap avatarBitmap;
    /**
     * Stays null until the avatar row is clicked. It is then the camera's output target and the
     * destination of the cropped bitmap, and it is uploaded only if it exists on disk.
     */
    private File imageFile = null;

    /**
     * The quoted 'PNG' is literal text, so the name is PNG_ plus the yyyyMMdd_HHmmss stamp plus
     * .png. Two calls within the same second produce the same name.
     */
    private String createImageFileName() {
        Date time = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        String fileName = sdf.format(time);
        fileName += ".png";
        return fileName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        SharedPreferences localPreferences = getSharedPreferences("login",MODE_PRIVATE);
        // Empty string default means a missing login still yields a non-null id for the request
        // body.
        userId = localPreferences.getString("uid","");
        initViews();
    }

    //初始化
    private void initViews() {
        //获取传输的用户信息
        intent = getIntent();
        userImg = intent.getStringExtra("user_img");
        //头像
        avatarImage = (ImageView) findViewById(R.id.circle_image);
        Log.e("TAG",userImg);
        if (userImg.equals("default-avatar.example")){
            Bitmap curve = BitmapFactory.decodeResource(getResources(), R.mipmap.mrtx_pic);
            Bitmap output = ImageUtils.toCircleBitmap(curve,14);
            avatarImage.setImageBitmap(output);
        }else {
            ImageUtils.loadAvatar(avatarImage, userImg.matches("https?://.*") ? userImg : "http://" + userImg);
        }
        //用户名
        userName = intent.getStringExtra("name");
        nameEdit = (EditText) findViewById(R.id.update_name);
        nameEdit.setText(userName);
        //性别。
        sex = intent.getStringExtra("sex");
        sexText = (TextView)findViewById(R.id.update_new_sex);
        // "1" shows 男 and "0" shows 女; any other value leaves the layout's own text, which submit
        // then maps to "0".
        if (sex.equals("1")){
            sexText.setText("男");
        }else if (sex.equals("0")){
            sexText.setText("女");
        }
        // The listener returns false, so it does not consume the touch and the view's normal
        // handling still runs.
        sexText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSexDialog();
                return false;
            }
        });
        //年份
        age = intent.getStringExtra("age");
        ageText = (TextView)findViewById(R.id.update_year);
        // Initially shows the age value passed in; after a pick in showAgeDialog it holds a decade
        // label, and submit sends whatever text is showing.
        ageText.setText(age);
        //状态栏
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        //行业
        autographEdit = (EditText) findViewById(R.id.update_autograph);
        industryEdit = (EditText) findViewById(R.id.update_industry);
        industry = intent.getStringExtra("industry");
        autograph = intent.getStringExtra("autograph");
        autographEdit.setText(autograph);
        industryEdit.setText(industry);
        //状态栏
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("编辑资料");
        moreText = (TextView) findViewById(R.id.iv_more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText("完成");
    }

    //点击事件
    public void click(View view) {
        // Layout-bound click handler that dispatches on the clicked view's id.
        switch (view.getId()) {
            //选择头像。
            case R.id.update_images:
                // A fresh path is reserved on every avatar click before the dialog opens, so the
                // camera output and saveBitmap write to the same file.
                imageFile = new File(Environment.getExternalStorageDirectory(),createImageFileName());
                Log.e("TAG",imageFile+"当前文件");
                showAvatarDialog();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_more:
                //完成
                submitUserInfo();
                break;
            case R.id.update_year:
                //选择年份
                showAgeDialog();
                break;
            case R.id.tv_sex_man:
                //选择性别。男
                sexText.setText("男");
                // Dismisses whichever dialog showSexDialog or showAgeDialog created last, because
                // both share this field.
                dialog.dismiss();
                break;
            case R.id.tv_sex_men:
                //选择性别。女
                sexText.setText("女");
                dialog.dismiss();
        }
    }

    private void showAvatarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择头像");
        String[] items = {"打开相册", "打开相机"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // The indexes follow the items array: 0 opens the gallery and 1 opens the camera.
                switch (i) {
                    case 0:
                        openGallery(di);
                        break;
                    case 1:
                        openCamera(di);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full photo to imageFile rather than return it.
     * The other extras are hints that a camera app may ignore.
     */
    protected void openCamera(DialogInterface di) {
        di.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    protected void openGallery(DialogInterface di) {
        di.dismiss();
        // The picked image's content Uri comes back through data.getData() under REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture branch checks only resultCode, because with EXTRA_OUTPUT the result intent
        // may carry no data. The pick and crop branches check only for non-null data. Both image
        // sources are cropped to 300 pixels.
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) cropImage(Uri.fromFile(imageFile), 300);
                break;
            case REQUEST_PICK:
                if (data != null) cropImage(data.getData(), 300);
                break;
            case REQUEST_CROP:
                if (data != null) handleCropResult(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Requests a square crop (aspect 1:1) scaled to dimension by dimension pixels, for example 300
     * gives 300x300. Because return-data is true, the bitmap comes back in the result extras under
     * "data" rather than as a file.
     */
    private void cropImage(Uri data, int dimension) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        Log.e("Data", data.toString());
        intent.putExtra("crop", true);
        //指定区域裁切图片的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置输出图片的宽高
        intent.putExtra("outputX", dimension);
        intent.putExtra("outputY", dimension);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCropResult(Intent data) {
        //直接设置图像
        Bundle extras = data.getExtras();
        // A result without a "data" bitmap leaves both the view and the file unchanged.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap bitmap = extras.getParcelable("data");
            //获取圆形头像。
            Bitmap output = ImageUtils.toCircleBitmap(bitmap,14);
            avatarImage.setImageBitmap(output);
            //保存图像
            saveBitmap(bitmap);
            Log.e("MainActivity",imageFile.getAbsolutePath());
        }
    }

    /**
     * Encodes the whole bitmap as PNG in memory, then overwrites imageFile with those bytes. PNG
     * is lossless, so the quality value of 100 does not change the output.
     */
    private void saveBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        FileOutputStream fileOutputStream  = null;
        try {
            fileOutputStream  = new FileOutputStream(imageFile);
            fileOutputStream .write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
        }catch (Exception e){
            e.printStackTrace();
            // Deleting the partial file makes submitUserInfo's exists() check skip the image
            // upload.
            imageFile.delete();
            Toast.makeText(this, "头像保存失败", Toast.LENGTH_LONG).show();
        }finally {
            // Errors while closing are only logged and never reach the caller.
            try {
                if (byteArrayOutputStream!=null) {
                    byteArrayOutputStream.close();
                }
                if (fileOutputStream!=null){
                    fileOutputStream.close();
                }

            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Shared by the sex and age dialogs; each show method replaces these, so only the latest
     * dialog can be dismissed through this field.
     */
    AlertDialog dialog;
    View sexDialogView;
    AlertDialog.Builder dialogBuilder;
    /**
     * The inflated sex layout's options are handled in click(), which sets the label and dismisses
     * this dialog.
     */
    private void showSexDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        sexDialogView = LayoutInflater.from(this).inflate(R.layout.update_sex_dialog,null);
        dialogBuilder.setView(sexDialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        onSexDialogShown();
    }

    /**
     * 年份bottom dialog
     */
    private void showAgeDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        View wheelViewlayout = LayoutInflater.from(this).inflate(R.layout.dialog_select_age,null);
        final WheelView wheelView = (WheelView) wheelViewlayout.findViewById(R.id.wheel_view_wv);
        // The wheel lists six decade labels; setCurrentItem(3) preselects index 3, "80后".
        final String[] ages = {"50后","60后","70后","80后","90后","00后"};
        ArrayWheelAdapter<String> wheelViewAdapter = new ArrayWheelAdapter<String>(this,ages);
        wheelView.setViewAdapter(wheelViewAdapter);
        wheelView.setDrawShadows(false);
        wheelView.setCurrentItem(3);
        wheelView.setShadowColor(-1,-1,-1);
        dialogBuilder.setView(wheelViewlayout);
        dialog = dialogBuilder.create();
        TextView selectAgeCancle = (TextView)wheelViewlayout.findViewById(R.id.select_age_cancle);
        TextView selectAgeOk = (TextView)wheelViewlayout.findViewById(R.id.select_age_ok);
        selectAgeCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        selectAgeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the label at the wheel's current index to ageText; for example, index 5
                // gives "00后". The age field itself keeps its old value.
                ageText.setText(ages[wheelView.getCurrentItem()]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void onSexDialogShown() {

    }

    private HttpUtils httpUtils;
    /**
     * Reads every value from the views at send time, not from the fields loaded in initViews.
     */
    private void submitUserInfo() {
        RequestParams requestParams = new RequestParams("https://www.app-server.example/app.php/index/submituser_modify");
        requestParams.addBodyParameter("id",userId);
        requestParams.addBodyParameter("name",nameEdit.getText().toString());
        // Only a trimmed label equal to 男 sends "1"; 女, blank or any other text sends "0".
        if (sexText.getText().toString().trim().equals("男")){
            requestParams.addBodyParameter("sex",Integer.toString(1));
        }else {
            requestParams.addBodyParameter("sex",Integer.toString(0));
        }
        requestParams.addBodyParameter("age",ageText.getText().toString());
        requestParams.addBodyParameter("industry",industryEdit.getText().toString());
        requestParams.addBodyParameter("autograph",autographEdit.getText().toString());
        // Without a newly saved avatar, no user_img parameter is sent at all.
        if (imageFile!=null&&imageFile.exists()){
            requestParams.addBodyParameter("user_img",imageFile);
        }
        Log.e("TAG","上传个人信息"+imageFile);
        // xUtils posts asynchronously and reports through these callbacks. Only a "200" code
        // closes the screen; any other code shows the server message and stays open.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG",s);
                if (JsonUtils.extractCode(s).equals("200")){
                    Toast.makeText(UpdateInfoActivity.this,JsonUtils.extractMsg(s),Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    Toast.makeText(UpdateInfoActivity.this,JsonUtils.extractMsg(s),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Shows the throwable's message followed by 失败.
                Toast.makeText(UpdateInfoActivity.this, throwable.getMessage() + "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG","完成：");
            }
        });
    }

    /**
     * Copies each UserInfo field into the extra keys that initViews reads. FLAG_ACTIVITY_NEW_TASK
     * lets the caller pass a non-Activity Context.
     */
    public static void start(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        intent.putExtra("user_img",userInfo.getUser_img());
        intent.putExtra("name",userInfo.getName());
        intent.putExtra("sex",userInfo.getSex());
        intent.putExtra("age",userInfo.getAge());
        intent.putExtra("industry",userInfo.getIndustry());
        intent.putExtra("autograph",userInfo.getAutograph());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
