// Stand-in backend, forum area: the BBS frame's commands and the file upload host.
package standin;

import com.google.gson.JsonObject;
import com.pb.bbs.BbsBody;

import java.util.List;

import static com.pb.bbs.BbsFrame.BBSFrame.Cmd.*;
import static standin.StandInServer.on;

final class ForumApi {

	static void register() {
		on(cmd_fetch_forum_list, ForumApi::forumList);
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
}
