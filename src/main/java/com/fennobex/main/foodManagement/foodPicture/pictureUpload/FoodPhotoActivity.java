/*
 * Collects meal photos for one meal type and submits them through a chain of server calls.
 * photoList is kept ending with an empty string, which the horizontal list shows as the add tile.
 * Tapping the add tile opens a bottom popup that launches an image selector. Tapping a photo asks
 * whether to remove it. Submit first reads the user's food diary and saves it as a diet diary
 * entry, then uploads the compressed local images on a background task, and finally posts the
 * returned image URL string with the meal type and description. When the screen was opened with an
 * addFood meal type, the new URLs go back to the caller; otherwise the diary screen opens.
 */
package com.fennobex.main.foodManagement.foodPicture.pictureUpload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.jhworks.library.ImageSelector;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.Constants;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.EngineUtils;
import com.fennobex.comm.utils.ImageUtils;
import com.fennobex.comm.utils.PermissionUtils;
import com.fennobex.comm.utils.RandomIdUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UploadUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.comm.widget.HorizontalListView;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryActivity;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDiaryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodSaveResponse;
import com.fennobex.model.main.foodManagement.foodPicture.pictureUpload.FoodPhotoResponse;
import com.fennobex.model.main.foodManagement.foodPicture.pictureUpload.FoodPhotoSaveResponse;
import com.fennobex.model.main.foodManagement.foodPicture.pictureUpload.ImageUploadResponse;

import free.com.fileproviderlibrary.FileProvider7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 就餐拍照
 *
 */
public class FoodPhotoActivity extends RootActivity implements PageRuler{
	private TextView cancel;
	private TextView choose;
	private TextView take;
	private PopupWindow popupWindow;
	private FoodPhotoUploadListAdapter photoListAdapter;// 图片适配器
	private List<String> photoList;

	/**
	 * Paths returned by the image selector. They are passed back as the selector's origin on the
	 * next launch, and removePhoto drops entries at the same index as in photoList.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Meal type from 1 to 4, set by the radio group or the addFood extra. 0 means none is chosen
	 * yet, and submit refuses to continue.
	 */
	private int mealtype;

	// 用来标识请求照相功能的activity
	private static final int CAMERA_IMAGE = 100;
	/**
	 * Request code used by both selector launches and the gallery chooser. It is the only code
	 * onActivityResult acts on.
	 */
	private static final int SELECT_IMAGE = 101;

	// 照片保存路径
	String dcimDir = Constants.SDCARD + "/DCIM";
	/**
	 * Compressed copies are written here as storeImageDir + file name with no separator added, so
	 * the constant has to end with one.
	 */
	String storeImageDir = Constants.STORE_IMAGE;
	// 图片名称 时间命名
	private String strImgName = "";
	private String imageName = "";
	private String imagePath="";
	private EditText rb_et;
	private LinearLayout rb_ll;
	/**
	 * Meal code from M01 to M04, set together with mealtype by the radio listener and read by
	 * sendRequestSave.
	 */
	private String meal = "";
	private Uri uri;
	private Bitmap bmp;
	private RadioGroup rgMeal;
	private HorizontalListView gvPhoto;
	/**
	 * Cleared just before the upload starts; sendRequestSave reads it when building its picture
	 * list.
	 */
	private List<String> webPathList = new ArrayList<String>();
	private Bitmap bitmap;

	private StringBuffer buffer = new StringBuffer();

	private Bitmap bitmapCom;
	private int addFood;
	/**
	 * Created when the upload starts. The upload failure branch or either sendRequest callback
	 * dismisses it if it is visible.
	 */
	CircleProgressbar4Dialog progressDialog = null;
	String userKey = "";

