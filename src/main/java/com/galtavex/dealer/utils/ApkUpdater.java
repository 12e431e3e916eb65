/*
 * Checks a server for a newer build, downloads the package to external storage and hands it to the
 * system installer. fetchVersionInfo parses the server reply and caches the result in the
 * versionInfo field, which hasNewVersion then compares with the installed versionName, so a fetch
 * must come first. downloadApk streams the file on a background thread while updating the stored
 * ProgressDialog, and reports success or failure by posting runnables to the stored Handler. On
 * success installApk starts the installer only when the downloaded archive has the running app's
 * package name and signatures.
 */
package com.galtavex.dealer.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdater {
	
	Context context;
	ProgressDialog progressDialog;
	Handler handler;
	
	VersionInfo versionInfo;	
	
	public ApkUpdater(Context context){
		this.context = context;
	}
	
	/**
	 * Does blocking network I/O, so call it off the main thread. A network error is only printed
	 * and leaves the buffer empty, which then fails JSON parsing; on a JSON error the method
	 * returns whatever the versionInfo field already held, which is null if no fetch has
	 * succeeded.
	 */
	public VersionInfo fetchVersionInfo() throws Exception{
		
		//声明缓冲区
		StringBuffer strBuffer = new StringBuffer();
		BufferedReader buffReader = null;
		try{
			// The base address comes from the dealer.updateUrl system property when it is set,
			// otherwise from a built-in default; the fixed path is appended to either.
			URL url = new URL(System.getProperty("dealer.updateUrl", "http://shop.example") + "/user/downapk/islogin/2");
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			//BufferedReader(字符缓存输入流),读取更高效，先把数据读到缓冲区，在读取缓冲区数据
			buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			
			String inputLine;
			while ( (inputLine = buffReader.readLine()) != null){
				strBuffer.append(inputLine);
			}
			
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if (buffReader != null){
				try{
					buffReader.close();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// 解析json
		String data = strBuffer.toString();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// The reply must have a data member, read as text and parsed again as an object
			// holding version, content and down_url; a missing key throws JSONException.
			String item = jsonObject.getString("data");
			JSONObject object = new JSONObject(item);
			VersionInfo versionInfo = new VersionInfo();
			versionInfo.setVersion(object.getString("version"));
			versionInfo.setContent(object.getString("content"));
			versionInfo.setDownUrl(object.getString("down_url"));
			this.versionInfo = versionInfo;
			return this.versionInfo;
		} catch (JSONException e){
			e.printStackTrace();
		}
		
		return versionInfo;		
	}
/**
 * The dialog and handler go into fields because the completion callbacks, which run later, read
 * them from there; a second call replaces them for any download still running.
 */
public void downloadApk( String url,ProgressDialog progress,Handler handle){
		
		progressDialog = progress;
		handler =handle;
		Thread downloadThread = new Thread(){
			@Override
			public void run() {
				// 连接远程服务去下载apk
				HttpClient client = new DefaultHttpClient();
				// 请求包
				HttpGet get = new HttpGet(url);
				// 回复包
				try {
					// getContentLength is -1 when the server sends no length, and the cast to int
					// keeps the dialog maximum in int range.
					HttpResponse response = client.execute(get);
					// 得到实体
					HttpEntity entity = response.getEntity();

					// 获取下载文件的 总长度
					int length = (int) entity.getContentLength();
					// 为进度框设置总共长度
					progressDialog.setMax(length);

					// 输入流---》文件

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// 在sd卡上创建文件
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"Test.apk");
						// The file name is fixed and installApk reads the same path, so each
						// download overwrites the previous package.
						fileOutputStream = new FileOutputStream(file);

						// 一次读取1个k
						byte[] buf = new byte[1024];
						// ch 实际读取长度
						int ch = -1;
						int process = 0;
						// read returns the number of bytes actually filled, and only that many are
						// written and counted; for example, reads of 1024, 1024 and 500 bytes give
						// a progress of 2548.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							process += ch;
							progressDialog.setProgress(process);
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// Reached only when the whole stream was copied without an IOException.
					onDownloadFinished();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					onDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadFailed();
				}
			}
		};
		
		downloadThread.start();
		
	}
	
	/**
	 * Compares by string equality rather than by ordering, so any difference, including an older
	 * server version, counts as new. It returns false until fetchVersionInfo has cached a result,
	 * and if the package lookup fails versionName stays empty, so any server version counts as
	 * new.
	 */
	public boolean hasNewVersion(){
		
		boolean hasNew=false;
		
		if (versionInfo !=null){
			
				String version = versionInfo.getVersion();
			
				String versionName="";
			try{
				PackageManager manager = context.getPackageManager();
				PackageInfo  info = manager.getPackageInfo(context.getPackageName(), 0);
				versionName = info.versionName;
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
				
			if (!version.equals(versionName)){
				hasNew = true;
			} 
	   return hasNew;
		}else {
			
			return hasNew;
		}
		
	}
	
	/**
	 * Runs on the handler's thread, closing the dialog before the installer starts.
	 */
	void  onDownloadFinished(){
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.cancel();
				installApk();
			}
		});
		
	}
	
	/**
	 * Uses the same handler path as success so the dialog and the Toast are touched on the
	 * handler's thread, not the download thread.
	 */
	void  onDownloadFailed(){

		handler.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.cancel();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	   void installApk(){
		      File apkFile = new File(Environment.getExternalStorageDirectory(),"Test.apk");
		      // If the check fails, the method returns without any message to the user.
		      if (!isSignedLikeInstalledApp(apkFile)){
		    	  return;
		      }
		      Intent intent = new Intent(Intent.ACTION_VIEW);
		     
		      // NEW_TASK lets startActivity work when the stored context is not an Activity.
		      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      intent.setDataAndType(
		      Uri.fromFile(apkFile),
		      "application/vnd.android.package-archive");
		      context.startActivity(intent);
		}

	/**
	 * Returns false when either package info is missing, the archive has no signatures, or the
	 * installed package cannot be found. It returns true only when the package names match and
	 * both signature arrays hold equal entries in the same order.
	 */
	private boolean isSignedLikeInstalledApp(File apkFile){
		try{
			PackageManager manager = context.getPackageManager();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || installedInfo == null
					|| archiveInfo.signatures == null || installedInfo.signatures == null
					|| archiveInfo.signatures.length == 0){
				return false;
			}
			return context.getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return false;
		}
	}
	
	
}
