/*
 * Declares the Retrofit endpoints and the helpers that run them. APIService describes each HTTP
 * request with its response type, either ApiResponse<T> or BbsResponse. An ApiResponse counts as a
 * success when its code is 0 and then carries the payload in info; a BbsResponse signals success
 * through isSuccess and carries the result in getEntity. enqueueCall and enqueueBbsCall run a call
 * asynchronously and post either onSuccess or onError to an ApiCallback on the main thread.
 * executeCall and executeBbsCall block the caller and return the payload or throw IplayException.
 */
package com.netease.iplay.retrofit;

import com.netease.iplay.common.MyApplication;
import com.netease.iplay.entity.DefaultWordsEntity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.entity.MsgItemEntity;
import com.netease.iplay.entity.RecordsEntity;
import com.netease.iplay.entity.TopicUpdateEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.community.bean.RecommendBean;
import com.netease.iplay.forum.community.map.BbsListEntity;
import com.netease.iplay.forum.detail.HeaderImgBean;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.retrofit.response.ApiResponse;
import com.netease.iplay.retrofit.response.BbsResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@SuppressWarnings("rawtypes")
public class API {
	/**
	 * Plain-string copies of seven APIService addresses, with placeholders such as {page} left
	 * unfilled.
	 */
	public static final String[] urls = {
			"http://content.example//news/discuz/discuz_model/list/center", //社区话题列表
			"http://content.example//news/discuz/forum_recommend_detail/{page}/{size}", //社区首页
			"http://content.example/user/article/list/{start}/{size}", //话题下面的文章列表
			"http://content.example/user/article/list/{topicId}/{start}/{size}", //话题下面的文章列表
			"http://content.example/user/collectionTopicOrderSource/list/page/{startIndex}/{pageSize}", //收藏的话题列表
			"http://content.example/news/topicOrderSource/list", //精选话题列表
			"http://content.example/news/config/config_focus_img/list/" //精选头部的推荐条目

	};

	public interface APIService {

		// 社区
		// 中心化配置的贴吧列表
		@GET("http://content.example//news/discuz/discuz_model/list/center")
		Call<ApiResponse<List<BbsListEntity>>> getBbsList(@Header("Cache-Control") String cacheControl);

		// 社区列表
		// 根据贴吧获取帖子列表
		@GET("http://forum.example/api/mobile/index.php?version=163&module=forumdisplay&charset=utf-8")
		Call<BbsResponse> getForumList(@Header("Cache-Control") String cacheControl, @Query("tpp") int tpp, @Query("fid") String fid, @Query("page") int page);

		// 社区首页
		// 推荐贴吧列表
		@GET("http://content.example//news/discuz/forum_recommend_detail/{page}/{size}")
		Call<ApiResponse<RecommendBean>> getForumRecommend(@Header("Cache-Control") String cacheControl, @Path("page") int page, @Path("size") int size);

		// 精选
		// 推荐话题集合
		@GET("http://content.example/news/topicOrderSource/list")
		Call<ApiResponse<List<JingXuanEntity>>> getJingxuanCategory(@Header("Cache-Control") String cacheControl);

		// 精选
		// 推荐话题头部条目
		@GET("http://content.example/news/config/config_focus_img/list/")
		Call<ApiResponse<List<NewsItemEntity>>> getJingxuanHeaderNews(@Header("Cache-Control") String cacheControl);

		// 用户
		// 查询我收藏的话题集合
		@GET("http://content.example/user/collectionTopicOrderSource/list/page/{startIndex}/{pageSize}")
		Call<ApiResponse<List<JingXuanEntity>>> getSelectedCollList(@Header("Cache-Control") String cacheControl, @Path("startIndex") int startIndex, @Path("pageSize") int pageSize);

		// 用户
		// 取消收藏话题
		@POST("http://content.example/user/collectionTopicOrderSource/delete/{sourceType}/{topicId}")
		Call<ApiResponse<String>> unCollect(@Path("sourceType") int type, @Path("topicId") String categoryId);

