/*
 * Lets the logged-in doctor give points to one patient. The patient is picked in
 * SelectPatientActivity and returned through onActivityResult into mPguid. save then checks the
 * inputs, shows a wait dialog and sends the patient guid, the doctor guid read from shared
 * preferences, the points and the reason through integralDao. The callback turns the reply's
 * resultCode into either the marker "1" or a message and posts it to handler, which closes the
 * dialog and either finishes the screen or shows the message.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.dal.IntegralDao;
import com.dalnetix.egeanoutpatient.dal.IntegralDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *
 * @ClassName: GiventegralActivity
 * @Description: 赠送积分
 * @Annotation 向患者赠送积分
 */
public class GiventegralActivity extends BaseActivity implements View.OnClickListener {
    /**选择**/
    private TextView mSelectTxt;
    /**积分**/
    private String mJfdata;
    /**积分**/
    private EditText mJfdataTxt;
    /**赠送原因**/
    private EditText mReasonTxt;
    /**赠送原因**/
    private String mReason;
    /**保存**/
    private Button mSaveBtn;

    /**医生账户Guid**/
    private String accguid;

    /**积分**/
    private IntegralDao integralDao;
    /**患者guid**/
    private String mPguid;
    /**患者**/
    private PatientBean patientBean;
    /**progress条**/
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giventegral);
        integralDao = IntegralDaoFactory.newInstance();
        accguid = SharedPre.get(GiventegralActivity.this, SharedPre.user_guId);
        titleView();
        // A null mPguid is what save tests first, so no request can be sent before a patient is
        // chosen.
        mPguid = null;
        mSelectTxt = (TextView) findViewById(R.id.select);
        mSelectTxt.setOnClickListener(this);
        mJfdataTxt = (EditText) findViewById(R.id.jfdata);
        mReasonTxt= (EditText) findViewById(R.id.reason);
        mSaveBtn = (Button) findViewById(R.id.okBtn);
        mSaveBtn.setOnClickListener(this);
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
        titleTxt.setText("赠送积分");
        // The title label closes the screen the same way as backImg.
        englishTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiventegralActivity.this.finish();
            }
        });
    }
    /**
     * Button 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.okBtn:
                //保存
                save();
                break;
            case R.id.backImg:
                //返回
                finish();
                break;
            case R.id.select:
                //选择
                Intent in = new Intent();
                in.setClass(GiventegralActivity.this, SelectPatientActivity.class);
                // Request code 0 is not checked on return; onActivityResult looks only at the
                // result code.
                startActivityForResult(in, 0);
                break;
            default:
                break;

        }
    }

    /**
     * 保存赠送积分
     */
    private void save(){
        // Checks run in order: patient, points, reason, network. The first one that fails shows
        // its toast and nothing is sent.
        if(mPguid == null){
            ToastUtil.showToast(GiventegralActivity.this, "请选择需要赠送的患者！", Toast.LENGTH_SHORT);
        }else if(mJfdataTxt.getText().length() == 0){
            ToastUtil.showToast(GiventegralActivity.this, "请输入积分！", Toast.LENGTH_SHORT);
        }else{
            mJfdata = mJfdataTxt.getText().toString();
            if(mReasonTxt.getText().length() == 0){
                ToastUtil.showToast(GiventegralActivity.this, "请输入赠送原因！", Toast.LENGTH_SHORT);
            }else{
                mReason = mReasonTxt.getText().toString();
                if(!MNetUtils.isConnected(GiventegralActivity.this)){
                    ToastUtil.showToast(GiventegralActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
                }else{
                    //显示加载图片
                    loadingDialog = ShowProgressDialog.showWaitDialog(GiventegralActivity.this, getResources().getString(R.string.wits));
                    // The dialog is kept in a field so handler can close it when the reply
                    // arrives.
                    integralDao.Add_Point_ForDoctor(mPguid, accguid, mJfdata, mReason, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            // Every path through this callback ends in sendMessage with what 1, so
                            // handler always gets a chance to close the dialog.
                            Message msg = new Message();
                            msg.what = 1;
                            // This default stays when the result is null, empty or "-1", or when
                            // parsing throws.
                            String datas = "赠送积分失败！";
                            // The reply must be a JSON array whose first object holds resultCode;
                            // for example [{"resultCode":"9804"}] selects the not-enough-points
                            // message.
                            if(result != null && result.length() > 0 && !result.equals("-1")){
                                try {
                                    JSONArray array = new JSONArray(result);
                                    JSONObject object = array.getJSONObject(0);
                                    String resultCode = object.getString("resultCode");
                                    switch (resultCode){
                                        case "0":
                                            // "1" is the marker handler reads as success; any
                                            // other string is shown to the user as is.
                                            datas = "1";
                                            break;
                                        case"3031":
                                            datas="赠送积分失败，请确认医生账号！";
                                            break;
                                        case"9805":
                                            datas="赠送积分失败，赠送积分大于最大赠送积分！";
                                            break;
                                        case"9804":
                                            datas="赠送积分失败，积分不足！";
                                            break;
                                        case "9000":
                                            datas = "服务器繁忙，请稍后操作！";
                                            break;
                                        default:
                                            datas = "赠送积分失败！";
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            msg.obj = datas;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }
    /**
     * Handler 处理积分复杂业务
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // The dialog is closed before the branch, so it goes away on both success and failure.
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String datas = msg.obj.toString();
                    if(datas.equals("1")){
                        ToastUtil.showToast(GiventegralActivity.this, "赠送积分成功！", Toast.LENGTH_SHORT);
                        // On success the screen closes, returning to whatever started it.
                        finish();
                    }else{
                        ToastUtil.showToast(GiventegralActivity.this, datas, Toast.LENGTH_SHORT);
                    }

                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, keeps the earlier selection.
        switch (resultCode) {
            case RESULT_OK:
                // The picker must put a PatientBean under the key "patient"; its guid becomes the
                // target of the gift.
                patientBean = (PatientBean) data.getExtras().getSerializable("patient");
                mPguid = patientBean.getpGuId();
                mSelectTxt.setText(patientBean.getpName());
                // The darker text color marks that a real patient name has replaced the prompt.
                mSelectTxt.setTextColor(Color.parseColor("#4d4948"));
                break;
        }
    }
}
