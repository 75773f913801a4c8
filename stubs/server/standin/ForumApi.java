// Stand-in backend, forum area: the BBS frame's commands and the file upload host.
package standin;

import com.google.gson.JsonObject;
import com.pb.bbs.BbsBody;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.pb.bbs.BbsFrame.BBSFrame.Cmd.*;
import static standin.StandInServer.on;

/**
 * 主题存于表 topics（id、forumUuid、topicUuid、topicUId、topicAuthor、title、content、day、files），
 * 回复存于表 posts（id、postUuid、topicUuid、uid、content、day、vip：发表时作者是大师），
 * 喜欢存于表 favorites（topicUuid、uid），关注存于表 follows（id、uid 关注 focusUid），上传的文件存于表 files（id、name、data 的 base64）。
 * 分页游标是上一页最后一行的 id。
 */
final class ForumApi {

	private static final String FILE_URL = "https://api.files-service.example/file?id=";

	static void register() {
		on(cmd_fetch_forum_list, ForumApi::forumList);
		on(cmd_fetch_forum_topic_list, ForumApi::topicList);
		on(cmd_fetch_user_topic_list, ForumApi::userTopicList);
		on(cmd_add_forum_topic, ForumApi::addTopic);
		on(cmd_fetch_topic_post, ForumApi::topicPost);
		on(cmd_fetch_topic_post_list, ForumApi::postList);
		on(cmd_add_topic_post, ForumApi::addPost);
		on(cmd_edit_topic_favorite, ForumApi::editFavorite);
		on(cmd_fetch_is_focus, ForumApi::isFocus);
		on(cmd_edit_user_focus, ForumApi::editFocus);
		on(cmd_fetch_focus_list, ForumApi::focusList);
		on(cmd_fetch_user_focus, ForumApi::fansList);
		on("api.files-service.example/upload/file", ForumApi::upload);
		on("api.files-service.example/file", ForumApi::file);
	}

	/**
	 * 某类论坛；每个论坛带最新主题的作者和回复数。
	 * 主题存于表 topics（forumUuid、topicUuid、topicAuthor），回复存于表 posts（topicUuid）。
	 */
	static Object forumList(StandInServer.Req q) throws Exception {
		String type = BbsBody.CMDFetchForumListRequest.parseFrom(q.body).getFormumType();
		BbsBody.CMDFetchForumListResponse.Builder resp = BbsBody.CMDFetchForumListResponse.newBuilder().setErrorCode("1");
		for (JsonObject forum : State.where(State.seed("forums"), "type", type)) {
			BbsBody.Forum.Builder f = BbsBody.Forum.newBuilder().setForumUuid(State.s(forum, "uuid"))
					.setForumName(State.s(forum, "name")).setFroumDesc(State.s(forum, "desc"))
					.setForumImg(State.img(State.s(forum, "img")));
			List<JsonObject> topics = State.where(State.table("topics"), "forumUuid", State.s(forum, "uuid"));
			if (!topics.isEmpty()) {
				JsonObject last = topics.get(topics.size() - 1);
				f.setNewTopicAuthor(State.s(last, "topicAuthor"))
						.setNewTopicReplies(State.where(State.table("posts"), "topicUuid", State.s(last, "topicUuid")).size());
			}
			resp.addForumList(f);
		}
		return resp.build();
	}

	/** 论坛的主题，新的在前：类型 "1" 全部（讨论ing），"2" 有大师回复的（大咖点评） */
	static Object topicList(StandInServer.Req q) throws Exception {
		BbsBody.CMDForumTopicListRequest req = BbsBody.CMDForumTopicListRequest.parseFrom(q.body);
		List<JsonObject> topics = new ArrayList<>();
		for (JsonObject t : State.where(State.table("topics"), "forumUuid", req.getForumUuid())) {
			if (!"2".equals(req.getTopicListType()) || !posts(t, true).isEmpty()) {
				topics.add(t);
			}
		}
		BbsBody.CMDForumTopicListResponse.Builder resp = BbsBody.CMDForumTopicListResponse.newBuilder().setErrorCode("1");
		for (JsonObject t : page(topics, true, req.hasTopicLastId() ? req.getTopicLastId() : null, req.getPageSize())) {
			resp.addTopicList(topic(t, req.getUId())).setTopicLast(State.l(t, "id"));
		}
		return resp.build();
	}

