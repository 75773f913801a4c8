/*
 * Builds the forum's protobuf requests and posts them, and also uploads files as form data. Each
 * request method fills a generated request builder, usually with the logged-in user's id from
 * UserCookie, and hands its serialized bytes plus a Cmd to send. send wraps them in a signed frame
 * through GroupPBFrameUtils and posts them to one endpoint as an octet stream. Most methods first
 * check that user info is present and otherwise return without sending anything, so the listener
 * gets no callback from them. Page sizes are fixed at 10.
 */
package com.module.group.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.http.RequestParam;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.UserCookie;
import com.pb.bbs.BbsBody;
import com.pb.bbs.BbsFrame.BBSFrame.Cmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class GroupHttpClient extends BaseHttpClient {

    /**
     * Every protobuf request goes to this one URL, and the Cmd set in the frame is what tells the
     * requests apart.
     */
    public static final String PB_BASE_URL = "https://open.forum-service.example/saas/api/bbs/cmd";
    public static final String FILE_UPLOAD_URL = "https://api.files-service.example/upload/file";

    /**
     * Shared path for all protobuf requests: encodeGroupPBFrame adds device, command, body and
     * signature, and the frame is serialized and posted with the application context.
     */
    public static void send(ByteString req, Cmd cmd, BaseHttpResponseListener responseListener) {
        post(PB_BASE_URL, GroupPBFrameUtils.encodeGroupPBFrame(req, cmd).toByteArray(),
                "application/octet-stream", responseListener, MyApplication.getApp(), null);
    }

    /**
     * 请求我的关注列表
     */
    public static void requestForMyFocusList(Long focusLastId, BaseHttpResponseListener responseListener) {
        // Without a logged-in user no request is made, so no listener callback follows from this
        // call.
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDFetchFocusListRequest.Builder reBuilder = BbsBody.CMDFetchFocusListRequest.newBuilder();
            reBuilder.setUId(UserCookie.getInstance().getUserInfo().getUid());
            reBuilder.setPageSize(10);
            // The cursor field is set only for a non-null focusLastId, so null leaves it at the
            // protobuf default.
            if (focusLastId != null) {
                reBuilder.setFocusLastId(focusLastId);
            }
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_focus_list, responseListener);
        }
    }

    /**
     * Same shape as requestForMyFocusList, but with CMDFetchUserFocusListRequest and
     * cmd_fetch_user_focus; the cursor parameter keeps the name focusLastId.
     */
    public static void requestForMyFansList(Long focusLastId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDFetchUserFocusListRequest.Builder reBuilder = BbsBody.CMDFetchUserFocusListRequest.newBuilder();
            reBuilder.setUId(UserCookie.getInstance().getUserInfo().getUid());
            reBuilder.setPageSize(10);
            if (focusLastId != null) {
                reBuilder.setFocusLastId(focusLastId);
            }
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_user_focus, responseListener);
        }
    }

    /**
     * 请求编辑我的关注
     */
    public static void requestForEditMyFocus(long focusUId, BbsBody.OPERATION operation, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            // The logged-in user is the one following; the focusUId argument is sent as the
            // target user id.
            BbsBody.CMDEditUserFocusRequest request = BbsBody.CMDEditUserFocusRequest.newBuilder()
                    .setUId(UserCookie.getInstance().getUserInfo().getUid())
                    .setFocusUId(focusUId)
                    .setOperation(operation)
                    .build();
            send(request.toByteString(), Cmd.cmd_edit_user_focus, responseListener);
        }
    }

    public static void requestForForumList(BaseHttpResponseListener responseListener) {
        // Needs no login and takes no arguments, so every call sends an identical request.
        BbsBody.CMDFetchForumListRequest request = BbsBody.CMDFetchForumListRequest.newBuilder().setFormumType("ckb").build();
        send(request.toByteString(), Cmd.cmd_fetch_forum_list, responseListener);
    }

    /**
     * 根据论坛UUID，获取论坛主题列表
     */
    public static void requestForTopicList(String topicListType, String forumUuid, Long focusLastId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDForumTopicListRequest.Builder reBuilder = BbsBody.CMDForumTopicListRequest.newBuilder();
            // forumUuid and topicListType must be non-null, because generated protobuf string
            // setters throw NullPointerException on null.
            reBuilder.setForumUuid(forumUuid);
            reBuilder.setUId(UserCookie.getInstance().getUserInfo().getUid());
            reBuilder.setTopicListType(topicListType);
            reBuilder.setPageSize(10);
            if (focusLastId != null) {
                // The focusLastId argument is used as the topic cursor here, and is set only when
                // non-null.
                reBuilder.setTopicLastId(focusLastId);
            }
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_forum_topic_list, responseListener);
        }
    }

    /**
     * 根据主题UUID，获取主题详情
     */
    public static void requestForTopicDetail(String topicUuid, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDFetchTopicPostRequest.Builder reBuilder = BbsBody.CMDFetchTopicPostRequest.newBuilder();
            reBuilder.setTopicUuid(topicUuid);
            reBuilder.setUId(UserCookie.getInstance().getUserInfo().getUid());
            // No cursor is sent here; requestForTopicComment is the method that takes a postLastId
            // for posts.
            reBuilder.setPostSize(10);
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_topic_post, responseListener);
        }
    }

    /**
     * Unlike most methods here, this runs without a login check and sends no user id; topicUuid
     * and isVip must be non-null strings.
     */
    public static void requestForTopicComment(String topicUuid, Long postLastId, String isVip, BaseHttpResponseListener responseListener) {
        BbsBody.CMDFetchTopicPostListRequest.Builder reBuilder = BbsBody.CMDFetchTopicPostListRequest.newBuilder();
        reBuilder.setTopicUuid(topicUuid);
        reBuilder.setIsVipPost(isVip);
        reBuilder.setPostSize(10);
        if (postLastId != null) {
            reBuilder.setPostLastId(postLastId);
        }
        send(reBuilder.build().toByteString(), Cmd.cmd_fetch_topic_post_list, responseListener);
    }

    /**
     * 判断个人是否是VIP
     */
    public static void requestIsMaster(long uid, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            // The login check only gates the call: the uid sent is the argument, not the logged-in
            // user's id.
            BbsBody.CMDFetchUserRequest req = BbsBody.CMDFetchUserRequest.newBuilder().setUId(uid).build();
            send(req.toByteString(), Cmd.cmd_fetch_user_vip, responseListener);
        }
    }

    //查看是否是关注
    public static void requestIsFocus(long focusUId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            // Uses the same pairing as requestForEditMyFocus: uId is the logged-in user and
            // focusUId is the other user.
            BbsBody.CMDFetchISFocusRequest req = BbsBody.CMDFetchISFocusRequest.newBuilder()
                    .setUId(UserCookie.getInstance().getUserInfo().getUid()).setFocusUId(focusUId).build();
            send(req.toByteString(), Cmd.cmd_fetch_is_focus, responseListener);
        }
    }

    /**
     * 请求我的主题列表
     */
    public static void requestForMyTopicList(Long uid, Long topicLastId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDUserTopicListRequest.Builder reBuilder = BbsBody.CMDUserTopicListRequest.newBuilder();
            // uid is a Long, so passing null throws NullPointerException when it is unboxed for
            // setUId.
            reBuilder.setUId(uid);
            // favUid carries the logged-in user's id from getUserId, while uId names the user
            // whose topics are listed.
            reBuilder.setFavUid(UserCookie.getInstance().getUserId());
            reBuilder.setPageSize(10);
            if (topicLastId != null) {
                reBuilder.setTopicLastId(topicLastId);
            }
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_user_topic_list, responseListener);
        }
    }

    /**
     * 获取其他用户的主题
     */
    public static void requestForOtherTopicList(long uid, Long topicLastId, BaseHttpResponseListener responseListener) {
        // Builds the same request and command as requestForMyTopicList but leaves favUid unset, so
        // only the listed user's id is sent.
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDUserTopicListRequest.Builder reBuilder = BbsBody.CMDUserTopicListRequest.newBuilder();
            reBuilder.setUId(uid);
            reBuilder.setPageSize(10);
            if (topicLastId != null) {
                reBuilder.setTopicLastId(topicLastId);
            }
            send(reBuilder.build().toByteString(), Cmd.cmd_fetch_user_topic_list, responseListener);
        }
    }

    /**
     * 请求发送评论
     */
    public static void requestForPostComment(String topicUuid, String comment, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDAddTopicPostRequest.Builder reBuilder = BbsBody.CMDAddTopicPostRequest.newBuilder();
            reBuilder.setTopicUuid(topicUuid);
            reBuilder.setPostContent(comment);
            // The poster id comes from getUserId, and the comment text is sent as given, with no
            // trimming or empty check.
            reBuilder.setPostUId(UserCookie.getInstance().getUserId());
            send(reBuilder.build().toByteString(), Cmd.cmd_add_topic_post, responseListener);
        }
    }

    /**
     * 请求主题关注
     */
    public static void requestForChangeLike(String topicUuid, BbsBody.OPERATION operation, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDEditTopicFavoriteRequest.Builder reBuilder = BbsBody.CMDEditTopicFavoriteRequest.newBuilder();
            reBuilder.setTopicUuid(topicUuid);
            reBuilder.setUId(UserCookie.getInstance().getUserId());
            // operation is passed through unchanged and selects the kind of favorite edit made to
            // the topic.
            reBuilder.setOperation(operation);
            send(reBuilder.build().toByteString(), Cmd.cmd_edit_topic_favorite, responseListener);
        }
    }

    /**
     * 请求发布主题
     */
    public static void postTopic(String forumUuid, String title, String content, List<BbsBody.TopicImg> topicImgs, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BbsBody.CMDAddForumTopicRequest.Builder reqBuilder = BbsBody.CMDAddForumTopicRequest.newBuilder();
            reqBuilder.setForumUuid(forumUuid);
            reqBuilder.setTopicTitle(title);
            reqBuilder.setTopicContent(content);
            reqBuilder.setTopicUId(UserCookie.getInstance().getUserId());


            // A null topicImgs list sends the topic without images; otherwise each image is added
            // in list order.
            if (topicImgs!=null){
                for (BbsBody.TopicImg topicImg : topicImgs) {
                    reqBuilder.addTopicImgs(topicImg);
                }
            }

            send(reqBuilder.build().toByteString(), Cmd.cmd_add_forum_topic, responseListener);
        }
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String path, BaseHttpResponseListener responseListener) {
        // A null or empty path returns at once, and the listener is never called.
        if (!TextUtils.isEmpty(path)) {
            RequestParam params = new RequestParam();
            File file = new File(path);
            try {
                // If the file can't be opened, a long toast is shown and the listener gets the
                // error.
                params.put("file", file);
                // Unlike send, this posts RequestParam form data to the upload URL, with no
                // protobuf frame or signature.
                post(FILE_UPLOAD_URL, params, responseListener, MyApplication.getApp(), null);
            } catch (FileNotFoundException e) {
                Toast.makeText(MyApplication.getApp(), "文件不存在,请重新选择", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                // Because no request was made, the listener is driven by hand, first with
                // onErrorResponse and then with onFinish.
                responseListener.onErrorResponse(new VolleyError(e));
                responseListener.onFinish();
            }
        }
    }
}
