/*
 * Wraps the album server requests in AlbumRequest with the same UI handling for each. Every public
 * method creates its own ProgressDialog, usually shows it, and posts a Runnable that makes it
 * cancelable after 5 seconds. It then checks network connectivity and a non-empty uId and token
 * before sending the request. The reply is routed by mCode: 0 goes to callback(bean), 205 or 216
 * to comeBackMain(), and 215, any other code or a null reply to noDataComeBack(), with a toast for
 * 215 and for a null reply. No state is kept between calls; each call owns its dialog and closes
 * it from its own reply handler.
 */
package cn.garmevio.storage2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.utils.NetWorkUtils;

/**
 * Holds only static methods and no fields, so concurrent calls share nothing except the Context
 * and Handler each caller passes in.
 */
public class AlbumDataDealt {

    /**
     * Sets up the given dialog in place and returns the same instance so the caller can chain
     * show(). Both branches make it non-cancelable by the back key and by touches outside. A null
     * contentMeg only skips setting the message. The 5-second Runnables later switch on
     * setCancelable(true) alone, so touches outside the dialog keep being ignored after that.
     */
    protected static ProgressDialog getProgressDialog(ProgressDialog progressDialog,String contentMeg){
        if(contentMeg != null){
            progressDialog.setMessage(contentMeg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }else{
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Returning the argument lets callers write getProgressDialog(d, msg).show() while keeping
        // their own final reference for later dismissal.
        return progressDialog;
    }
    /**
     * 获取文件夹列表
     */
    public static void getFolderListData(final Context context, String uId, String token, Handler handler, boolean isShowDialog, final AlbumDataCallBack<FolderInfos> callBack) {
        // The dialog is created even when isShowDialog is false, so every dismiss call below has
        // an object to act on. With false it is never shown and no delayed Runnable is posted.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (isShowDialog){
            getProgressDialog(progressDialog,"正在加载...").show();
            // After 5000 ms the back key can close the dialog, so a request that never answers
            // does not block the screen forever. The Runnable is posted however fast the reply
            // arrives, so it may run on a dialog that has already been dismissed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            },5000);
        }

        // The network and credential checks run after the dialog is shown, so on failure the
        // dialog only flashes. A toast explains why and the method returns without calling
        // callBack. Callers get neither callback(), comeBackMain() nor noDataComeBack() on these
        // two early exits.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // An empty string counts as missing, just like null, for both uId and token. Either one
        // missing gives the authorization-failed toast and an early return, and no request is
        // sent.
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // The handler is passed through to AlbumRequest along with the anonymous RequestCallback.
        // All dialog dismissal and caller notification happen inside that callback, not in this
        // method's own body.
        AlbumRequest.getFolderList(uId, token, handler, new RequestCallback<FolderInfos>() {
            @Override
            public void callback(FolderInfos bean) {
                // A null bean is treated as a failed request and handled in the last else branch.
                // A non-null bean is routed by mCode.
                if (bean != null) {
                    if (bean.mCode == 0) {
                        // Success also needs a non-null folder list. When mCode is 0 but
                        // mFolderInfos is null, or callBack is null, neither dismiss nor any
                        // callback runs. The dialog then stays up until the user cancels it after
                        // the 5-second delay.
                        if (bean.mFolderInfos != null && callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }
                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        // Codes 205 and 216 are handled alike. For example, mCode 216 with a
                        // callBack set dismisses the dialog and calls comeBackMain(), with no
                        // toast.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        // For 215 the caller gets noDataComeBack() first, and then the
                        // server-error toast is shown. The toast is outside the callBack check, so
                        // it appears even when callBack is null.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        // Any other non-zero code, for example 3, lands here. The caller gets
                        // noDataComeBack() with no toast, so any message is left to the caller.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    // For a null bean the network-failure toast follows noDataComeBack(). It is
                    // shown whether or not callBack is set.
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }

                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 修改文件夹信息
     */
    public static void upDataFolderData(final Context context, String uId, String token,String folderId, int catId, String folderName, String summary, String coverImgUrl, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Unlike the two list loaders, this method has no isShowDialog flag, so the dialog is
        // always shown. The user cannot close it with back for the first 5 seconds.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // folderName is passed before catId here, the reverse of this method's own parameter
        // order. Keep the arguments in updateFolder's order when changing either signature.
        AlbumRequest.updateFolder(uId, token, folderId, folderName, catId, summary, coverImgUrl, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    // Success needs only mCode 0 and a non-null callBack. The BaseResponseInfo is
                    // handed over as is, with no payload check like the one on the folder list.
                    if (bean.mCode == 0) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        // Same 205/216 handling as the other methods: the dialog is closed and
                        // comeBackMain() is called. It is skipped entirely when callBack is null.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        // Codes other than 0, 205, 215 and 216 end in noDataComeBack() with no
                        // toast, so the update's failure reason is not shown here.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }

                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 获取相册容量
     */
    public static void getVolumeData(final Context context, String uId, String token, String volumeUnit, Handler handler, final AlbumDataCallBack<VolumeInfo> callBack) {
        // The dialog is always shown here as well. A caller that refreshes capacity in the
        // background will block the screen for each call.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // volumeUnit is forwarded unchanged. This method does not check it, so a null or empty
        // value reaches getVolume as given.
        AlbumRequest.getVolume(uId, token, volumeUnit, handler, new RequestCallback<VolumeInfo>() {
            @Override
            public void callback(VolumeInfo bean) {
                if (bean != null) {
                    // The VolumeInfo goes to callback() whenever mCode is 0. Unlike the folder and
                    // photo lists, no field of it is checked for null first.
                    if (bean.mCode == 0) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    // A null VolumeInfo leads to noDataComeBack() and the network-failure toast.
                    // The caller cannot tell this apart from a non-zero code except by the toast.
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }
                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }




    /**
     * 创建文件夹
     */
    public static void createFolderData(final Context context, String uId, String token, String folderName, int catId, String summary, String coverImgUrl,Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Each create call builds a fresh dialog and posts its own 5-second Runnable. Tapping
        // create twice therefore stacks two dialogs, each closed by its own reply.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // Calls createFolder2, which takes catId, while createFolderData2 calls createFolder
        // without a category. Choose between them by whether the folder needs a catId.
        AlbumRequest.createFolder2(uId, token, folderName, catId, summary, coverImgUrl,handler,new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    // On success the caller receives the raw BaseResponseInfo. Any id of the new
                    // folder must be read by the caller from that object.
                    if (bean.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }


                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 创建文件夹
     */
    public static void createFolderData2(final Context context, String uId, String token, String folderName,String summary, String coverImgUrl, Handler handler,final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Same flow as createFolderData, except that no catId is taken or sent.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // folderName, summary and coverImgUrl are passed without any check. Only uId and token are
        // validated before the request.
        AlbumRequest.createFolder(uId, token, folderName,summary,coverImgUrl,handler,new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    if (bean.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }


                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 删除文件夹
     */
    public static void deleteFolderData(final Context context, String uId, String token, String folderId,Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Deletion uses the same blocking dialog and the same 5-second unlock as the other write
        // operations.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // folderId is not checked here. A null or empty id is sent to deleteFolder, and the reply
        // code decides the outcome.
        AlbumRequest.deleteFolder(uId, token, folderId,handler,new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    // Only mCode 0 reports success. The caller should refresh its folder list in
                    // callback(), since nothing here updates local data.
                    if (bean.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }


                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }
    /**
     * 获取图片列表数据
     */
    public static void getPhotoListData(final Context context, String uId, String token, String folderId, int page, int orderIndex, Handler handler,boolean isShowDialog,final AlbumDataCallBack<PhotoInfos> callBack) {
        // As in getFolderListData, isShowDialog false lets paging loads run without a blocking
        // dialog. The dialog is still created so the dismiss calls have a target.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (isShowDialog){
            getProgressDialog(progressDialog,"正在加载...").show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            },5000);
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // page and orderIndex are forwarded unchanged. Their range and meaning are decided by
        // getPhotoList and the server, not checked here.
        AlbumRequest.getPhotoList(uId, token, folderId, page, orderIndex, handler,new RequestCallback<PhotoInfos>() {
            @Override
            public void callback(PhotoInfos bean) {
                if (bean!=null){
                    if(bean.mCode==0){
                        // Success needs a non-null mPhotoInfos as well as a callBack. A 0 code
                        // with a null list leaves the dialog, if shown, open and tells the caller
                        // nothing.
                        if (bean.mPhotoInfos!=null&&callBack!=null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }
                    }else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        // Other codes give noDataComeBack(). A paging caller can use this to stop
                        // loading more pages.
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                }else{
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }


                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 批量删除文件夹下的图片
     */
    public static void deletePhotosData(final Context context, String uId, String token, String folder_id, String photoIds,Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Batch deletion is always shown as blocking, because it has no isShowDialog flag.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // photoIds is one String passed straight through. How several ids are packed into it is
        // agreed between the caller and AlbumRequest.deletePhotos.
        AlbumRequest.deletePhotos(uId, token, folder_id, photoIds,handler,new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    // The same codes drive the result. On 0 the caller removes the photos locally,
                    // because this method keeps no copy of the list.
                    if (bean.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }

                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }

    /**
     * 移动照片
     */
    public static void movePhotoData(final Context context, String uId, String token, String oldFolderId,String newFolderId, String photoIds, Handler handler,final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // The move flow matches the delete flow. It differs only in sending both the source and
        // the target folder ids.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        getProgressDialog(progressDialog,"正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        },5000);

        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        if (uId == null || uId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            return;
        }
        // oldFolderId and newFolderId are not compared or checked. A move to the same folder is
        // sent as given, and the server's code decides the result.
        AlbumRequest.movePhoto(uId, token, oldFolderId, newFolderId, photoIds,handler,new RequestCallback<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo bean) {
                if (bean != null) {
                    // On mCode 0 the caller gets callback() and should refresh both folders. Codes
                    // 205 and 216 still go through comeBackMain() as in every other method.
                    if (bean.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.callback(bean);
                        }

                    } else if (bean.mCode == 205 || bean.mCode == 216) {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.comeBackMain();
                        }

                    } else if (bean.mCode == 215) {//服务器错误
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }

                        ToastUtils.showToast(context, "操作失败,服务器异常");
                    } else {
                        if (callBack != null){
                            if (progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            callBack.noDataComeBack();
                        }
                    }
                } else {
                    // A null reply ends like everywhere else: noDataComeBack(), then the
                    // network-failure toast, shown even without a callBack.
                    if (callBack != null){
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        callBack.noDataComeBack();
                    }

                    ToastUtils.showToast(context, "网络请求失败,请检查网络");
                }
            }
        });
    }
}