	/** 某用户发的主题，新的在前；favUid 是看的人（定喜欢没有） */
	static Object userTopicList(StandInServer.Req q) throws Exception {
		BbsBody.CMDUserTopicListRequest req = BbsBody.CMDUserTopicListRequest.parseFrom(q.body);
		BbsBody.CMDUserTopicListResponse.Builder resp = BbsBody.CMDUserTopicListResponse.newBuilder().setErrorCode("1");
		for (JsonObject t : page(State.where(State.table("topics"), "topicUId", req.getUId()), true,
				req.hasTopicLastId() ? req.getTopicLastId() : null, req.getPageSize())) {
			resp.addTopicList(topic(t, req.getFavUid())).setTopicLast(State.l(t, "id"));
		}
		return resp.build();
	}

	/** 发主题：图片是上传主机给的文件 id */
	static Object addTopic(StandInServer.Req q) throws Exception {
		BbsBody.CMDAddForumTopicRequest req = BbsBody.CMDAddForumTopicRequest.parseFrom(q.body);
		if (State.find(State.seed("forums"), "uuid", req.getForumUuid()) == null) {
			throw new StandInServer.Fail("版块不存在");
		}
		if (req.getTopicTitle().isEmpty() || req.getTopicContent().isEmpty()) {
			throw new StandInServer.Fail("标题和内容不能为空");
		}
		List<Long> files = new ArrayList<>();
		for (BbsBody.TopicImg img : req.getTopicImgsList()) {
			if (State.find(State.table("files"), "id", img.getTopicFileId()) == null) {
				throw new StandInServer.Fail("图片不存在");
			}
			files.add(img.getTopicFileId());
		}
		long id = State.id();
		State.add("topics", "id", id, "forumUuid", req.getForumUuid(), "topicUuid", "topic-" + id, "topicUId", req.getTopicUId(),
				"topicAuthor", name(user(req.getTopicUId())), "title", req.getTopicTitle(), "content", req.getTopicContent(),
				"day", now(), "files", files);
		return BbsBody.CMDAddForumTopicResponse.newBuilder().setErrorCode("1").build();
	}

	/** 主题详情：主题、第一页普通回复和大师回复、喜欢的人 */
	static Object topicPost(StandInServer.Req q) throws Exception {
		BbsBody.CMDFetchTopicPostRequest req = BbsBody.CMDFetchTopicPostRequest.parseFrom(q.body);
		JsonObject t = topicRow(req.getTopicUuid());
		BbsBody.CMDFetchTopicPostResponse.Builder resp = BbsBody.CMDFetchTopicPostResponse.newBuilder().setErrorCode("1")
				.setTopic(topic(t, req.getUId()));
		for (JsonObject p : page(posts(t, false), false, null, req.getPostSize())) {
			resp.addTopicPostList(post(p)).setPostLastId(State.l(p, "id"));
		}
		for (JsonObject p : page(posts(t, true), false, null, req.getPostSize())) {
			resp.addTopicVipPostList(post(p));
		}
		for (JsonObject fav : State.where(State.table("favorites"), "topicUuid", State.s(t, "topicUuid"))) {
			resp.addTopicFavList(BbsBody.TopicFav.newBuilder().setFavUId(State.l(fav, "uid")).setFavName(name(user(State.l(fav, "uid")))));
		}
		return resp.build();
	}

	/** 一页回复，旧的在前：isVipPost "2" 为大师回复，其余为普通回复（应用加载更多普通回复时传 "1"） */
	static Object postList(StandInServer.Req q) throws Exception {
		BbsBody.CMDFetchTopicPostListRequest req = BbsBody.CMDFetchTopicPostListRequest.parseFrom(q.body);
		List<JsonObject> posts = posts(topicRow(req.getTopicUuid()), "2".equals(req.getIsVipPost()));
		BbsBody.CMDFetchTopicPostListResponse.Builder resp = BbsBody.CMDFetchTopicPostListResponse.newBuilder().setErrorCode("1")
				.setTotalResult(posts.size());
		for (JsonObject p : page(posts, false, req.hasPostLastId() ? req.getPostLastId() : null, req.getPostSize())) {
			resp.addTopicPostList(post(p)).setPostLastId(State.l(p, "id"));
		}
		return resp.build();
	}

