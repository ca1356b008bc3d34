/*
 * Base for one HTTP request that runs as a Runnable and reports back on the main thread. A
 * subclass fills postData or a URL, and doScene or a subclass queues the scene on NetThreadPool.
 * run posts MSG_START, then calls the abstract deliverData, which the helpers httpInit,
 * httpPrepare, success and failed support. success and failed check mStatus before handing off to
 * the abstract onSuccess or onFailed, whose outcome travels through sendMsg2Main to the shared
 * SceneHandler on the main looper. cancel and release stop further delivery to the caller.
 */
package com.ixlelor.bluecollarloan.network;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public abstract class NetSceneBase<T> implements Runnable {
	private static final int CANCEL_CODE = -1;
	public static final int TIME_OUT_LIMIT = 16000;
	protected String mUrl;
	/**
	 * Used as both the connect and the read timeout in httpInit, in milliseconds; it defaults to
	 * 16 seconds.
	 */
	private int mTimeOut = TIME_OUT_LIMIT;
	protected boolean mForceUseCacheWhenTimeout = false;
	protected UseCacheType mUseCacheType = UseCacheType.DO_NOT;
	protected boolean mUseCache = false;
	protected boolean mReadCacheFlag = false;
	protected boolean mWriteCacheFlag = false;
	protected boolean mVersionCodeChange = false;
	protected boolean isReleased = false;

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Volatile so that a change made on one thread is seen by whichever thread next calls cancel,
	 * success or failed.
	 */
	protected volatile Status mStatus;
	protected boolean isPost = true;
	protected String mRequestUrl = "";
	private long mId;
	protected String postData;
	protected String resultStr;
	protected NetCallBack callBack;
	/**
	 * Shared counter behind scene ids; each constructor increments it and copies the new value, so
	 * the first scene built gets id 1.
	 */
	private static volatile long mCount = 0;
	protected JsonResolver resolver;
	protected HttpURLConnection mConnection;
	/**
	 * One handler for all scenes, bound to the main looper, so callbacks run on the UI thread
	 * whichever worker ran the request.
	 */
	private static SceneHandler sHandler = new SceneHandler(Looper.getMainLooper());

	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FAIL = 1;
	protected static final int MSG_PROGRESS = 2;
	protected static final int MSG_START = 3;

	public NetResult mNetResult;

	protected DataType mDataType;

	public enum DataType {
		JSON, FILE, OTHER
	}

	/**
	 * Copies both cache flags from the type at once, so a later setReadCacheFlag or
	 * setWriteCacheFlag overrides just that one. The unchecked cast lets subclasses chain calls
	 * without casting.
	 */
	public <F extends NetSceneBase> F setUseCacheType(UseCacheType type) {
		this.mUseCacheType = type;
		setReadCacheFlag(type.getReadCacheFlag());
		setWriteCacheFlag(type.getWriteCacheFlag());
		return (F) this;
	}

	/**
	 * 设置请求的最大超时时间
	 * 
	 * @param limit
	 *            超时时间（毫秒）
	 * @param forceUseCacheWhenTimeout
	 *            超时后是否使用缓存
	 */
	public <F extends NetSceneBase> F setTimeOut(int limit, boolean forceUseCacheWhenTimeout) {
		// Takes effect only if set before httpInit builds the connection.
		mTimeOut = limit;
		mForceUseCacheWhenTimeout = forceUseCacheWhenTimeout;
		return (F) this;
	}

	public UseCacheType getUseCacheType() {
		return mUseCacheType;
	}

	public NetSceneBase(boolean isPost) {
		this(isPost, DataType.JSON);
	}

	public NetSceneBase(boolean isPost, DataType dataType) {
		this.isPost = isPost;
		mStatus = Status.PENDING;
		mCount++;
		mId = mCount;
		this.mDataType = dataType;
	}

	public long getId() {
		return mId;
	}

	protected void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public NetSceneBase setReadCacheFlag(boolean readCacheFlag) {
		this.mReadCacheFlag = readCacheFlag;
		return this;
	}

	public NetSceneBase setWriteCacheFlag(boolean writeCacheFlag) {
		this.mWriteCacheFlag = writeCacheFlag;
		return this;
	}

	protected void setRequestUrl(String requestUrl) {
		this.mRequestUrl = requestUrl;
	}

	private Map<String, String> mPostCookie;

	public void setPostCookie(Map<String, String> mPostCookie) {
		this.mPostCookie = mPostCookie;
	}

	/**
	 * Cookie for GET requests. For device id D and uid 42 it yields "fs_tag=D;uid=42;mc=D;"; with
	 * an empty uid it yields "fs_tag=D;mc=D;".
	 */
	private String getClickStatCookieString() {
		StringBuilder sb = new StringBuilder();
		sb.append("fs_tag=");
		sb.append(BaseApp.getInstance().getDeviceIdString());

		String uid = UserSession.getInstance().getUid();
		if (!TextUtils.isEmpty(uid)) {
			sb.append(";uid=").append(uid);
		}

		sb.append(";mc=").append(BaseApp.getInstance().getDeviceIdString());
		sb.append(";");
		return sb.toString();
	}

	/**
	 * Opens the connection without connecting yet. It returns 0 on success, -6 when opening throws
	 * IOException (a malformed URL included), or -8 for any other exception, which ErrorMessages
	 * shows as no network. File transfers use mUrl; otherwise POST goes to UrlConfig.controllerUrl
	 * and GET to mRequestUrl.
	 */
	protected int httpInit() {
		try {
			String realUrl;
			if (mDataType == DataType.FILE)
				realUrl = mUrl;
			else
				realUrl = isPost ? UrlConfig.controllerUrl : mRequestUrl;
			URL url = new URL(realUrl);
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setDoInput(true);
			mConnection.setConnectTimeout(mTimeOut);
			mConnection.setReadTimeout(mTimeOut);
			// 暂且使用系统默认的缓存机制
			mConnection.setUseCaches(true);
			// 设置HTTP请求自动重定向
			mConnection.setInstanceFollowRedirects(true);

			mConnection.setRequestMethod(isPost ? "POST" : "GET");
			mConnection.setDoOutput(isPost);
			// POST sends only caller-set cookies, each written as key=value; so {a=1,b=2} becomes
			// "a=1;b=2;" in map order. GET always sends the device cookie instead.
			if (isPost) {
				if (!ObjectUtil.isEmpty(mPostCookie)) {
					StringBuilder postCookieSb = new StringBuilder();
					for (Map.Entry<String, String> entry : mPostCookie.entrySet()) {
						postCookieSb.append(entry.getKey());
						postCookieSb.append("=");
						postCookieSb.append(entry.getValue());
						postCookieSb.append(";");
					}
					mConnection.addRequestProperty("cookie", postCookieSb.toString());
				}
			} else {
				mConnection.addRequestProperty("cookie", getClickStatCookieString());
			}

			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -6;
		}catch (Exception e) {
			e.printStackTrace();
			return -8;
		}
	}

	/**
	 * The scene itself rides in msg.obj, and SceneHandler reads its resolver, callback and
	 * mNetResult, so those must be set before posting.
	 */
	protected void sendMsg2Main(int msgId) {
		Message.obtain(sHandler, msgId, this).sendToTarget();
	}

	protected void httpAbort() {
		if (mConnection != null)
			mConnection.disconnect();
	}

	private void httpReset() {
		mConnection = null;
	}

	@Override
	public void run() {
		// sHandler is assigned at class load and never cleared, so this branch always runs. A
		// fresh NetResult is created for every run.
		if (sHandler != null) {
			mNetResult = new NetResult();
			sendMsg2Main(MSG_START);
			deliverData();
		}
	}

	public void setCallBack(NetCallBack callBack) {
		this.callBack = callBack;
	}

	public NetCallBack getCallBack() {
		return this.callBack;
	}

	public void removeCallBack() {
		this.callBack = null;
	}

	/**
	 * Proceeds while RUNNING, or in any status when mUseCacheType is not DO_NOT; otherwise the
	 * data is dropped. It marks the scene FINISHED and drops the connection reference before
	 * calling onSuccess.
	 */
	protected void success(T data) {
		/** 这里不通过，说明用户取消了 **/
		if (mStatus == Status.RUNNING || mUseCacheType != UseCacheType.DO_NOT) {
			mStatus = Status.FINISHED;
			httpReset();
			this.onSuccess(data);
		}
	}

	/**
	 *
	 * @param current
	 * @param total
	 * @return false if not update true if update
	 */
	protected boolean updateProgress(long current, long total) {
		if (mStatus != Status.RUNNING)
			return false;

		mNetResult.scene = this;
		mNetResult.current = current;
		mNetResult.total = total;

		return onUpdateProgress(current, total);
	}

	/**
	 * Drops the failure unless the scene is RUNNING and not released; otherwise it marks the scene
	 * FINISHED, clears the connection and passes the code to onFailed.
	 */
	protected void failed(int code) {
		/** 这里不通过，说明用户取消了 **/
		if (mStatus != Status.RUNNING || isReleased) {
		} else {
			mStatus = Status.FINISHED;
			httpReset();
			this.onFailed(code);
		}
	}

	/**
	 * Only a running request can be cancelled. It disconnects, swallowing any error, then reports
	 * CANCEL_CODE through failed. That sets the status to FINISHED, so a later success from the
	 * worker is ignored unless a cache type is set.
	 */
	public void cancel() {
		if (mStatus == Status.RUNNING) {
			try {
				httpAbort();
			} catch (Exception e) {
			}
			failed(CANCEL_CODE);
		}
	}

	/**
	 * Writes postData as the whole request body in the platform default charset and closes the
	 * stream even when the write fails. It needs httpInit to have run with isPost true, since
	 * output is enabled only for POST.
	 */
	protected void httpPrepare() throws IOException {
		OutputStream os = mConnection.getOutputStream();
		try {
			os.write(postData.getBytes());
			os.flush();
		} finally {
			os.close();
		}
	}

	protected abstract void deliverData();

	protected abstract void onSuccess(T data);

	protected abstract void onFailed(int code);

	protected boolean onUpdateProgress(long current, long total) {
		return true;
	}

	/**
	 * data[0] goes to SignedRequest.buildRequest as its first argument and the rest as the
	 * following ones, so doScene(cb, "m", "k", "v") passes "m" and then {"k","v"}. Passing no
	 * strings makes data[0] throw. The cache type is left unchanged.
	 */
	public long doScene(NetCallBack callback, String... data) {
		setCallBack(callback);
		/** 生成数据 **/
		postData = SignedRequest.buildRequest(data[0], Arrays.copyOfRange(data, 1, data.length));
		/** 运行 **/
		NetThreadPool.execute(this);
		return getId();
	}

	/**
	 * 用于在界面销毁时调用 不能再取消，不能再往界面回调
	 *
	 */
	public void release() {
		// Setting isReleased before cancel makes failed skip onFailed. Clearing the callback makes
		// SceneHandler drop any message already queued.
		isReleased = true;
		removeCallBack();
		cancel();
	}

	/**
	 * 与activity、fragment 生命周期挂钩，由 sceneStore 保存该请求
	 */
	public <F extends NetSceneBase> F lifecycleOf(SceneStore sceneStore) {
		// Registers this scene with the store and returns it cast to the caller's type so the call
		// can sit in a chain.
		sceneStore.storeScene(this);
		return (F) this;
	}
}
