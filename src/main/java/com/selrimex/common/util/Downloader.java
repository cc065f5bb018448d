/*
 * Fetches text or images over HTTP through one static AsyncHttpClient shared by every Downloader
 * instance. downloadText only logs the outcome and discards the body. downloadImageAndRenderTo
 * names the file after the URL's hash code and hands the bytes to ImageResponseHandler. That
 * handler creates the save directory through FileHelper using the outer Context, writes
 * savePath/filename, closes the stream, and then passes the bytes on for rendering.
 */
package com.selrimex.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;

/**
 * 多线程下载可单独设置保存到文件
 *
 */
public class Downloader {
	
	public static AsyncHttpClient mHttpc = new AsyncHttpClient();

	public static String TAG = "Downloader";
	
	private Context context;
	
	public Downloader(Context context){
		this.context = context;
	}

	public void downloadText(String uri) {
		mHttpc.get(uri, null, new TextHttpResponseHandler() {			
			@Override
			public void onSuccess(int httpcode, Header[] header, String data) {
				Log.i(TAG, "downloaded, thread id " + Thread.currentThread().getId());
			}
			
			@Override
			public void onFailure(int httpcode, Header[] header, String data, Throwable e) {
				Log.i(TAG, "download failed.");
			}
		});
	}
	
	public void downloadImage(String uri,String savePath){
		
	}
	
	public void downloadImageAndRenderTo(String uri,String savePath,ImageView iv){
		// String.hashCode may be negative, so the name can start with '-'; different URLs can
		// share a hash and overwrite the same file.
		String filename = String.valueOf(uri.hashCode());
		mHttpc.get(uri, new ImageResponseHandler(savePath, filename, iv));
	}
	
	public class ImageResponseHandler extends BinaryHttpResponseHandler{

		private String mSavePath;
		
		private String filename;
		
		private ImageView iv;
		
		/**
		 * This constructor leaves filename and iv null, so onSuccess would write to savePath/null.
		 */
		public ImageResponseHandler(String savePath){
			this.mSavePath = savePath;
		}
		
		public ImageResponseHandler(String savePath,String filename,ImageView iv){
			this.mSavePath = savePath;
			this.filename = filename;
			this.iv = iv;
		}

		@Override
		public void onSuccess(int httpcode, Header[] header, byte[] data) {
			Log.i(TAG, "download image, file length "+data.length);
			
			FileHelper fh = new FileHelper(context);
			fh.createSDDir(mSavePath);
			OutputStream os = null;
			// A write failure is only printed; the stream is still closed and rendering still
			// runs.
			try {
				
				os = fh.writeSDFile(mSavePath+"/"+filename);
				os.write(data);

			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			renderToImage(data);
		}
		
		private void renderToImage(byte[] data) {
			if(iv != null){
			}
		}

		@Override
		public void onFailure(int httpcode, Header[] header, byte[] data, Throwable e) {
			Log.i(TAG, "download failed");
		}
		
	}
}