	static Object addPost(StandInServer.Req q) throws Exception {
		BbsBody.CMDAddTopicPostRequest req = BbsBody.CMDAddTopicPostRequest.parseFrom(q.body);
		JsonObject t = topicRow(req.getTopicUuid());
		long id = State.id();
		State.add("posts", "id", id, "postUuid", "post-" + id, "topicUuid", State.s(t, "topicUuid"), "uid", req.getPostUId(),
				"content", req.getPostContent(), "day", now(), "vip", "2".equals(State.s(user(req.getPostUId()), "userType")));
		return BbsBody.CMDAddTopicPostResponse.newBuilder().setErrorCode("1").build();
	}

	/** 喜欢（CONFIRM）或取消（CANCEL） */
	static Object editFavorite(StandInServer.Req q) throws Exception {
		BbsBody.CMDEditTopicFavoriteRequest req = BbsBody.CMDEditTopicFavoriteRequest.parseFrom(q.body);
		String uuid = State.s(topicRow(req.getTopicUuid()), "topicUuid");
		State.table("favorites").removeAll(State.where(State.where(State.table("favorites"), "topicUuid", uuid), "uid", req.getUId()));
		if (req.getOperation() == BbsBody.OPERATION.CONFIRM) {
			State.add("favorites", "topicUuid", uuid, "uid", req.getUId());
		}
		return BbsBody.CMDEditTopicFavoriteResponse.newBuilder().setErrorCode("1").build();
	}

	static Object isFocus(StandInServer.Req q) throws Exception {
		BbsBody.CMDFetchISFocusRequest req = BbsBody.CMDFetchISFocusRequest.parseFrom(q.body);
		return BbsBody.CMDFetchISFocusResponse.newBuilder().setErrorCode("1").setIsFocus(focus(req.getUId(), req.getFocusUId())).build();
	}

	/** 关注（CONFIRM）或取消关注（CANCEL）focusUId */
	static Object editFocus(StandInServer.Req q) throws Exception {
		BbsBody.CMDEditUserFocusRequest req = BbsBody.CMDEditUserFocusRequest.parseFrom(q.body);
		user(req.getFocusUId());
		List<JsonObject> rows = State.where(State.where(State.table("follows"), "uid", req.getUId()), "focusUid", req.getFocusUId());
		if (req.getOperation() == BbsBody.OPERATION.CANCEL) {
			State.table("follows").removeAll(rows);
		} else if (rows.isEmpty()) {
			State.add("follows", "id", State.id(), "uid", req.getUId(), "focusUid", req.getFocusUId());
		}
		return BbsBody.CMDEditUserFocusResponse.newBuilder().setErrorCode("1").build();
	}

	/** 我关注的人，新关注的在前 */
	static Object focusList(StandInServer.Req q) throws Exception {
		BbsBody.CMDFetchFocusListRequest req = BbsBody.CMDFetchFocusListRequest.parseFrom(q.body);
		BbsBody.CMDFetchFocusListResponse.Builder resp = BbsBody.CMDFetchFocusListResponse.newBuilder().setErrorCode("1");
		for (JsonObject f : page(State.where(State.table("follows"), "uid", req.getUId()), true,
				req.hasFocusLastId() ? req.getFocusLastId() : null, req.getPageSize())) {
			resp.addFocusList(focus(State.l(f, "focusUid"), BbsBody.OPERATION.CONFIRM)).setFocusLastId(State.l(f, "id"));
		}
		return resp.build();
	}

	/** 我的粉丝，新的在前；isFocus 是我是否也关注了他 */
	static Object fansList(StandInServer.Req q) throws Exception {
		BbsBody.CMDFetchUserFocusListRequest req = BbsBody.CMDFetchUserFocusListRequest.parseFrom(q.body);
		BbsBody.CMDFetchUserFocusListResponse.Builder resp = BbsBody.CMDFetchUserFocusListResponse.newBuilder().setErrorCode("1");
		for (JsonObject f : page(State.where(State.table("follows"), "focusUid", req.getUId()), true,
				req.hasFocusLastId() ? req.getFocusLastId() : null, req.getPageSize())) {
			long fan = State.l(f, "uid");
			resp.addFocusList(focus(fan, focus(req.getUId(), fan))).setFocusLastId(State.l(f, "id"));
		}
		return resp.build();
	}

	/** 上传主机：存下 multipart 的 file，回存下的文件的 id（空文件不存，列表为空） */
	static Object upload(StandInServer.Req q) {
		byte[] data = q.files.get("file");
		if (data == null) {
			throw new StandInServer.Fail("没有文件");
		}
		List<Map<String, String>> stored = new ArrayList<>();
		if (data.length > 0) {
			long id = State.id();
			State.add("files", "id", id, "data", Base64.getEncoder().encodeToString(data));
			stored.add(Map.of("id", String.valueOf(id)));
		}
		return Map.of("uploadedFiles", stored);
	}

