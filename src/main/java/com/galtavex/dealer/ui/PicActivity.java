/*
 * Lets the user take a photo or pick one from the gallery, crops it to a 250x250 square with the
 * system crop intent, shows it, and posts it as a multipart JPEG with the uid and key from
 * PrefsHelper. camera() and gallery() start request codes 1 and 2. onActivityResult sends both to
 * cropImage, which starts request 3. When request 3 succeeds, the result is stored in bitmap,
 * cropped is set, the temporary photo is deleted and uploadBitmap runs at once. The upload
 * button's upload() posts the same bitmap to a second endpoint, or just closes the screen if
 * nothing was cropped yet.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.http.HttpClient2;
import com.galtavex.dealer.http.RequestParams;
import com.galtavex.dealer.http.ResponseHandler;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;

public class PicActivity extends BaseActivity {
	/**
	 * The cropped image taken from the crop result's "data" extra; it is assigned only when
	 * request 3 returns and is read by both upload paths.
	 */
	private Bitmap bitmap;
	private ImageView avatarView;
	private Button uploadButton;
	/**
	 * Camera output file, assigned when request 1 returns and deleted after a successful crop; the
	 * gallery path never assigns it.
	 */
	private File tempFile;
	
	/**
	 * Asks for a 1:1 crop scaled to 250x250 with return-data true, so the crop comes back as a
	 * Bitmap inside the result intent rather than as a file.
	 */
	private void cropImage(Uri imageUri) {
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(imageUri, "image/*");
		intentCrop.putExtra("crop", "true");
		intentCrop.putExtra("aspectX", 1);
		intentCrop.putExtra("aspectY", 1);
		intentCrop.putExtra("outputX", 250);
		intentCrop.putExtra("outputY", 250);
		intentCrop.putExtra("outputFormat", "JPEG");// 图片格式
		intentCrop.putExtra("noFaceDetection", true);// 取消人脸识别
		intentCrop.putExtra("return-data", true);
		startActivityForResult(intentCrop, 3);
	}

	/**
	 * Compresses bitmap to a quality-100 JPEG in memory and posts the bytes as the multipart field
	 * "avatar" with file name "1.jpg", next to uid and key. If bitmap is null, compress throws,
	 * the outer catch swallows it and nothing is sent.
	 */
	private void uploadBitmap() {
		try {
			// 上传头像
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			byte[] b = outStream.toByteArray();
			// 把Bitmap转成流文件
			ByteArrayInputStream is = new ByteArrayInputStream(b);
			// base64编码
			Base64.encode(b, Base64.DEFAULT);
			RequestParams rp = new RequestParams();
			rp.put("uid", PrefsHelper.getId(this));
			rp.put("key", PrefsHelper.getKey(this));
			rp.putFile("avatar", is, "1.jpg", "multipart/form-data");
            // The base address comes from the system property dealer.avatarUrl when it is set,
            // otherwise from the built-in default, and the update path is appended to it.
            String url= System.getProperty("dealer.avatarUrl", "https://api.example") + "/app/userinfo/updateavatar";
			HttpClient2 client = new HttpClient2();
			client.post(url, rp, new ResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// Only status 200 counts as success; any other code that reaches onSuccess
						// shows the error toast with that code.
						if (statusCode == 200) {
							Log.e("", "responseBody");
							Toast.makeText(PicActivity.this, "头像上传成功!", Toast.LENGTH_LONG).show();
                            PicActivity.this.finish();
                        } else {
							Toast.makeText(PicActivity.this, "网络访问异常，错误码：" + statusCode, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// The screen stays open on failure, so the upload button can resend, because
					// cropped is already true.
					Toast.makeText(PicActivity.this, "网络访问异常，错误码  > " + statusCode, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only once a crop comes back done; a cancelled camera or crop changes nothing. upload()
	 * uses it to choose between sending the bitmap and just closing the screen.
	 */
	private boolean cropped = false;

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * When storage is mounted, the full photo is written to temp_photo.jpg in the external storage
	 * root, and the request 1 branch reopens it by that same name; otherwise no output location is
	 * set.
	 */
	public void camera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (isSdCardMounted()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")));
		}
		startActivityForResult(intent, 1);
	}

	@Override
	public void initViews() {
		MApplication.getInstance().addLoginActivity(this);
		this.uploadButton = (Button) this.findViewById(R.id.bt_me_up);
		this.avatarView = (ImageView) this.findViewById(R.id.iv_me_avatar);
	}

	@Override
	public void initData() {

	}

	public void gallery(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, 2);
	}

	@Override
	public void bindListeners() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_pic;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 does not check resultCode; only a null data intent stops the crop.
		if (requestCode == 2) {
			if (data != null) {
				cropImage(data.getData());
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (isSdCardMounted()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
				cropImage(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			try {
				// Set before the bitmap is read, so from here on upload() sends rather than just
				// closing.
				cropped = true;
				uploadButton.setText("确定上传");
				uploadButton.setBackgroundResource(R.drawable.btn_main_buy);
				bitmap = data.getParcelableExtra("data");// 剪裁完的图片
				avatarView.setImageBitmap(bitmap);// 设置显示剪裁图片
				// Only a camera photo is removed; an image picked from the gallery is left in
				// place.
				if (tempFile != null) {
					boolean deleteFile = tempFile.delete();
					System.out.println("delete = " + deleteFile);
				}
				// 上传图片
				uploadBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void upload(View v){
		if (cropped) {
		try {
			// 上传头像
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			byte[] b = outStream.toByteArray();
			// 把Bitmap转成流文件
			ByteArrayInputStream is = new ByteArrayInputStream(b);
			// base64编码
			Base64.encode(b, Base64.DEFAULT);
			RequestParams rp = new RequestParams();
			rp.put("uid", PrefsHelper.getId(this));
			rp.put("key", PrefsHelper.getKey(this));
			rp.putFile("avatar", is, "1.jpg", "multipart/form-data");
            // Builds the address from ApiUrls.baseUrl with a path that differs from the one
            // uploadBitmap uses.
            String url= ApiUrls.baseUrl+"/storeinfo/updateavatar";
			HttpClient2 client = new HttpClient2();
			client.post(url, rp, new ResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						if (statusCode == 200) {
							Log.e("", "responseBody");
							Toast.makeText(PicActivity.this, "头像上传成功!", Toast.LENGTH_LONG).show();
                            PicActivity.this.finish();
                        } else {
							Toast.makeText(PicActivity.this, "网络访问异常，错误码：" + statusCode, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(PicActivity.this, "网络访问异常，错误码  > " + statusCode, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		} else {
			// With no crop yet, the button only closes the screen.
			this.finish();
		}
	}

}
