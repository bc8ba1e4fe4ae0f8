/*
 * Collects an order review made of three star ratings and a text comment, and sends it with the
 * order, shop and user ids taken from the launching intent. onCreate reads those extras, binds the
 * views and shows the shop logo. The submit button runs addComment, which checks the text, fills a
 * CommentApi request with act "add" and the summed score, and sends it through ApiClient. When the
 * reply's success flag is true and its result is positive, an OrderEven is posted on the default
 * EventBus and the screen closes.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.CommentApi;
import com.welnorex.frame.even.OrderEven;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.FlexibleRatingBar;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AddCommentActivity  extends Activity implements OnClickListener{

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.im_shoplog)
	private ImageView im_shoplog;
	@ViewInject(R.id.rabarSpeed)
	private FlexibleRatingBar rabarSpeed;
	@ViewInject(R.id.rabarQuality)
	private FlexibleRatingBar rabarQuality;
	@ViewInject(R.id.rabarServer)
	private FlexibleRatingBar rabarServer;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;


	private xUtilsImageLoader	imageLoader;
	private Integer uid;
	private String logo;

	private ApiClient apiClient;
	private CommentApi commentApi;

	private float score_total;
	private float score_product;
	private float score_eservice;
	private Integer oid;
	private Integer shopid;
	private float espeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment_activity);
		// ViewUtils.inject has to run after setContentView so the @ViewInject fields find their
		// views, and init uses those fields right away.
		ViewUtils.inject(this);
		imageLoader=new xUtilsImageLoader(AddCommentActivity.this);
		// Missing extras fall back to 0, so a launch without uid, oid or shopid still sends a
		// request, with id 0.
		uid=getIntent().getIntExtra("uid", 0);
		oid=getIntent().getIntExtra("oid", 0);
		shopid=getIntent().getIntExtra("shopid", 0);
		logo=getIntent().getStringExtra("logo");
		init();
	}

	private void init() {
		tv_tittle.setText("订单评价");
		ibtn_back.setOnClickListener(this);
		imageLoader.display(im_shoplog, logo);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			addComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Empty text only shows a toast and sends nothing. The ratings are not checked, so zero stars
	 * are sent as they are.
	 */
	private void addComment() {
		String content=et_content.getText().toString();
		if(StringUtils.isEmpty(content)){
			ToastUtils.showShortToast(AddCommentActivity.this, "请输入评论内容");
		}else{
			score_product=rabarQuality.getRating();
			score_eservice=rabarServer.getRating();
			espeed=rabarSpeed.getRating();
			// score_total is the plain sum of the three ratings, not an average. For example,
			// quality 4, service 5 and speed 3 give 12.
			score_total=score_product+score_eservice+espeed;
			
			// A new client and request are built on each tap, so no field from an earlier attempt
			// carries over.
			apiClient=new ApiClient(AddCommentActivity.this);
			commentApi=new CommentApi();
			commentApi.act="add";
			commentApi.order_id=oid;
			commentApi.shop_id=shopid;
			commentApi.user_id=uid;
			commentApi.content=content;
			commentApi.score_total=score_total;
			commentApi.score_product=score_product;
			commentApi.score_eservice=score_eservice;
			commentApi.espeed=espeed;
			apiClient.api(commentApi, new ApiListener() {

				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(AddCommentActivity.this, "评论中...");
				}

				@Override
				public void onError(String error) {
					ProgressDialogUtil.closeLoadingDialog();
					Toast.makeText(AddCommentActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					if(StringUtils.isNotBlank(jsonStr)){
						try {
							JSONObject jsonObject=new JSONObject(jsonStr);
							boolean success=jsonObject.optBoolean("success");
							int result=jsonObject.optInt("result");
							String error_msg=jsonObject.optString("error_msg");
							// The server's error_msg is shown for every reply that parses, whether
							// it succeeded or not.
							ToastUtils.showShortToast(AddCommentActivity.this, error_msg);
							if(success&&result>0){
								// Notifies any EventBus subscriber for OrderEven before this
								// screen finishes.
								EventBus.getDefault().post(new OrderEven());
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
			}, true);

		}
	}

}
