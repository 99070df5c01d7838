/*
 * A bottom bar for a news detail screen that works in one of two modes, chosen by whether the
 * view's tag equals "black" when it is built. In "black" mode the input icon copies the cached
 * image at imageUrl into the gallery, and the collect button adds or removes an image set. In the
 * other mode the input icon opens WritePostActivity to write a reply, and the collect button adds
 * or removes an article. Both collect paths move favState through setFavState: the local
 * FavoriteStore changes at once, a brief label shows for 1000 ms, and a server request runs on a
 * new thread only when the user is logged in. Callers must supply the entities and image-set
 * fields through the setters before the user taps, because the click handlers read them.
 */
package com.netease.iplay.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.netease.analytics.Analytics;
import com.netease.iplay.PinnePostListActivity_;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.entity.ImgEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.news.post.WritePostActivity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.ImageOutputStreamProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendCommedLayoutNewsDetail extends RelativeLayout implements WritePostActivity.SendTextListener {
	/**
	 * Permission map handed to BaseActivity.requestPermissions before an image is saved; its
	 * single key is write access to external storage.
	 */
	private static final Map<String, String> permissions = new HashMap();
	static {
		permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
	}
	InputMethodManager inputMethodManager;
	View rootView;
	TextView postTextView;
	ImageView imageInputView;
	ImageView shareView;
	private LinearLayout threadLayout;
	private TextView threadNumView;
	private TextView replyView;
	private RelativeLayout collectLayout;
	private ImageView collectionView;
	private ImageView uncollectionView;
	private TextView collectionSucView;
	private TextView collectionCancelView;

    private String imageUrl;
    private String imageSetTitle;
    private String imageFirstUrl;
    private int totalNum;
    private String imageSetId;
	String docId = "";
	String quote = "";
    /**
     * favState takes one of these four values. STATE_CANCEL and STATE_COLLECTED_SUC only show a
     * label for 1000 ms, and taps during them fall through to empty cases.
     */
    private  final int STATE_CANCEL = 1;
    private  final int STATE_COLLECTED_SUC = 2;
    private  final int STATE_UNCOLLECTED = 3;
    private  final int STATE_COLLECTED = 4;
    
    /**
     * Starts as not collected; setArticleEntity or setImageSetId moves it to STATE_COLLECTED when
     * a matching local favorite is found.
     */
    private int favState = STATE_UNCOLLECTED;
    
	private Context context;
	private LayoutInflater inflater;

	//0-black background，1-white background
	private int layoutMode;
	/**
	 * Needed for the reply intent's doc id, for sharing and for the image-set favorite title and
	 * doc id, so it must be set before those taps.
	 */
	IndexNewsEntity newsEntity;
	/**
	 * Supplies the doc id and title for article favorites and fills the share data; when it is
	 * null, collect taps in the non-black mode do nothing.
	 */
	ArticleEntity articleEntity;

	public SendCommedLayoutNewsDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inputMethodManager = (InputMethodManager) context
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		// The tag decides both the inflated layout and layoutMode (0 for black, 1 otherwise), and
		// the click handlers below test the same tag again.
		if (getTag() != null && getTag().equals("black")) {
			layoutMode = 0;
			rootView = inflater.inflate(R.layout.sendcommendlayout_black, this);
		} else {
			layoutMode = 1;
			rootView = inflater.inflate(R.layout.sendcommendlayout, this);
		}
		postTextView = (TextView) rootView.findViewById(R.id.textViewPost);
		imageInputView = (ImageView) rootView.findViewById(R.id.imageinput);
		shareView = (ImageView) rootView.findViewById(R.id.share);
		threadLayout = (LinearLayout) rootView.findViewById(R.id.thread);
		threadNumView=(TextView) rootView.findViewById(R.id.threadNum);
		replyView=(TextView) rootView.findViewById(R.id.textView2);
		imageInputView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Black mode turns this icon into "save image", and it runs only after the storage
				// permission callback reports it was granted.
				if (getTag() != null && getTag().equals("black")) {
                    ((BaseActivity) context).requestPermissions(permissions, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Only an image already in BitmapUtils' disk cache for imageUrl can be
                            // saved; when it is missing or is a directory, the callback ends with
                            // no toast.
                            File image = new BitmapUtils(getContext()).getBitmapFileFromDiskCache(imageUrl);
                            if (image != null && image.exists() && !image.isDirectory()) {
                                String sdcadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                File dir = new File(sdcadPath + "/iplay/img/");
                                // If a plain file already has the folder's name, it is deleted so
                                // mkdirs can create the directory in its place.
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                } else if (!dir.isDirectory()) {
                                    dir.delete();
                                    dir.mkdirs();
                                }
                                // The name is the current time in milliseconds, so two saves in
                                // different milliseconds never overwrite each other; the extension
                                // is ".gif" whatever the source format is.
                                File file = new File(dir, System.currentTimeMillis() + ".gif");
                                try {
                                    InputStream in = new FileInputStream(image);
                                    try {
                                        OutputStream out = new FileOutputStream(file);
                                        try {
                                            // Copies in 1024-byte chunks until read returns -1 at
                                            // end of file; the nested finally blocks close both
                                            // streams even if a write throws.
                                            byte[] buf = new byte[1024];
                                            int len = 0;
                                            while ((len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                        } finally {
                                            out.close();
                                        }
                                    } finally {
                                        in.close();
                                    }
                                    // Registers the copy with MediaStore and asks the media
                                    // scanner to index the file path, so it appears in the
                                    // gallery.
                                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), "", "");
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://" + file.getAbsolutePath())));
                                } catch (Exception e) {
                                    // retry writing the copy through the content resolver
                                    try {
                                        // The source is opened again because the first attempt's
                                        // stream is already closed; only the destination side
                                        // changes here.
                                        InputStream in = new FileInputStream(image);
                                        try {
                                            // The destination is opened through
                                            // ImageOutputStreamProvider with the content resolver
                                            // instead of a FileOutputStream.
                                            OutputStream out = new ImageOutputStreamProvider(getContext().getContentResolver(), file).openOutputStream();
                                            try {
                                                byte[] buf = new byte[1024];
                                                int len = 0;
                                                while ((len = in.read(buf)) > 0) {
                                                    out.write(buf, 0, len);
                                                }
                                            } finally {
                                                out.close();
                                            }
                                        } finally {
                                            in.close();
                                        }
                                        MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), "", "");
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.parse("file://" + file.getAbsolutePath())));
                                    } catch (FileNotFoundException exc) {
                                        exc.printStackTrace();
                                        Toaster.showNetworkFailTextToast(getContext(), "图片下载失败，请重试");
                                        return;
                                    } catch (IOException exc) {
                                        exc.printStackTrace();
                                        Toaster.showNetworkFailTextToast(getContext(), "图片下载失败，请重试");
                                        return;
                                    } catch (SecurityException e2) {
                                        // A SecurityException whose message names the storage
                                        // permission gets its own toast; any other one gets the
                                        // generic failure toast.
                                        if (e2.getMessage() != null && e2.getMessage().contains("WRITE_EXTERNAL_STORAGE")) {
                                            Toast.makeText(getContext(), "没有文件写入权限", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toaster.showNetworkFailTextToast(getContext(), "图片下载失败，请重试");
                                        }
                                        return;
                                    }
                                }

                                // Reached only when one of the two copy attempts finished without
                                // an exception.
                                Toaster.showSuccessDialogToast(getContext(), "图片已保存至相册");
                            }
                        }

                        @Override
                        public void onDenied(List<String> list) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
					// The current draft text goes to WritePostActivity together with quote and
					// layoutMode. This view registers itself as the static send listener so that
					// setTextBeforeSend can hand the text back. The bar stays invisible until
					// then.
					String postStr = postTextView.getText().toString();
					WritePostActivity.setSendListener(SendCommedLayoutNewsDetail.this);
					// Without a news entity nothing is opened, although the listener has already
					// been registered.
					if (newsEntity != null) {
						Intent i = new Intent(getContext(), WritePostActivity.class);
						i.putExtra("DOC_ID", newsEntity.getDocid());
						i.putExtra("QUOTE", quote);
						i.putExtra("POST_TEXT", postStr);
						i.putExtra("news_img", layoutMode);
						getContext().startActivity(i);
						rootView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		threadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the pinned post list with both entities as extras, whichever of them are
				// set.
				getContext().startActivity(new Intent(getContext(), PinnePostListActivity_.class).putExtra("news", newsEntity).putExtra("article", articleEntity));
			}
		});
		collectLayout = (RelativeLayout) findViewById(R.id.collect);
		collectionView = (ImageView) findViewById(R.id.collection);
		uncollectionView = (ImageView) findViewById(R.id.uncollection);
		collectionSucView = (TextView) findViewById(R.id.collection_suc);
		collectionCancelView = (TextView) findViewById(R.id.collection_cancel);

		collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if (getTag() != null && getTag().equals("black")) {
                    // Image-set mode. A tap while collected removes the set and shows the cancel
                    // label, then not-collected after 1000 ms. A tap while not collected adds the
                    // set and shows the success label, then collected. Both Handlers are created
                    // on the click's thread, so the delayed state changes run on the UI thread.
                    switch (favState) {
                        case STATE_CANCEL:

                            break;
                        case STATE_COLLECTED:
                            FavoriteStore.removeImgSetFavorite(getContext(),imageSetId);
                            setFavState(STATE_CANCEL);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    setFavState(STATE_UNCOLLECTED);
                                }
                            }, 1000);

                            // The local store is already updated, so a logged-out user keeps a
                            // local-only favorite; the server call runs on a new thread to stay
                            // off the UI thread.
                            if (AppSettings.isLoggedIn()) {
                                new Thread() {
                                    public void run() {
                                        Requests.collect_imgset_cancel.executePostReplaceParams("picSetId", imageSetId);
                                    }
                                }.start();
                            }

                            break;
                        case STATE_COLLECTED_SUC:
                            break;
                        case STATE_UNCOLLECTED:
                            // Dereferences newsEntity, so setNewsEntity must have been called; the
                            // picture count comes from setTotalNum.
                            FavoriteStore.addImgSetFavorite(getContext(),imageSetId, newsEntity.getDocid(), newsEntity.getTitle(),
                                    imageFirstUrl, getTotalNum());
                            setFavState(STATE_COLLECTED_SUC);
                            Handler mHandler2 = new Handler();
                            mHandler2.postDelayed(new Runnable() {

                                public void run() {
                                    setFavState(STATE_COLLECTED);
                                }
                            }, 1000);

                            if (AppSettings.isLoggedIn()) {
                                new Thread() {

                                    @Override
                                    public void run() {
                                        Requests.collect_imgset.executePost("title", imageSetTitle,
                                                "picSetId", imageSetId, "picNum", getTotalNum());
                                    }
                                }.start();
                            }

                            break;
                    }

                } else if (articleEntity != null) {
                    // Article mode follows the same cycle. For example, from STATE_UNCOLLECTED a
                    // tap stores the favorite and shows the success label, then 1000 ms later
                    // shows STATE_COLLECTED; a second tap within that second hits the empty
                    // STATE_COLLECTED_SUC case.
                    switch (favState) {
                        case STATE_COLLECTED:
                            FavoriteStore.removeNewsFavorite(getContext(), articleEntity.getDocid());
                            setFavState(STATE_CANCEL);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {

                                public void run() {
                                    setFavState(STATE_UNCOLLECTED);
                                }
                            }, 1000);

                            if (AppSettings.isLoggedIn()) {
                                new Thread() {

                                    public void run() {
                                        Requests.collect_news_cancel.executePostReplaceParams("docid",
                                                articleEntity.getDocid());
                                    }
                                }.start();
                            }

                            break;
                        case STATE_CANCEL:
                            break;
                        case STATE_UNCOLLECTED:
                            FavoriteStore.addNewsFavorite(getContext(), articleEntity.getDocid(),
                                    articleEntity.getTitle());
                            setFavState(STATE_COLLECTED_SUC);
                            Handler mHandler2 = new Handler();
                            mHandler2.postDelayed(new Runnable() {
                                public void run() {
                                    setFavState(STATE_COLLECTED);
                                }
                            }, 1000);

                            if (AppSettings.isLoggedIn()) {
                                new Thread() {

                                    @Override
                                    public void run() {
                                        Requests.collect_news.executePost("title",
                                                articleEntity.getTitle(), "docid", articleEntity.getDocid());
                                    }
                                }.start();
                            }

                            break;
                        case STATE_COLLECTED_SUC:
                            break;
                    }
                }
            }
		});
        
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Analytics.getInstance().trackEvent("ShareNews");
				shareArticle();
			}
		});
	}

	/**
	 * Picture count of the image set; it is stored locally and sent as "picNum" when the set is
	 * collected.
	 */
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	/**
	 * Fills newsEntity from the article before opening the share dialog: the article URL, a digest
	 * when newsEntity has none, and the first image's src. newsEntity must be non-null. The digest
	 * is the body with the AppSettings regex removed, trimmed, cut to 10 characters, with "..."
	 * appended; a 4-character body "abcd" becomes "abcd...".
	 */
	protected void shareArticle() {
		if (articleEntity != null) {
			newsEntity.setUrl_3w(articleEntity.getArticleUrl());
		}
		if (TextUtils.isEmpty(newsEntity.getDigest()) && articleEntity != null && !TextUtils.isEmpty(articleEntity.getBody())) {
			String regex = AppSettings.getNewsTextRegex();
			String digest = articleEntity.getBody().replaceAll(regex, "").trim();
			int len = digest.length() < 10 ? digest.length() : 10;
			digest = digest.substring(0, len) + "...";
			newsEntity.setDigest(digest);
		}
		if (articleEntity != null && articleEntity.getImg() != null && articleEntity.getImg().size() > 0) {
			newsEntity.setImgsrc(((ImgEntity) articleEntity.getImg().get(0)).getSrc());
		}

		// context must be a FragmentActivity, because the cast is unchecked.
		DialogHelper.shareNews((FragmentActivity) context, newsEntity);
	}

	public void setEditHint(String hintStr) {
		postTextView.setHint(hintStr);
	}

	public void setDocId(String docIdStr) {
		docId = docIdStr;
	}

	/**
	 * Sent as the "QUOTE" extra when the reply screen is opened.
	 */
	public void setQuote(String quoteStr) {
		quote = quoteStr;
	}

	/**
	 * Called back by WritePostActivity; it shows the bar again, which the reply click hid, and
	 * puts the returned text back in it.
	 */
	@Override
	public void setTextBeforeSend(String str) {
		rootView.setVisibility(View.VISIBLE);
		postTextView.setText(str);
	}

	/**
	 * A null entity is ignored. A bigpic_id of "-1" hides the thread link, and a later call never
	 * shows it again. A reply count of 0 shows a placeholder in place of the number.
	 */
	public void setNewsEntity(IndexNewsEntity newsEntity) {
		if (newsEntity != null) {
			this.newsEntity = newsEntity;
			if ("-1".equals(this.newsEntity.bigpic_id)) {
				threadLayout.setVisibility(View.GONE);
			}
			if (this.newsEntity == null || this.newsEntity.getReplyCount() == 0) {
				threadNumView.setText("暂无");
				replyView.setText("跟贴");
			} else {
				threadNumView.setText(newsEntity.getReplyCount() + "");
				replyView.setText("跟贴");
			}
		}
	}

	/**
	 * Outside black mode, marks the article as collected when its doc id is in the local news
	 * favorites. When no match is found, favState is left unchanged rather than reset. entity must
	 * be non-null once any favorites exist.
	 */
	public void setArticleEntity(ArticleEntity entity) {
		articleEntity = entity;
		if (getTag() == null || !getTag().equals("black")) {
			ArrayList<FavNewsEntity> favs = FavoriteStore.getNewsFavorites(getContext());
			if (favs != null) {
				for (FavNewsEntity fav : favs) {
					if (fav.docid.equals(entity.getDocid())) {
						setFavState(STATE_COLLECTED);
						break;
					}
				}
			}
		}
	}

    public void setImageSet(String setUrl) {
        if (getTag() != null && getTag().equals("black")) {
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Unlike setArticleEntity, this check runs in both modes; each stored favorite's picSetId must
     * be non-null, because equals is called on it.
     */
    public void setImageSetId(String id) {
        this.imageSetId = id;
        ArrayList<FavImgSetEntity> favs = FavoriteStore.getImgSetFavorites(getContext());
        if (favs != null) {
            for (FavImgSetEntity fav : favs) {
                if (fav.picSetId.equals(imageSetId)) {

                    setFavState(STATE_COLLECTED);

                    break;
                }
            }
        }
    }

	
	public void setImageFirstUrl(String firstUrl) {
	    this.imageFirstUrl = firstUrl;
	}
	
    public void setImageSetTitle(String title) {
        this.imageSetTitle = title;
    }
    
    /**
     * Keeps exactly one of the four indicators visible for each known state; any other value is
     * stored but leaves the views as they were.
     */
    private void setFavState(int state) {
        favState = state;
        
        switch (state) {
            case STATE_CANCEL:
                collectionView.setVisibility(View.INVISIBLE);
                uncollectionView.setVisibility(View.INVISIBLE);
                collectionSucView.setVisibility(View.INVISIBLE);
                collectionCancelView.setVisibility(View.VISIBLE);
                break;
            case STATE_COLLECTED_SUC:
                collectionView.setVisibility(View.INVISIBLE);
                uncollectionView.setVisibility(View.INVISIBLE);
                collectionSucView.setVisibility(View.VISIBLE);
                collectionCancelView.setVisibility(View.INVISIBLE);
                break;
            case STATE_UNCOLLECTED:
                collectionView.setVisibility(View.INVISIBLE);
                uncollectionView.setVisibility(View.VISIBLE);
                collectionSucView.setVisibility(View.INVISIBLE);
                collectionCancelView.setVisibility(View.INVISIBLE);
                break;
            case STATE_COLLECTED:
                collectionView.setVisibility(View.VISIBLE);
                uncollectionView.setVisibility(View.INVISIBLE);
                collectionSucView.setVisibility(View.INVISIBLE);
                collectionCancelView.setVisibility(View.INVISIBLE);
                break;

        }
    }

}
