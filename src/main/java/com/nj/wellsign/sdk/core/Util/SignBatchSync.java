/*
 * Runs batch jobs against the signing server: fetching signature data into the local database,
 * uploading it, deleting it, and uploading PDF files. Their asynchronous results are folded into
 * one progress callback. Each public method resets the static counters, sets totalCount and the
 * callback, then either starts one request per item or posts an immediate success for items that
 * need no request. Request callbacks post MSG_SUCCESS or MSG_FAIL to resultHandler, which counts
 * them and reports once the counts reach totalCount. The counters, the failed-id list and the
 * callback are static and shared, so starting a new batch resets them and takes over reporting
 * from any earlier batch.
 */
package com.nj.wellsign.sdk.core.Util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.net.http.client.request.callback.ResponseCallback;
import okhttp3.Call;

/**
 * 批量同步，获取服务端数据到本地，或推送本地数据到服务端
 *
 */
public class SignBatchSync {

	/**
	 * 待处理对象总数
	 */
	private static int totalCount = 0;

	/**
	 * 处理失败数
	 */
	private static int failCount = 0;
	/**
	 * Counts items reported done in the current batch. Together with failCount it is compared
	 * against totalCount.
	 */
	private static int successCount = 0;

	/**
	 * Collects the ids carried in msg.obj for failed items, in arrival order. The callback
	 * receives a copy, so clearing this list for the next batch does not change a list that was
	 * already reported.
	 */
	private static List<Object> failedObjects = new ArrayList<Object>(16);
	/**
	 * Replaced by every batch call. When it is null, results are still counted but nothing is
	 * reported.
	 */
	private static WSProgressCallBack progressCallBack;

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that initialises this
	 * class, so counting and callbacks run there, one message at a time.
	 */
	private static Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppConfig.MSG_FAIL) {
				failCount++;
				failedObjects.add(msg.obj);
			} else if (msg.what == AppConfig.MSG_SUCCESS) {
				successCount++;
			}

			// The callback fires only when the success and fail counts together reach the
			// totalCount set by the latest batch call. An empty input list posts one empty
			// message, so the callback reports success for it.
			if (totalCount == successCount + failCount) {
				if (progressCallBack != null) {
					// Code -2 with the failure count and the snapshot of failed ids reports a
					// partial failure. Code 0 means no item failed.
					if (failCount > 0) {
						progressCallBack.result(false,
								new WSResult(-2, failCount + "个处理失败",
										new ArrayList<Object>(failedObjects)));
					} else {
						progressCallBack.result(true, new WSResult(0, "成功"));
					}
				}
			}
		};
	};

	/**
	 * 更新签名数据到缓存列表<br>
	 * 将云端签名数据信息获取到本地签名数据表<br>
	 */
	public static void updateSignObjects(final SignDbHelper dbHelper,
			List<SignFileInfo> filelist, final boolean cacheResult,
			WSProgressCallBack callBack) {
		// filelist must not be null, because size() is called on it directly.
		totalCount = filelist.size();
		progressCallBack = callBack;

		failCount = 0;
		successCount = 0;
		failedObjects.clear();
		if (totalCount == 0) {// 空列表时直接完成
			resultHandler.sendEmptyMessage(0);
		}

		for (SignFileInfo fileInfo : filelist) {
			final String fileId = fileInfo.getSequenceId();

			// Only items marked as modified are fetched from the server. All other items count as
			// successes at once, without any network call.
			if (fileInfo.isModified()) {
				Log.e("SDKO", "更新对象开始：" + System.currentTimeMillis());
				final SignFileInfo fileInfo1 = fileInfo;
				ResponseCallback responseCallback = new ResponseCallback() {

					@Override
					public void onFailure(Call request, Exception e) {
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = fileInfo1.getSequenceId();
						resultHandler.sendMessage(msg);
					}

					@Override
					public void onResponse(String response) {
						Log.e("SDKO", "更新对象结束："
								+ System.currentTimeMillis());
						Log.e("sdko", fileInfo1.getSequenceId() + "服务端更新签字信息："
								+ response);
						ReturnObject ret;
						try {
							// A response that fastjson cannot parse is treated the same as a null
							// result and counted as a failure.
							ret = JSON.parseObject(response, ReturnObject.class);
						} catch (Exception e) {
							ret = null;
						}
						if (ret == null) {// 解析后为空，请求异常
							Message msg = new Message();
							msg.what = AppConfig.MSG_FAIL;
							msg.obj = fileId;
							resultHandler.sendMessage(msg);
						} else if (ret.getCode() != 0) {// 处理异常
							Message msg = new Message();
							msg.what = AppConfig.MSG_FAIL;
							msg.obj = fileId;
							resultHandler.sendMessage(msg);
						} else {// 成功获取到数据
							// The data payload is parsed again as a JSON object and passed to
							// SignDataConverter.importServerSigns. The item is counted only when
							// that import callback runs, and its success flag decides the outcome.
							JSONObject jsonObject = JSONObject.parseObject(ret
									.getData().toString());
							Log.e("SDKO",
									"签字信息数据库开始："
											+ System.currentTimeMillis());
							WSCallBack importCallBack = new WSCallBack() {

								@Override
								public void result(boolean success,
										WSResult result) {
									if (!success) {
										Message msg = new Message();
										msg.what = AppConfig.MSG_FAIL;
										msg.obj = fileId;
										resultHandler.sendMessage(msg);
									} else {
										// With cacheResult set, the list in the import result's
										// data is stored in AppConfig.signDataCache under the
										// sequence id.
										if (cacheResult) {
											@SuppressWarnings("rawtypes")
											List objList = (List) result
													.getData();
											AppConfig.signDataCache.put(fileId,
													objList);
										}

										Log.e("SDKO",
												"签字信息数据库结束："
														+ System.currentTimeMillis());
										// syncedFlags 可能为空，为空时跳过标记
										if (AppConfig.syncedFlags != null)
											AppConfig.syncedFlags.put(fileId,
													true);
										Message msg = new Message();
										msg.what = AppConfig.MSG_SUCCESS;
										msg.obj = fileId;
										resultHandler.sendMessage(msg);
									}
								}
							};
							SignDataConverter.importServerSigns(dbHelper,
									jsonObject, fileId, importCallBack);
						}
					}
				};
				// The request uses the application sign id, while results are tracked by the
				// sequence id.
				SignUploader.fetchSignData(fileInfo.getApplicationSignId(), 0, 0,
						responseCallback);
			} else {
				Message msg = new Message();
				msg.what = AppConfig.MSG_SUCCESS;
				msg.obj = fileId;
				resultHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 上传本地的签名数据到云端并更新对象本地辅助信息
	 */
	public static void submitSignData(final SignDbHelper dbHelper,
			List<SignFileInfo> signInfos, List<List<SignObjToServer>> signDataList,
			List<Map<String, String>> signatureBitmapsList, final boolean restoreCache,
			final boolean removeCache, WSProgressCallBack callBack) {
		totalCount = signInfos.size();
		progressCallBack = callBack;

		failCount = 0;
		successCount = 0;
		failedObjects.clear();
		if (totalCount == 0) {// 空列表时直接完成
			resultHandler.sendEmptyMessage(0);
		}

		// The three lists are read at the same index, so signDataList and signatureBitmapsList
		// must line up item for item with signInfos and be at least as long.
		for (int i = 0; i < signInfos.size(); i++) {
			final String fileId = signInfos.get(i).getSequenceId();
			final SignFileInfo signFileInfo = signInfos.get(i);
			List<SignObjToServer> signData = signDataList.get(i);
			Map<String, String> map = signatureBitmapsList.get(i);
			// 没有签名数据也没有签名图片时直接记为成功
			if (signData.isEmpty() && map.isEmpty()) {
				Message msg = new Message();
				msg.what = AppConfig.MSG_SUCCESS;
				msg.obj = fileId;
				resultHandler.sendMessage(msg);
			} else {
				ResponseCallback responseCallback = new ResponseCallback() {

					@Override
					public void onFailure(Call request, Exception e) {
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = fileId;
						resultHandler.sendMessage(msg);
					}

					@Override
					public void onResponse(String response) {
						Log.e("SDKO", fileId + "提交数据到服务端结果：" + response);
						ReturnObject ret;
						try {
							ret = JSON.parseObject(response, ReturnObject.class);
						} catch (Exception e) {
							ret = null;
						}
						if (ret == null) {// 解析后为空，请求异常
							Message msg = new Message();
							msg.what = AppConfig.MSG_FAIL;
							msg.obj = fileId;
							resultHandler.sendMessage(msg);
						} else if (ret.getCode() != 0) {// 处理异常
							Message msg = new Message();
							msg.what = AppConfig.MSG_FAIL;
							msg.obj = fileId;
							resultHandler.sendMessage(msg);
						} else {
							// Only when the batch holds exactly one file is the callback also
							// passed to DisplayUtils.simulateProgress, with 50 and 90.
							if (signInfos.size() == 1) {// 只有一个文件的情况下更新进度
								DisplayUtils.simulateProgress(callBack, 50, 90);
							}

							// The local record is updated for the current AppConfig.signUser only
							// after the server accepts the upload. markCacheRestored and
							// markCacheDeleted run only when restoreCache or removeCache is set,
							// and the success is posted after those updates.
							SignObjectDao.markServerSaved(dbHelper,
									signFileInfo.getSequenceId(),
									AppConfig.signUser.getUserId());

							if (restoreCache) {
								SignObjectDao.markCacheRestored(dbHelper,
										signFileInfo.getSequenceId(),
										AppConfig.signUser.getUserId());
							}

							if (removeCache) {
								SignObjectDao.markCacheDeleted(dbHelper,
										signFileInfo.getSequenceId(),
										AppConfig.signUser.getUserId());
							}
							Message msg = new Message();
							msg.what = AppConfig.MSG_SUCCESS;
							msg.obj = fileId;
							resultHandler.sendMessage(msg);
						}
					}
				};
				SignUploader.uploadSignData(signFileInfo.getApplicationSignId(), signData, map,
						restoreCache, responseCallback);
			}
		}
	}

	/**
	 * 删除签名数据
	 */
	public static void deleteSignInfos(final SignDbHelper dbHelper,
			List<String> sequenceIds, List<List<String>> fileIds,
			boolean deleteLocal, WSProgressCallBack callBack) {
		totalCount = sequenceIds.size();
		progressCallBack = callBack;

		failCount = 0;
		successCount = 0;
		failedObjects.clear();
		if (totalCount == 0) {// 空列表时直接完成
			resultHandler.sendEmptyMessage(0);
		}

		for (int i = 0; i < sequenceIds.size(); i++) {
			final String sequenceId = sequenceIds.get(i);
			final List<String> serverIds = fileIds.get(i);

			// The local file info is looked up first, because the delete request needs its
			// application sign id. fileIds.get(i) holds the server object ids for this sequence.
			final SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(
					dbHelper, sequenceId, AppConfig.signUser.getUserId());

			ResponseCallback responseCallback = new ResponseCallback() {

				@Override
				public void onFailure(Call request, Exception e) {
					Message msg = new Message();
					msg.what = AppConfig.MSG_FAIL;
					msg.obj = sequenceId;
					resultHandler.sendMessage(msg);
				}

				@Override
				public void onResponse(String response) {
					ReturnObject ret;
					try {
						ret = JSON.parseObject(response, ReturnObject.class);
					} catch (Exception e) {
						ret = null;
					}
					if (ret == null) {// 解析后为空，请求异常
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = sequenceId;
						resultHandler.sendMessage(msg);
					} else if (ret.getCode() != 0) {// 处理异常
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = sequenceId;
						resultHandler.sendMessage(msg);
					} else {// 删除签名数据成功
						// Local objects are deleted only after the server confirms, one per server
						// id. On any failure they stay in place.
						for (String fileId : serverIds) {// 一个序列下多文件
							SignObjectDao.deleteObjectByObjId(
									dbHelper, fileId);
						}
						Message msg = new Message();
						msg.what = AppConfig.MSG_SUCCESS;
						msg.obj = sequenceId;
						resultHandler.sendMessage(msg);

					}
				}
			};

			SignUploader.deleteSignData(fileInfo.getApplicationSignId(), serverIds, responseCallback);
		}
	}

	/**
	 * 上传pdf文件到云端
	 */
	public static void uploadFiles(List<String> fileIds,
			List<String> fileList, List<SignFileInfo> fileInfos,
			WSProgressCallBack callBack) {
		totalCount = fileIds.size();
		progressCallBack = callBack;

		failCount = 0;
		successCount = 0;
		failedObjects.clear();
		if (totalCount == 0) {// 空列表时直接完成
			resultHandler.sendEmptyMessage(0);
		}

		// fileIds, fileList and fileInfos are matched by index. Each path is uploaded with its id
		// and the signature from its file info.
		for (int i = 0; i < fileIds.size(); i++) {
			final String fileId = fileIds.get(i);
			SignFileInfo fileInfo = fileInfos.get(i);
			ResponseCallback responseCallback = new ResponseCallback() {

				@Override
				public void onFailure(Call request, Exception e) {
					Message msg = new Message();
					msg.what = AppConfig.MSG_FAIL;
					msg.obj = fileId;
					resultHandler.sendMessage(msg);
				}

				@Override
				public void onResponse(String response) {
					Log.e("SDKO", "上传文件结果：" + response);
					ReturnObject ret;
					try {
						ret = JSON.parseObject(response, ReturnObject.class);
					} catch (Exception e) {
						ret = null;
					}
					if (ret == null) {//解析后为空，请求异常
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = fileId;
						resultHandler.sendMessage(msg);
					} else if (ret.getCode() != 0) {//处理异常
						Message msg = new Message();
						msg.what = AppConfig.MSG_FAIL;
						msg.obj = fileId;
						resultHandler.sendMessage(msg);
					} else {//成功获取到数据
						// A successful upload is only counted; no local record is changed.
						Message msg = new Message();
						msg.what = AppConfig.MSG_SUCCESS;
						msg.obj = fileId;
						resultHandler.sendMessage(msg);
					}
				}

			};

			SignUploader.uploadFile(fileList.get(i), fileId,
					fileInfo.getSignature(), responseCallback);
		}
	}
}
