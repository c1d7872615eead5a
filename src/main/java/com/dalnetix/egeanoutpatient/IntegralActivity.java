/*
 * Home screen for points records. It shows the doctor's name from shared preferences and loads the
 * avatar on a background thread. That thread stores the bitmap in photoBitmap and signals handler
 * with what 2, and handler puts the image on the UI thread. Its three buttons open the
 * received-list, given-list and credits screens.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.view.CircleImageView;

/**
 *
 * @ClassName: IntegralActivity
 * @Description: 积分
 * @Annotation 积分功能
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener{

    /**用户头像**/
    private CircleImageView photoImg;
    /**姓名**/
    private TextView mNameTxt;
    /**获取列表**/
    private Button getlistBtn;
    /**赠送列表**/
    private Button givelistBtn;
    /**赠送积分**/
    private Button giventegralBtn;

    /**用户帐号**/
    private String accguid;
    /**用户姓名**/
    private String mName;
    /**progress条**/
    private LoadingDialog loadingDialog;
    /**头像**/
    private Bitmap photoBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration);
        titleView();
        photoImg = (CircleImageView) findViewById(R.id.userinfoImg);
        mNameTxt = (TextView) findViewById(R.id.name);
        getlistBtn = (Button) findViewById(R.id.getlistBtn);
        getlistBtn.setOnClickListener(this);
        givelistBtn = (Button) findViewById(R.id.givelistBtn);
        givelistBtn.setOnClickListener(this);
        giventegralBtn = (Button) findViewById(R.id.giventegralBtn);
        giventegralBtn.setOnClickListener(this);
        // accguid is needed later to build the avatar URL.
        accguid = SharedPre.get(IntegralActivity.this, SharedPre.user_guId);
        /**写入姓名**/
        mName = SharedPre.get(IntegralActivity.this, SharedPre.user_name);
        // The literal text "null" is treated like a missing name, leaving the layout's default
        // text.
        if(mName!=null && !mName.equals("null")){
            mNameTxt.setText(mName);
        }
        /**获取头像**/
        new Thread() {
            @Override
            public void run() {
                String imgs = SharedPre.get(IntegralActivity.this, SharedPre.user_photo);
                // With no saved photo name no message is sent, so the layout's own image stays.
                if(imgs!=null && imgs.length()>0){
                    // For a guid "abc" and photo "p.jpg" the URL is Common.PhotoService followed
                    // by "abc/Face/p.jpg".
                    String photoUrl = Common.PhotoService+accguid+"/Face/" + imgs;
                    photoBitmap = FileUtil.getImageURIPIC(photoUrl, imgs, 100, 100);
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * 标题栏
     */
    private void titleView(){
        ImageView backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        TextView englishTxt = (TextView)findViewById(R.id.englishTxt);
        TextView titleTxt = (TextView)findViewById(R.id.tileTxt);
        englishTxt.setText(R.string.com_titel);
        titleTxt.setText("积分记录");
        englishTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralActivity.this.finish();
            }
        });
    }
    /**
     * Button 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImg:
                //返回
                finish();
                break;
            case R.id.getlistBtn:
                //获取列表
                Intent getlist = new Intent(IntegralActivity.this, GetlistActivity.class);
                startActivity(getlist);
                break;
            case R.id.givelistBtn:
                //赠送列表
                Intent givelist = new Intent(IntegralActivity.this, GivelistActivity.class);
                startActivity(givelist);
                break;
            case R.id.giventegralBtn:
                //赠送积分
                Intent givetegral = new Intent(IntegralActivity.this, TotalCreditsActivity.class);
                startActivity(givetegral);
                break;
            default:
                break;

        }
    }

    /**
     * Handler 处理积分复杂业务
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 2:
                    // A null bitmap, for example from a failed download, falls back to the default
                    // user_photo drawable.
                    if(photoBitmap!=null){
                        photoImg.setImageBitmap(photoBitmap);
                    }else{
                        photoImg.setImageResource(R.drawable.user_photo);
                    }
                    break;
            }
        }

    };
}