		// 用户
		// 取消收藏文章
		@POST("http://content.example//user/collectionArticle/delete/{docid}")
		Call<ApiResponse<String>> unCollectArticle(@Path("docid") String docid);

		// 用户
		// save关注话题
		@FormUrlEncoded
		@POST("http://content.example/user/collectionTopicOrderSource/save")
		Call<ApiResponse<String>> collect(@Field("topicId") String topicId, @Field("sourceType") int sourceType, @Field("sortNum") String sortNum);


		// 发现
		// 拉取话题列表
		@GET("http://content.example/user/article/list/{start}/{size}")
		Call<ApiResponse<List<NewsItemEntity>>> getNewsList(@Header("Cache-Control") String cacheControl, @Path("start") int start, @Path("size") int size, @Query("topicIds") String topicIds);

		// 发现
		// 拉取文章列表
		@GET("http://content.example/user/article/list/{topicId}/{start}/{size}")
		Call<ApiResponse<List<NewsItemEntity>>> getNewsColumnList(@Header("Cache-Control") String cacheControl, @Path("topicId") String topicId, @Path("start") int start, @Path("size") int size);

		// 搜索热词
		@GET("http://content.example/news/config/config_search/list/")
		Call<ApiResponse<List<DefaultWordsEntity>>> getDefaultEntity();


		//获取文章更新状况
		@GET("http://content.example/news/articleUpdate/{tidDidArr}")
		Call<ApiResponse<List<TopicUpdateEntity>>> getUpdateTopic(@Path(encoded = true, value = "tidDidArr") String tidDidArr);


		//boon
		@GET("http://account.example/iwc/api/exchange_record")
		Call<ApiResponse<RecordsEntity>> boonRecord(@Query("page") int page);


		//检测是否有未读消息
		@GET("http://account.example/ka/api/app/user/msg/category_list")
		Call<ApiResponse<Map<String, MsgItemEntity>>> getMessageNum(@Query("last_sys_msg_id") String lastSysMsgId);


		//消息列表
		@GET("http://account.example/ka/api/app/user/msg/category_content")
		Call<ApiResponse<List<MessageEntity>>> getMessage(@Query("category") int category, @Query("page") int page);


		//日志上传
		@FormUrlEncoded
		@POST("http://content.example//log/android")
		Call<ApiResponse<String>> uploadLog(@Field("message") String message);

		//论坛提醒数
		@GET("http://forum.example/api/mobile/index.php?version=163&charset=utf-8&version=163&module=mypromptcount&charset=utf-8")
		Call<BbsResponse> getBbsPromptCount();

		//消息推送
		@FormUrlEncoded
		@POST("http://account.example/ka/api/app/user/device_push_info")
		Call<ApiResponse<Object>> setPush(@Field("device_type") String device_type, @Field("push_token") String token, @Field("device_id") String deviceid, @Field("push_type") int type, @Field("version") String version, @Field("is_debug") int is_debug);

		/**
		 * Lists the user's own posts, 20 per page, with the page chosen by the caller.
		 */
		@GET("http://forum.example/api/mobile/index.php?version=163&charset=utf-8&module=mynotelist&perpage=20&type=post")
		Call<BbsResponse> getMyNoteList(@Query("page") int page);


		/**
		 * The same listing for the user's comments (type=pcomment).
		 */
		@GET("http://forum.example/api/mobile/index.php?version=163&charset=utf-8&module=mynotelist&perpage=20&type=pcomment")
		Call<BbsResponse> getMyCommentList(@Query("page") int page);

		/**
		 * Fetches the header image record for the forum whose fid fills the path.
		 */
		@GET("http://content.example//news/discuz/discuz_model/fid_img/{fid}")
		Call<ApiResponse<HeaderImgBean>> getForumDetailHeaderImg(@Path("fid") String url);


		//登录
		@FormUrlEncoded
		@POST("https://account.example/ka/api/app/user/mobile_urs_login")
		Call<ApiResponse<UserInfoEntity>> login(@Field("id") String userId,
												@Field("key") String password,
												@Field("token") String token);


	}