	/**
	 * Options passed to ImageSelector: camera tile shown, at most maxNum (5) images, and 3
	 * columns.
	 */
	private boolean showCamera = true;
	private int maxNum = 5;
	private int imageSpanCount = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the title feature to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_food_photo);
		super.onCreate(savedInstanceState);

		CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(context);
		userKey = commonDataSharedPrefes.getUserKey();

		initView();

		// A nonzero addFood selects radio child addFood-1 and locks the group. For example,
		// addFood 3 checks the third button, mealtype becomes 3, and the listener set in initView
		// also sets meal to the matching code.
		addFood = getIntent().getIntExtra("addFood", 0);
		if(addFood != 0){
			((RadioButton)(rgMeal.getChildAt(addFood-1))).setChecked(true);
			mealtype = addFood;
			disableRadioGroup(rgMeal);
		}

		// 初始化照片列表，末尾的空项为添加按钮
		photoList = new ArrayList<>();
		photoList.add("");

		photoListAdapter = new FoodPhotoUploadListAdapter(context);
		photoListAdapter.setPhotoList(photoList);
		gvPhoto.setAdapter(photoListAdapter);

		// 点击照片
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty entry is the add tile and opens the popup; any other entry is a photo
				// and goes to the removal dialog.
				if(photoList.get((int)id).equals("")){
					showPopWindon();
				}else{
					removePhoto((int)id);
				}
			}
		});
	}

	/**
	 * Disables every child button so the preset meal type cannot be changed.
	 */
	public void disableRadioGroup(RadioGroup radioGroup) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(false);
		}

	}

	@Override
	public void initBar() {
		nvSetTitle("就餐拍照");
	}

	@Override
	public void initView() {
		initBar();
		//右侧确认按钮
		TextView navigationRightTxt=(TextView) findViewById(R.id.navigation_right_txt);
		navigationRightTxt.setVisibility(View.VISIBLE);
		navigationRightTxt.setText("提交");
		navigationRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list always holds the add tile, so a size below 2 means no photo yet. One
				// photo gives size 2 and passes this check.
				if (mealtype == 0) {
					ToastUtils.showToast(context, "请选择三餐类型");
				} else if (photoList != null && photoList.size() < 2) {
					ToastUtils.showToast(context, "请至少添加一张照片");
				} else {
					sendRequestForHasDiary();
				}
			}
		});
		gvPhoto = (HorizontalListView) findViewById(R.id.hlv_photo);
		rb_et = (EditText) findViewById(R.id.rb_et);
		rb_ll = (LinearLayout) findViewById(R.id.rb_ll);
		rb_ll.setOnClickListener(getFastClickListener());
		rgMeal = (RadioGroup) findViewById(R.id.rg_mealType);

		rgMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to both the meal code used by sendRequestSave and the numeric
				// type sent as eatSort.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.rb_m01:
						meal = "M01";
						mealtype = 1;
						break;
					case R.id.rb_m02:
						meal = "M02";
						mealtype = 2;
						break;
					case R.id.rb_m03:
						meal = "M03";
						mealtype = 3;
						break;
					case R.id.rb_m04:
						meal = "M04";
						mealtype = 4;
						break;
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * First step of submit. It fetches the user's diary as map data and flattens the four meal
	 * lists into one string of entries in the form w_<type>_<code>_<weight>;. For example, a lunch
	 * item with code C and weight 150 adds w_3_C_150;. HashMap iteration leaves the order of meals
	 * in the string unspecified.
	 */
	public void sendRequestForHasDiary(){
		CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);

		Map<String, Object> requestPrams = new HashMap<>();
		requestPrams.put("userCode", prefes.getUserCode());
		requestPrams.put("ifMapData", true);
		Map<String, String> params = APIUtils.getParams(context, "hrms.userDiet.foodDiaryUrecipe", requestPrams);

		VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, prefes.getUserToken(),
				this, params, new VolleyInterface(context) {
					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onSuccess(String result) {
						Log.i("tag", "onSuccess: "+result);
						FoodDiaryDiaryResponse response = JSON.parseObject(result, FoodDiaryDiaryResponse.class);

						if (response != null && response.isSuccess()) {
							Map<String, List<FoodDiaryDiaryResponse.Data.DataBean>> map = new HashMap<>();
							map.put("breakfast",response.getData().getBreakfast().getBreakfastData());
							map.put("addMeal",response.getData().getAddmeal().getAddmealData());
							map.put("lunch",response.getData().getLunch().getLunchData());
							map.put("supper",response.getData().getSupper().getSupperData());

							StringBuffer buffer = new StringBuffer();
							for(String key:map.keySet()){
								List<FoodDiaryDiaryResponse.Data.DataBean> list = map.get(key);
								for (int i=0;i<list.size();i++){
									buffer.append("w_"+getTitleTypeByKey(key)+"_"+list.get(i).getNewCode()+"_"+list.get(i).getNewWeight()+";");
								}
							}
							sendSaveMuBanData(response.getData().getElevel(),buffer.toString());
						} else if ("000004".equals(response.getCode())) {
							UserUtils.logout(context);
						} else {
							ToastUtils.showToast(context, getResources().getString(R.string.error_system));
						}
					}
				});
	}

	/**
	 * An empty elements string, meaning the diary had no items, stops here with a toast, and no
	 * photos are uploaded. Otherwise it saves the diary for today with the given level, and on
	 * success it shows the progress dialog and starts UploadTask.
	 */
	private void sendSaveMuBanData(int elevel, String elements) {
		if (elements.length() == 0 ){
			ToastUtils.showToast(context,"没有数据！");
		}else {
			CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);

			Map<String, Object> requestPrams = new HashMap<>();
			requestPrams.put("userCode", prefes.getUserCode());
			requestPrams.put("dodate", AppTools.getCurrentDate());
			requestPrams.put("eLevel", elevel);
			requestPrams.put("felements", elements);
			Map<String, String> params = APIUtils.getParams(context, "hrms.userDiet.saveDietDiary", requestPrams);

			VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, prefes.getUserToken(),
					this, params, new VolleyInterface(context) {
						@Override
						public void onError(VolleyError error) {

						}

						@Override
						public void onSuccess(String result) {
							Log.i("tag", "onSuccess: "+result);
							FoodSaveResponse response = JSON.parseObject(result, FoodSaveResponse.class);

							if (response.isSuccess()) {
								StringBuffer stringBuffer = new StringBuffer();
								webPathList.clear();

								progressDialog = CircleProgressbar4Dialog.getInstance("上传图片，请稍后...");
								progressDialog.show(getFragmentManager(), "");

								//开始上传图片
								new UploadTask().execute(photoList.toArray(new String[maxNum + 1]));
							} else if ("000004".equals(response.getCode())) {
								UserUtils.logout(context);
							} else {
								ToastUtils.showToast(context, getResources().getString(R.string.error_system));
							}
						}
					});
		}
	}

	/**
	 * Converts a diary key to its numeric meal type, from 1 for breakfast to 4 for supper. An
	 * unknown key yields null, which would appear as the text null in the element string.
	 */
	public String getTitleTypeByKey(String key){
		String typeName = null;
		switch (key){
			case "breakfast":
				typeName = "1";
				break;
			case "addMeal":
				typeName = "2";
				break;
			case "lunch":
				typeName = "3";
				break;
			case "supper":
				typeName = "4";
				break;
		}
		return typeName;
	}

	/**
	 * Last step of submit. It posts the meal type, description, current date and the URL string
	 * returned by the upload. It uses the no-loading request, so the progress dialog from the
	 * upload stays the only indicator, and both callbacks dismiss it if it is showing.
	 */
	public void sendRequest(String url) {
		CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);

		Map<String, Object> requestPrams = new HashMap<>();
		requestPrams.put("userCode", prefes.getUserCode());
		requestPrams.put("eatSort", mealtype);
		requestPrams.put("eatDes", rb_et.getText().toString());
		requestPrams.put("entryTime", AppTools.getCurrentDate());
		requestPrams.put("eatImgUrls", url);
		Map<String, String> params = APIUtils.getParams(context, "hrms.userDiet.addOrUpdateEatImg", requestPrams);

		VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, prefes.getUserToken(),
				this, params, new VolleyInterface(context) {
					@Override
					public void onError(VolleyError error) {
						if (progressDialog.isVisible()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String result) {
						if (progressDialog.isVisible()) {
							progressDialog.dismiss();
						}
						Log.i("tag", "onSuccess: "+result);
						FoodPhotoResponse response = JSON.parseObject(result, FoodPhotoResponse.class);

						if (response.isSuccess()) {
							ToastUtils.showToast(context, getResources().getString(R.string.operation_success));

							// Started with addFood: returns the parsed URLs as newPhotoList with
							// RESULT_OK. Otherwise it opens the diary screen; either way this
							// screen finishes.
							if(addFood != 0){
								Intent data = new Intent();
								data.putStringArrayListExtra("newPhotoList",getPhotoList(response.getData().getImgUrls()));
								setResult(Activity.RESULT_OK, data);
								finish();
							}else{
								startActivity(new Intent(FoodPhotoActivity.this,FoodDiaryActivity.class));
								finish();
							}
						} else if ("000004".equals(response.getCode())) {
							UserUtils.logout(context);
						} else {
							ToastUtils.showToast(context, getResources().getString(R.string.error_system));
						}
					}
				});
	}

	/**
	 * Splits a comma-separated URL string and stops at the first empty segment. For example, a,,b
	 * gives [a]. String.split drops trailing empty strings, so a,b, gives [a, b], and an empty
	 * input gives an empty list.
	 */
	private ArrayList<String> getPhotoList(String imgUrls) {
		ArrayList<String> list = new ArrayList<>();

		String[] strings = imgUrls.split(",");
		for (int i=0;i<strings.length;i++){
			if (!"".equals(strings[i])){
				list.add(strings[i]);
			}else{
				break;
			}
		}

		return list;
	}

	@Override
	public void saveData() {

	}

	@Override
	public void flushPage() {

	}

	/**
	 * Builds the bottom popup with take, choose and cancel. Their clicks go through
	 * getFastClickListener to onLimiteClick. The window is dimmed to alpha 0.5 while the popup
	 * shows, and the dismiss listener restores alpha 1.
	 */
	private void showPopWindon() {
		View inflate = LayoutInflater.from(context).inflate(R.layout.food_photo_pop_window, null);

		take = (TextView) inflate.findViewById(R.id.food_photo_pop_take);
		choose = (TextView) inflate.findViewById(R.id.food_photo_pop_choose);
		cancel = (TextView) inflate.findViewById(R.id.food_photo_pop_cancel);

		take.setOnClickListener(getFastClickListener());
		choose.setOnClickListener(getFastClickListener());
		cancel.setOnClickListener(getFastClickListener());

		popupWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable lets outside touches dismiss the popup on older platform
		// versions; a zero color keeps it see-through.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);

		inflate.setFocusableInTouchMode(true);
		// 背景半透明
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = (float) 0.5;
		getWindow().setAttributes(layoutParams);

		// The back key dismisses the popup and consumes the event, which also triggers the alpha
		// restore in the dismiss listener.
		inflate.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isExit = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					isExit = true;
				}
				return isExit;
			}
		});


		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutParams.alpha = (float) 1;
				getWindow().setAttributes(layoutParams);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Offers capture or gallery from a string-array list. Index 0 writes a camera capture to a
	 * timestamped file under DCIM; index 1 opens a system chooser for any image type.
	 */
	public void showSelectImgDialog() {
		final String[] arrayImgType = getResources().getStringArray(R.array.select_img_array);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(FoodPhotoActivity.this);
		alertDialog.setTitle("");
		ListAdapter adapter = new ArrayAdapter<String>(FoodPhotoActivity.this, R.layout.common_spinner_item, arrayImgType);
		alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int index) {
				if (index == 0) {
					if (EngineUtils.isHasSDCard()) {
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The quoted IMG is a literal, so names take the form
						// IMG_yyyyMMdd_HHmmss.jpg.
						SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
						strImgName = dateFormat.format(new Date()) + ".jpg";
						File files = new File(dcimDir);
						if (!files.exists()) {
							files.mkdirs();
						}
						File file = new File(dcimDir, strImgName);
						// The camera app receives a content URI for the target file instead of a
						// raw file path.
						uri = FileProvider7.getUriForFile(FoodPhotoActivity.this,file);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intentFromCapture, CAMERA_IMAGE);
					} else {
						Toast
								.makeText(getApplicationContext(), "存储卡不可用", Toast.LENGTH_LONG)
								.show();
					}
				} else if (index == 1) {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					Intent intent2 = Intent.createChooser(intent, null);
					startActivityForResult(intent2, SELECT_IMAGE);
				}
			}
		});
		alertDialog.create().show();

	}

	/**
	 * After confirmation, removes the entry at position from photoList, and from mSelectPath when
	 * present. It re-appends the add tile if the new last entry is a photo, then refreshes the
	 * adapter.
	 */
	protected void removePhoto(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				photoList.remove(position);
				if(mSelectPath != null){
					mSelectPath.remove(position);
				}
				//从数组中删除图片需要检测是否需要添加上传图片,如果没有就添加一个上传图片
				if (!photoList.get(photoList.size() - 1).equals("")) {
					photoList.add("");
				}
				photoListAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// Cancelled or failed results leave the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// Only SELECT_IMAGE results are handled; non-OK results leave the list as it was.
			switch (requestCode) {
			case SELECT_IMAGE:// 相册中获取

				// The list is rebuilt from the returned selection rather than appended to,
				// starting again from just the add tile.
				photoList.clear();
				photoList.add("");
				mSelectPath = imageReturnIntent.getStringArrayListExtra("select_result");
				for (String filePath : mSelectPath) {

					uri = FileProvider7.getUriForFile(this,new File(filePath));
					if (uri != null) {
						try {
							bitmap = MediaStore.Images.Media.getBitmap(
									this.getContentResolver(), uri);
							// Each image is scaled with fixImage to 200 by 200, then compressed by
							// ImageUtils.comp and saved under a random UUID name. The saved path,
							// not the original, goes into photoList and is what gets uploaded.
							bitmap = ImageUtils.fixImage(bitmap, 200, 200);
							final ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
							
							bitmapCom = ImageUtils.comp(bitmap);
							File files = new File(storeImageDir);
							if (!files.exists()) {
								files.mkdirs();
							}
							imageName = RandomIdUtils.getUUID() + ".jpg";
							imagePath = storeImageDir + imageName;
							ImageUtils.saveBitmap(bitmapCom,imagePath);
							
							// Inserting at size-1 keeps the tile last. For example, [""] becomes
							// [p1, ""], and then [p1, p2, ""].
							photoList.add(photoList.size() - 1,imagePath);

							photoListAdapter.notifyDataSetChanged();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				break;

			}

		}
	}

	// 其他点击事件
	@Override
	public void onLimiteClick(View v) {
		// Choose and take both launch ImageSelector in multi mode, seeded with the current
		// selection and limited to maxNum. Take opens the camera only. Each runs, and closes the
		// popup, only when PermissionUtils reports the camera permission. Tapping rb_ll opens the
		// keyboard for the description field.
		switch (v.getId()) {
			case R.id.food_photo_pop_cancel:
				popupWindow.dismiss();
				break;
			case R.id.food_photo_pop_choose:
				if (PermissionUtils.applyPermission(this, Manifest.permission.CAMERA)) {
					ImageSelector selector = ImageSelector.create();
					selector.multi(); // multi mode
					selector.origin(mSelectPath) // previously selected images
							.showCamera(showCamera)
							.count(maxNum) // max number of images
							.openCameraOnly(false)
							.spanCount(imageSpanCount)
							.start(this, SELECT_IMAGE); // launch image selector
					popupWindow.dismiss();
				}
				break;
			case R.id.food_photo_pop_take:
				if (PermissionUtils.applyPermission(this, Manifest.permission.CAMERA)) {
					ImageSelector selector = ImageSelector.create();
					selector.multi(); // multi mode
					selector.origin(mSelectPath) // previously selected images
							.showCamera(showCamera)
							.count(maxNum) // max number of images
							.spanCount(imageSpanCount)
							.openCameraOnly(true)
							.start(this, SELECT_IMAGE); // launch image selector
					popupWindow.dismiss();
				}
				break;

			case R.id.rb_ll:
				showSoftInput(rb_et);
				break;
		}
	}


	
	/**
	 * Posts the meal code, description and one entry per non-empty webPathList item, each stamped
	 * with the current time. LinkedHashMap keeps the keys in insertion order. A response that
	 * fails to parse shows a data format error. On success it sets result code 1024 and finishes.
	 */
	public void sendRequestSave() {
		Map<String, Object> requestPrams = new LinkedHashMap<>();
		requestPrams.put("mealType", meal);
		requestPrams.put("description", rb_et.getText().toString());
		List<Map<String, Object>> picList = new ArrayList<>();
		
		for (int i = 0; i < webPathList.size(); i++) {
			if (!webPathList.get(i).equals("")) {
				Map<String, Object> pic = new LinkedHashMap<>();
				pic.put("picId", webPathList.get(i));
				pic.put("picDate",
						DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
				picList.add(pic);
			}
		}
		requestPrams.put("picList", picList);
		Map<String, String> params = APIUtils.getParams(context,
				"well.app.userFood.photo.upload", requestPrams);
		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, params,
				new VolleyInterface(context) {
					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onSuccess(String result) {

						Logg.i(result);
						FoodPhotoSaveResponse response;
						try {
							response = JSON
									.parseObject(result, FoodPhotoSaveResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
							return;
						}

						if (response.isSuccess()) {
							ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
							setResult(1024);
							finish();
						} else {
							ToastUtils.showToast(context, R.string.error_system);
						}
					}
				});
	}
	
	/**
	 * Uploads the photo files off the main thread. onPostExecute hands the server reply back to
	 * the main thread, where the submit chain continues.
	 */
	private class UploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return uploadFiles(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		/**
		 * Keeps only non-null, non-empty paths, which drops the add tile and the padding slots. It
		 * sends all files in one request with imageType eatImg and the current mealtype as
		 * eatSort. Any exception leaves the result null.
		 */
		protected String uploadFiles(String... params) {
			String result = null;
			try {
				List<File> list = new ArrayList<File>();
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null && !"".equals(params[i])) {
						list.add(new File(params[i]));
					}
				}


				String requestParams = "imageType=eatImg"+"&eatSort="+mealtype;
				result = UploadUtils.uploadFile(list, UrlConstants.URL_UPLOAD+"?"+requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onUploadResult(String result) {
			Log.i("tag", "onPostExecute: "+result);

			// A result of 0 takes no action here. A success passes the returned data, the image
			// URL string, to sendRequest. Any other reply shows the server message, or the generic
			// error when nothing parsed, and closes the progress dialog.
			if(!"0".equals(result)){
				ImageUploadResponse response = JSON.parseObject(result, ImageUploadResponse.class);
				if (response != null && response.isSuccess()) {
					String url = response.getData();
					Log.i("tag", "onPostExecute: "+url);
					sendRequest(url);
				} else {
					ToastUtils.showToast(context, response != null ? response.getMessage() : getResources().getString(R.string.error_system));
					if (progressDialog.isVisible()){
						progressDialog.dismiss();
					}
				}
			}
		}

	}
}