	static Object file(StandInServer.Req q) {
		JsonObject file = State.find(State.table("files"), "id", q.params.get("id"));
		if (file == null) {
			throw new StandInServer.Fail("没有这个文件");
		}
		return new StandInServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(State.s(file, "data")));
	}

	static BbsBody.Topic topic(JsonObject t, long viewer) {
		String uuid = State.s(t, "topicUuid");
		String content = State.s(t, "content");
		List<JsonObject> favs = State.where(State.table("favorites"), "topicUuid", uuid);
		BbsBody.Topic.Builder b = BbsBody.Topic.newBuilder().setTopicUuid(uuid).setTopicUId(State.l(t, "topicUId"))
				.setTopicTitle(State.s(t, "title")).setTopicContent(content)
				.setTopicAbstract(content.length() > 60 ? content.substring(0, 60) + "…" : content)
				.setTopicAuthor(State.s(t, "topicAuthor")).setAuthorLogo(State.s(user(State.l(t, "topicUId")), "af"))
				.setTopicDay(State.s(t, "day")).setForumName(State.s(State.find(State.seed("forums"), "uuid", State.s(t, "forumUuid")), "name"))
				.setTopicFavorites(favs.size()).setTopicReplies(posts(t, false).size()).setTopicVipReplies(posts(t, true).size())
				.setIsLike(State.where(favs, "uid", viewer).isEmpty() ? BbsBody.OPERATION.CANCEL : BbsBody.OPERATION.CONFIRM);
		for (String file : State.strings(t, "files")) {
			b.addTopicImgList(BbsBody.TopicImg.newBuilder().setTopicFileId(Long.parseLong(file)).setTopicImgUrl(FILE_URL + file));
		}
		return b.build();
	}

	static BbsBody.TopicPost post(JsonObject p) {
		return BbsBody.TopicPost.newBuilder().setPostUuid(State.s(p, "postUuid")).setPostUId(State.l(p, "uid"))
				.setPostULogo(State.s(user(State.l(p, "uid")), "af")).setPostUName(name(user(State.l(p, "uid"))))
				.setPostContent(State.s(p, "content")).setPostDay(State.s(p, "day")).build();
	}

	static BbsBody.Focus focus(long uid, BbsBody.OPERATION isFocus) {
		JsonObject u = user(uid);
		return BbsBody.Focus.newBuilder().setFocusUId(uid).setFocusName(name(u)).setFocusLogo(State.s(u, "af")).setIsFocus(isFocus).build();
	}

	static BbsBody.OPERATION focus(long uid, long focusUid) {
		return State.where(State.where(State.table("follows"), "uid", uid), "focusUid", focusUid).isEmpty()
				? BbsBody.OPERATION.CANCEL : BbsBody.OPERATION.CONFIRM;
	}

	/** 主题的普通回复或大师回复 */
	static List<JsonObject> posts(JsonObject topic, boolean vip) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : State.where(State.table("posts"), "topicUuid", State.s(topic, "topicUuid"))) {
			if (State.b(p, "vip") == vip) {
				out.add(p);
			}
		}
		return out;
	}

	static JsonObject topicRow(String uuid) {
		JsonObject t = State.find(State.table("topics"), "topicUuid", uuid);
		if (t == null) {
			throw new StandInServer.Fail("主题不存在");
		}
		return t;
	}

	static JsonObject user(long uid) {
		JsonObject u = State.find(State.table("users"), "uid", uid);
		if (u == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return u;
	}

	/** 显示的名字：真名，否则昵称，否则手机号 */
	static String name(JsonObject u) {
		return !State.s(u, "rn").isEmpty() ? State.s(u, "rn") : !State.s(u, "nn").isEmpty() ? State.s(u, "nn") : State.s(u, "ac");
	}

	/** 按 id 排序（newest 时新的在前）后，游标 last 之后的至多 size 行 */
	static List<JsonObject> page(List<JsonObject> rows, boolean newest, Long last, int size) {
		Comparator<JsonObject> byId = Comparator.comparingLong(r -> State.l(r, "id"));
		Predicate<JsonObject> after = r -> last == null || (newest ? State.l(r, "id") < last : State.l(r, "id") > last);
		return rows.stream().filter(after).sorted(newest ? byId.reversed() : byId).limit(size).toList();
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