	/**
	 * Queues the call asynchronously. A non-2xx status, an empty body or a body whose isSuccess is
	 * false becomes an IplayException; otherwise the entity goes to onSuccess. Both outcomes are
	 * posted to the main thread so callbacks may touch views. A null callback simply drops the
	 * result.
	 */
	public static void enqueueBbsCall(Call<BbsResponse> call,
			final ApiCallback<BbsResponseEntity> callback) {
		call.enqueue(new Callback<BbsResponse>() {

			@Override
			public void onResponse(Call<BbsResponse> call, Response<BbsResponse> response) {
				try {
					if (!response.isSuccessful()) {
						throw new IplayException();
					}
					final BbsResponse result = response.body();
					if (result == null) {
						throw new IplayException();
					}
					if (!result.isSuccess()) {
						throw new IplayException();
					}
					if (callback != null) {
						MyApplication.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(result.getEntity());
							}
						});
					}
				} catch (IplayException e) {
					e.printStackTrace();
					notifyError(e);
				}
			}

			@Override
			public void onFailure(Call<BbsResponse> call, Throwable t) {
				// Network and conversion failures arrive here. The Throwable is wrapped so callers
				// only ever handle IplayException.
				notifyError(new IplayException(t));
			}

			// Shared by both failure paths; the error is posted to the main thread just as a
			// success is.
			private void notifyError(final IplayException e) {
				if (callback != null) {
					MyApplication.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}

		});
	}

	/**
	 * Same flow as enqueueBbsCall for ApiResponse bodies. Success means a 2xx status, a body and
	 * code 0, and then info is delivered even if it is null. A non-zero code first passes through
	 * checkResultCode and still ends in onError.
	 */
	public static <T> void enqueueCall(Call<ApiResponse<T>> call,
			final ApiCallback<T> callback) {
		call.enqueue(new Callback<ApiResponse<T>>() {
			@Override
			public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
				try {
					if (!response.isSuccessful()) {
						throw new IplayException();
					}
					final ApiResponse<T> result = response.body();
					if (result == null) {
						throw new IplayException();
					}
					int code = result.code;
					if (code != 0) {
						checkResultCode(code);
						throw new IplayException();
					}
					if (callback != null) {
						MyApplication.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(result.info);
							}
						});
					}
				} catch (IplayException e) {
					e.printStackTrace();
					notifyError(e);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
				notifyError(new IplayException(t));
			}

			private void notifyError(final IplayException e) {
				if (callback != null) {
					MyApplication.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}

		});
	}

	/**
	 * Blocks the calling thread until the response arrives, and a null call returns null. A bad
	 * status, an empty body or a failed isSuccess is raised as an IOException internally, then
	 * rethrown as a new IplayException. The cause therefore shows only in the printed stack trace.
	 */
	@SuppressWarnings("unchecked")
	public static BbsResponseEntity executeBbsCall(Call<BbsResponse> call) throws IplayException {
		try {
			if (call != null) {
				Response<BbsResponse> response = call.execute();
				if (!response.isSuccessful()) {
					throw new IOException("request error");
				}
				BbsResponse result = response.body();
				if (result == null || !result.isSuccess()) {
					throw new IOException("request error");
				}
				return result.getEntity();
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IplayException();
		}
	}

	/**
	 * Blocking counterpart of enqueueCall: it returns info when code is 0 and null for a null
	 * call. It catches every Exception, including the IplayException it throws itself, and
	 * rethrows a new IplayException with no cause attached.
	 */
	public static <T> T executeCall(Call<ApiResponse<T>> call)
			throws IplayException {
		try {
			if (call != null) {
				Response<ApiResponse<T>> response = call.execute();
				if (!response.isSuccessful()) {
					throw new IOException("request error");
				}
				ApiResponse<T> result = response.body();
				if (result == null) {
					throw new IplayException();
				}
				int code = result.code;
				if (code == 0) {
					return result.info;
				}
				checkResultCode(code);
				throw new IplayException();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IplayException();
		}
	}

	private static void checkResultCode(int code) {
		switch (code) {
			default:
				break;
		}
		return;
	}
}
