/*
 * Lets the signed-in user change their nickname and head photo, then sends both in one upload. A
 * watcher filters and caps the name field as the user types. Tapping the photo opens
 * SelectPicActivity, and its result sets imagePath. Tapping save checks the weighted length, then
 * runs toUploadFile on a worker thread. UploadUtil reports back through the
 * OnUploadProcessListener methods, which pass messages to handler so the reply is parsed and the
 * dialog, toast and finish run on the handler's thread. submitData builds the same request through
 * xUtils HttpUtils.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.http.OnUploadProcessListener;
import com.welnorex.frame.http.UploadUtil;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.PictureUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * 编辑用户信息
 */
public class EditUserInfoActivity extends Activity implements
        OnUploadProcessListener {

    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_tittle)
    private TextView tv_tittle;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.img_user_photo)
    private RoundAngleImageView img_user_photo;
    @ViewInject(R.id.btn_right)
    private Button btn_right;

    /**
     * Read once in onCreate; it supplies the initial name and photo, and the uid sent with every
     * save.
     */
    private UserModel userModel;
    /**
     * A snapshot of the name field taken when save is tapped, so the worker thread in toUploadFile
     * reads a plain string rather than the view.
     */
    private String user_name;
    private xUtilsImageLoader imageLoader;

    /**
     * Stays empty until a photo is picked in onActivityResult, so a save that only changes the
     * name passes an empty path.
     */
    private String imagePath = "";

    private UserApi api;

    public final static int TO_SELECT_PHOTO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info_activity);
        ViewUtils.inject(this);

        userModel = UserInfoUtils.getUserInfo();
        imageLoader = new xUtilsImageLoader(this);
        // Both placeholders use the same drawable, so a missing or failed head_icon looks the same
        // as one still loading.
        imageLoader.configDefaultLoadFailedImage(R.drawable.wm078);
        imageLoader.configDefaultLoadingImage(R.drawable.wm078);
        initView();
        api = new UserApi();
    }

    private void initView() {
        ibtn_back.setOnClickListener(clickListener);
        tv_tittle.setText("修改信息");
        btn_right.setText("保存");
        btn_right.setOnClickListener(clickListener);

        img_user_photo.setOnClickListener(clickListener);

        // The watcher is attached before the stored nickname is set below, so that text is
        // filtered and capped like typed input.
        et_name.addTextChangedListener(textWatcher);

        et_name.setText(userModel.nikename);

        imageLoader.display(img_user_photo, userModel.head_icon);
    }

    // Click Listener

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                case R.id.btn_right:
                    user_name = et_name.getText().toString();

                    // The same rule as in submitData: not blank and at least 2 units by
                    // calculateLength. One ASCII letter (1 unit) fails, while one character at or
                    // above 0x0080 (2 units) passes.
                    if (!StringUtils.isBlank(user_name)
                            && calculateLength(et_name.getText().toString()) >= 2) {
                        // Opened here on the UI thread and closed only in handler's
                        // UPLOAD_FILE_DONE branch.
                        ProgressDialogUtil.createLoadingDialog(
                                EditUserInfoActivity.this, "上传中...");
                        // toUploadFile is called on a plain thread so the upload call stays off
                        // the UI thread; its outcome returns through onUploadDone.
                        new Thread() {
                            @Override
                            public void run() {
                                toUploadFile();
                            }

                        }.start();
                    } else {
                        Toast.makeText(EditUserInfoActivity.this, "名称长度不对哦",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.img_user_photo:
                    selectPic(R.id.img_user_photo);
                    break;
                default:
                    break;
            }
        }
    };

    // TextWather
    private TextWatcher textWatcher = new TextWatcher() {
        // Cursor bounds captured in afterTextChanged, then moved back one step for each character
        // the cap removes.
        private int editStart;
        private int editEnd;
        // The cap in calculateLength units: 16 ASCII characters, or 8 characters at or above
        // 0x0080.
        private int maxLen = 16;

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            String editable = et_name.getText().toString();

            // 过滤掉特殊字符
            String str = StringFilter(editable);

            // setText is only called when the filter changed something; otherwise every edit would
            // re-enter the watcher without end.
            if (!editable.equals(str)) {
                et_name.setText(str);
                // The nested setText may already have cut the text to maxLen.
                et_name.setSelection(et_name.length());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // The filter's setText in onTextChanged replaces the text, so arg0 may be stale.
            arg0 = et_name.getText();
            editStart = et_name.getSelectionStart();
            editEnd = et_name.getSelectionEnd();
            // After a setText the cursor is at 0: cut from the end then, when a cut is due.
            if (editStart == 0 && calculateLength(arg0.toString()) > maxLen) {
                editStart = editEnd = arg0.length();
            }

            // Detached so the setText below does not call this watcher again; it is re-attached at
            // the end of the method.
            et_name.removeTextChangedListener(textWatcher);

            // Empty text skips the loop, because it already counts 0.
            if (!TextUtils.isEmpty(et_name.getText())) {
                // Deletes the character just before the cursor until the count fits. For example,
                // 9 wide characters with the cursor at the end count 18; one pass removes the last
                // one and leaves 16.
                while (calculateLength(arg0.toString()) > maxLen) {
                    arg0.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }

            // setText moves the cursor, so the selection is restored from editStart, which the
            // loop has moved back once per cut.
            et_name.setText(arg0);
            et_name.setSelection(editStart);

            et_name.addTextChangedListener(textWatcher);

        }

    };

    /**
     * The view id doubles as the request code, and onActivityResult uses it to find the view to
     * update.
     */
    private void selectPic(int imgId) {
        Intent i = new Intent(EditUserInfoActivity.this, SelectPicActivity.class);
        i.putExtra("imgId", imgId);
        startActivityForResult(i, imgId);
    }

    /**
     * 异步上传文件
     */
    private void toUploadFile() {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Registers this activity so UploadUtil's done and progress callbacks reach the methods at
        // the end of the class.
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + userModel.uid);
        params.put("key", "YOUR_API_KEY");
        params.put("act", "edit");

        params.put("nikename", user_name);

        // Sends uid, key, act and nikename as fields, with the file at imagePath under the field
        // name head_icon.
        uploadUtil.uploadFile(imagePath, "head_icon", api.getUrl(), params);
    }

    protected static final int TO_UPLOAD_FILE = 1;

    protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应

    private static final int UPLOAD_INIT_PROCESS = 4;

    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * Built while the activity is constructed, so it handles messages on that thread's looper.
     * There the dialog, toast and finish calls can run even though the upload callbacks come from
     * the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    new Thread() {
                        @Override
                        public void run() {
                            toUploadFile();
                        }
                    }.start();
                    break;
                case UPLOAD_FILE_DONE:
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
                            + UploadUtil.getRequestTime() + "秒";
                    LogUtil.Log(result);
                    ProgressDialogUtil.closeLoadingDialog();
                    try {
                        // msg.obj is the response body from onUploadDone. A body that is not JSON
                        // lands in the catch and leaves the screen open, with the dialog already
                        // closed.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        boolean success = jsonObject.optBoolean("success");
                        int result2 = jsonObject.optInt("result");
                        String error_msg = jsonObject.optString("error_msg");
                        // error_msg is shown whether or not the save worked.
                        ToastUtils.showShortToast(EditUserInfoActivity.this, error_msg);
                        // Both a true success and a result of 1 are needed before RESULT_OK is
                        // returned to the starting activity and this one closes.
                        if (success && result2 == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Sends the same edit request through xUtils HttpUtils. It adds head_icon only when a photo
     * was picked, and does the dialog, toast and finish work directly in the RequestCallBack
     * methods.
     */
    private void submitData() {
        user_name = et_name.getText().toString();
        if (!StringUtils.isBlank(user_name)
                && calculateLength(et_name.getText().toString()) >= 2) {
            RequestParams params = new RequestParams();

            params.addBodyParameter("uid", "" + userModel.uid);
            params.addBodyParameter("key", "YOUR_API_KEY");
            params.addBodyParameter("act", "edit");

            if (StringUtils.isNotBlank(imagePath)) {
                File file = new File(imagePath);
                params.addBodyParameter("head_icon", file);
            }
            if (StringUtils.isNotBlank(user_name)) {
                params.addBodyParameter("nikename", user_name);
            }

            // 构造httputils对象
            HttpUtils httpUtils = new HttpUtils();
            // 发送请求
            httpUtils.send(HttpRequest.HttpMethod.POST, api.getUrl(), params,
                    new RequestCallBack<String>() {
                        // 请求开始
                        @Override
                        public void onStart() {
                            ProgressDialogUtil.createLoadingDialog(
                                    EditUserInfoActivity.this, "正在提交...");
                        }

                        // 文件正在上传
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                        }

                        // 上传成功
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            ProgressDialogUtil.closeLoadingDialog();
                            // A blank body is ignored; the dialog is already closed and the screen
                            // stays open.
                            if (StringUtils.isNotBlank(response.result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            response.result);
                                    boolean success = jsonObject
                                            .optBoolean("success");
                                    int result2 = jsonObject.optInt("result");
                                    String error_msg = jsonObject
                                            .optString("error_msg");
                                    ToastUtils.showShortToast(
                                            EditUserInfoActivity.this, error_msg);
                                    if (success && result2 == 1) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Shows the xUtils exception code and message joined by a colon.
                            ToastUtils.showShortToast(
                                    EditUserInfoActivity.this,
                                    "" + error.getExceptionCode() + ":" + msg);
                            ProgressDialogUtil.closeLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(EditUserInfoActivity.this, "名称长度不对哦",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 选择图片返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns another result code and changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == R.id.img_user_photo) {
                // The request code is the view id passed in selectPic, so it also locates the
                // image view to refresh.
                RoundAngleImageView img = (RoundAngleImageView) findViewById(requestCode);
                img.setImageBitmap(null);
                String picPath = data.getStringExtra("photo_path");
                LogUtil.Log(picPath);
                if (picPath != null && !StringUtils.isBlank(picPath)) {
                    LogUtil.Log(requestCode + "最终选择的图片=" + picPath);
                    // PictureUtil decodes the preview bitmap from the path; imagePath keeps the
                    // path itself for the upload.
                    Bitmap bm = PictureUtil.getSmallBitmap(picPath);
                    img.setImageBitmap(bm);

                    imagePath = picPath;

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Weighs each char: anything at or above 0x0080 counts 2, which takes in the other two ranges
     * as well, and anything below counts 1. For example, "ab" is 2, and "a" followed by one char
     * at 0x2E80 is 3.
     */
    private int calculateLength(String etstring) {
        char[] ch = etstring.toCharArray();
        int varlength = 0;
        for (int i = 0; i < ch.length; i++) {
            if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
                    || (ch[i] >= 0xA13F && ch[i] <= 0xAA40)
                    || ch[i] >= 0x0080)
                varlength = varlength + 2;
            else
                varlength++;
        }
        return varlength;
    }

    /**
     * 过滤一些特殊字符
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Removes everything except ASCII letters, digits, underscore and characters from U+4E00
        // to U+9FA5. For example, "a b!" becomes "ab".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]"; // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    //异步上传回调
    @Override
    public void onUploadDone(int responseCode, String message) {
        // handler parses only this code; the two progress messages below have no branch there and
        // reach only super.handleMessage.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

}
