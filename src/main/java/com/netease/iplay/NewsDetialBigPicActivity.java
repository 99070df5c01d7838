/*
 * Full-screen image pager for a news photo set, a passed list of image URLs or a single image,
 * with tap-to-hide controls, a comment bar and saving of the current image to the gallery.
 * afterViews builds the pager adapter, wires its tap and page-change listeners, picks pageMode,
 * and either fetches the set through loadImageSet or fills the pager from imageUrls. loadImageSet
 * fills imageUrls and imageTitles, which onImageSetLoaded, the page listener and saveImage then
 * read by page index. Saving goes through checkStoragePermissionAndSave, which calls saveImage
 * only once storage write permission is granted.
 */
package com.netease.iplay;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.netease.iplay.adapter.ImagePagerAdapter;
import com.netease.iplay.adapter.StringPagerAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.ImageSetEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.ImageOutputStreamProvider;
import com.netease.iplay.widget.SendCommedLayoutNewsDetail;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NewsDetialBigPicActivity extends BaseActivity {
	
	String newsTitle;
	IndexNewsEntity newsEntity;
	String imageSetId;
	ArrayList<String> imageUrls;
	ArrayList<String> imageTitles;

	/**
	 * Page to open first: the passed-list path uses it only when positive, onImageSetLoaded for
	 * any value inside the loaded list.
	 */
	int initialPage;
	boolean isSingleImage;
	/**
	 * When true, the header and caption are hidden and the save button is shown.
	 */
	boolean isLocalOnly;

	/**
	 * Static; reset to shown each time this screen sets up its views.
	 */
	static Boolean controlsHidden = false;
	/**
	 * Public and static, so other code can switch it off; while it is false, taps on an image
	 * leave the controls as they are.
	 */
	public static Boolean controlsToggleEnabled = true;

	/**
	 * 1 for an image list or set, 2 when a news entity was passed, so the comment bar also slides
	 * with the controls; 0 until set.
	 */
	int pageMode;

	TextView pageCountText;

	TextView pageIndexText;

	LinearLayout headerLayout;

	ImageView saveButton;

	TextView captionText;

	TextView titleText;

	RelativeLayout topControls;

	LinearLayout bottomControls;
	SendCommedLayoutNewsDetail commentLayout;

	ImagePagerAdapter pagerAdapter;
	
	private ViewPager imagePager;
	
	private LoadingView loadingView;

	void afterViews() {
		this.newsEntity = (IndexNewsEntity) getIntent().getSerializableExtra(
				"news");
		this.pagerAdapter = new ImagePagerAdapter(getBaseContext());
		// The flag is static and outlives each activity, so every new screen starts from shown to
		// match its visible views.
		controlsHidden = false;
		imagePager=(ViewPager)findViewById(R.id.imageBig);
		if (isLocalOnly) {
			headerLayout.setVisibility(View.INVISIBLE);
			captionText.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		}

		pagerAdapter.setListener(new ImagePagerAdapter.ImageClickListener() {
			@Override
			public void onImageClick(int index) {
				if (controlsToggleEnabled) {
					// Hiding slides the top bar up by its own height (-1) and the bottom bar down
					// by its height (1) before making them invisible; showing slides both back
					// from the same offsets.
					if (controlsHidden == false) {
						topControls.startAnimation(slideOutToOffset(-1));
						bottomControls.startAnimation(slideOutToOffset(1));
						topControls.setVisibility(View.INVISIBLE);
						bottomControls.setVisibility(View.INVISIBLE);

						if (pageMode == 2) {
							commentLayout.startAnimation(slideOutToOffset(1));
							commentLayout.setVisibility(View.INVISIBLE);
						}
						controlsHidden = true;
					} else {
						topControls.startAnimation(slideInFromOffset(-1));
						bottomControls.startAnimation(slideInFromOffset(1));
						topControls.setVisibility(View.VISIBLE);
						bottomControls.setVisibility(View.VISIBLE);

						if (pageMode == 2) {
							commentLayout.startAnimation(slideInFromOffset(1));
							commentLayout.setVisibility(View.VISIBLE);
						}
						controlsHidden = false;
					}
				}
			}
		});

		captionText.setMovementMethod(ScrollingMovementMethod.getInstance());

		commentLayout.setImageSet(imageSetId);

		// This call passes the page-change listener; the earlier call passed the tap listener.
		pagerAdapter.setListener(new StringPagerAdapter.PageChangeListener() {
			@Override
			public void onPageSelected(int pagePos) {
				// Modes 1 and 2 show the same 1-based index, so page 0 reads "1". Titles are read
				// by the same position, so imageTitles must be at least as long as the pager. Any
				// other mode leaves the labels unchanged.
				switch (pageMode) {
				case 1:
					pageIndexText.setText(String.valueOf(pagePos + 1));
					if (imageTitles != null) {
						captionText.setText(imageTitles.get(pagePos));
					}
					break;
				case 2:
					pageIndexText.setText(String.valueOf(pagePos + 1));
					if (imageTitles != null) {
						captionText.setText(imageTitles.get(pagePos));
					}
					break;
				}

				// image page UI

				if (imageUrls != null && imageUrls.size() > pagePos) {
					commentLayout.setImageUrl(imageUrls.get(pagePos));
					commentLayout.setTotalNum(imageUrls.size());
				}

			}
		});
		imagePager.setAdapter(pagerAdapter);
		
		// The mode is chosen in order, each later rule overriding: a non-blank set id gives 1, a
		// news entity gives 2, and a passed URL list or a single image gives 1 again.
		if (!HtmlUtil.isBlank(imageSetId)) {
			pageMode = 1;
			loadImageSet();
		}

		if (this.newsEntity != null) {
			pageMode = 2;
		}
		
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		loadingView.setOnRetryListener(new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				loadImageSet();
			}
		});

		// A passed URL list skips the fetch and fills the pager directly; it must hold at least
		// one URL because the first is read for the comment bar.
		if (imageUrls != null) {
			loadingView.hideLoading();
			pageMode = 1;

			saveButton.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			pageCountText.setText("/" + String.valueOf(imageUrls.size()));
			titleText.setVisibility(View.GONE);

			pagerAdapter.addPages(imageUrls);
			commentLayout.setImageUrl(imageUrls.get(0));
			commentLayout.setTotalNum(imageUrls.size());

			if (this.initialPage > 0) {
				imagePager.setCurrentItem(initialPage);
			}
		}

		if (isSingleImage) {
			pageMode = 1;
			saveButton.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			titleText.setText(this.newsTitle);
		}

	}

	protected void loadImageSet() {
		// the set id is the part after the first '|'
		String[] imgSetArr = imageSetId.split("\\|");
		ApiResult d = Requests.news_photoset_get_photo_list_by_setid
				.executeGetReplaceParams("setid", imgSetArr[1]);

		// Code 0 turns the info array into parallel URL and title lists in set order; any other
		// code goes to onImageSetError.
		switch (d.code) {
		case 0:
			@SuppressWarnings("unchecked")
			ArrayList<ImageSetEntity> images = (ArrayList<ImageSetEntity>) JsonUtil
					.toList((JSONArray) d.info, ImageSetEntity.class);
			imageUrls = new ArrayList<String>();
			imageTitles = new ArrayList<String>();
			for (ImageSetEntity e : images) {
				imageUrls.add(e.getImg());
				imageTitles.add(e.getTitle());
			}
			// Taken from the first image's comment link, between the last '/' and ".html":
			// "a/b/123.html" gives "123". An empty set, a null comment or a link without ".html"
			// throws inside the try and leaves "-1".
			String bigpicId = "-1";
			try {
				String comment = images.get(0).getComment();
				bigpicId = comment.substring(
						comment.lastIndexOf("/") + 1, comment.indexOf(".html"));
			} catch (Exception e) {
			}
			
			if(this.newsEntity!=null)
				this.newsEntity.bigpic_id = bigpicId;
			onImageSetLoaded(imgSetArr[1]);
			break;
		default:
			onImageSetError(d);
			break;
		}
	}

	protected void onImageSetError(ApiResult d) {
		loadingView.showError();
	}

	protected void onImageSetLoaded(String setid) {
		pagerAdapter.addPages(imageUrls);
		pageCountText.setText("/" + imageUrls.size());
		pageIndexText.setText("1");

		if (newsEntity != null) {
			commentLayout.setDocId(newsEntity.getDocid());
			commentLayout.setNewsEntity(newsEntity);
		}

		titleText.setText(newsTitle);

		if (imageTitles != null && imageTitles.size() != 0) {
			captionText.setText(imageTitles.get(0));
			commentLayout.setImageSetTitle(imageTitles.get(0));
		}
		
		if (imageUrls != null && imageUrls.size() > 0) {
			commentLayout.setImageUrl(imageUrls.get(0));
			commentLayout.setImageFirstUrl(imageUrls.get(0));
			commentLayout.setImageSetId(setid);
			commentLayout.setTotalNum(imageUrls.size());
			// Jumps without animation only when initialPage lies inside the loaded list; otherwise
			// the pager stays on its first page.
			if(initialPage >= 0 && initialPage < imageUrls.size()){
				imagePager.setCurrentItem(initialPage,false);
			}
		}

		loadingView.hideLoading();
	}

	protected void closePage() {
		this.finish();
	}

	private Animation slideInFromOffset(float yOffset) {
		// Y moves from yOffset times the view's own height to its resting place over 1000 ms;
		// slideOutToOffset runs the reverse.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				yOffset, Animation.RELATIVE_TO_SELF, 0.0f);
		a.setDuration(1000l);
		return a;
	}

	private Animation slideOutToOffset(float yOffset) {

		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, yOffset);
		a.setDuration(1000l);
		return a;
	}
	
	private void saveImage() {
		BitmapUtils imageLoader=new BitmapUtils(this);
		// Reads the current page's file from the BitmapUtils disk cache; an image not yet in the
		// cache is not saved and no toast is shown.
		File imageFile = imageLoader.getBitmapFileFromDiskCache( imageUrls.get( imagePager
				.getCurrentItem()));
		if(imageFile==null||!imageFile.exists()||imageFile.isDirectory())
			return;
		
		String storageDirectory=Environment.getExternalStorageDirectory().getAbsolutePath();
		// A plain file at the target path is deleted so the folder can be created in its place.
		File targetDir = new File(storageDirectory+"/iplay/img/");
		if(!targetDir.exists()){
			targetDir.mkdirs();
		}else{
			if(!targetDir.isDirectory()){
				targetDir.delete();
				targetDir.mkdirs();
			}
		}
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Decodes only the header to learn the MIME type: "image/png" gives "png", any type
		// containing "gif" gives "gif", and no type keeps "jpg".
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(),options);
		String extension="jpg";
		if (options.outMimeType!=null) {
			int extIdx=options.outMimeType.indexOf("/");
			extension=options.outMimeType.substring(extIdx+1);
			if(extension.contains("gif")||extension.contains("GIF"))
				extension="gif";
		}
		
		// Named by the current time in milliseconds, so each save gets a new name unless two saves
		// land in the same millisecond.
		File targetFile=new File(targetDir,System.currentTimeMillis()+"."+extension);
		
		try{
			FileInputStream inputStream=new FileInputStream(imageFile);
			try{
				FileOutputStream outputStream=new FileOutputStream(targetFile);
				try{
					int readBytes=0;
					byte[] buf=new byte[1024];
					while((readBytes=inputStream.read(buf))>0){
						outputStream.write(buf, 0, readBytes);
					}
				}finally{
					outputStream.close();
				}
			}finally{
				inputStream.close();
			}
			
			// After a direct copy the file is added to the MediaStore and a media scan is
			// requested so it appears in the gallery.
			MediaStore.Images.Media.insertImage(getContentResolver(), targetFile.getAbsolutePath(), "", "");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFile.getAbsolutePath())));
		}catch(Exception e){
			// direct write failed, retry through the content resolver
			try{
				// Any exception in the direct path, including one from the MediaStore insert,
				// restarts the copy into the same target file through ImageOutputStreamProvider.
				InputStream inputStream=new FileInputStream(imageFile);
				try{
					OutputStream outputStream=new ImageOutputStreamProvider(getContentResolver(), targetFile).openOutputStream();
					try{
						int readBytes=0;
						byte[] buf=new byte[1024];
						while((readBytes=inputStream.read(buf))>0){
							outputStream.write(buf, 0, readBytes);
						}
					}finally{
						outputStream.close();
					}
				}finally{
					inputStream.close();
				}
				
				MediaStore.Images.Media.insertImage(getContentResolver(), targetFile.getAbsolutePath(), "", "");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFile.getAbsolutePath())));
			}catch(FileNotFoundException fe){
				fe.printStackTrace();
				Toaster.showNetworkFailTextToast(this, "图片下载失败，请重试");
				return;
			}catch(IOException ioe){
				ioe.printStackTrace();
				Toaster.showNetworkFailTextToast(this, "图片下载失败，请重试");
				return;
			}
			catch (SecurityException se) {
				se.printStackTrace();
				if(se.getMessage()!=null&&se.getMessage().contains("WRITE_EXTERNAL_STORAGE")){
					Toast.makeText(this, "没有文件写入权限", Toast.LENGTH_SHORT).show();
				}else{
					Toaster.showNetworkFailTextToast(this, "图片下载失败，请重试");
				}
				return;
			}

		}
		// Reached only when one of the two copy paths finished.
		Toaster.showSuccessDialogToast(this, "图片已保存至相册");
	}
	
	protected void checkStoragePermissionAndSave(){
		// saveImage runs only on grant; denial or cancel leaves the screen unchanged.
		requestPermissions(requiredPermissions, new PermissionCallback() {
			
			@Override
			public void onGranted() {
				saveImage();
			}
			
			@Override
			public void onDenied(List<String> deniedPermissions) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Filled once, in the static block, with the single storage-write permission.
	 */
	private static final Map<String,String> requiredPermissions=new HashMap<String,String>();
	
	static{
		requiredPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
