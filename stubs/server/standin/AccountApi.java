// Stand-in backend, account area: sign-in (SSO), passport, user info, profile and avatar, the forum's user-info call cmd_fetch_user_vip, and the mall's area list (Store frame).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pb.bbs.BbsBody;
import com.pb.bbs.BbsFrame;
import com.pb.me.MeBody;
import com.pb.oshop.OStoreFrame;
import com.pb.oshop.StoreBody;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.on;

/**
 * 用户存于表 users（uid、ac 手机号、password、nn、rn，及资料编辑写入的 mb、gd、bd、in、l、af、ud），
 * 短信验证码存于表 sms（mobile、code，每次请求一个新码，用过即删），头像图片存于表 avatars（id、uid、face 的 base64），
 * 关注存于表 follows（uid 关注 focusUid，论坛区写入）。
 */
final class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		on("sso.service.example/cas/v1/login/verify", AccountApi::login);
		on("sso.service.example/cas/v1/login/quickly", AccountApi::quickLogin);
		on("sso.service.example/cas/v2/mobileCode/directly", AccountApi::smsCode);
		on("passport.portal.example/passport/json/registe", AccountApi::register);
		on("open.portal.example/passport/json/show", q -> Map.of("result", user(q.params.get("username")) == null ? "0" : "1"));
		on("open.portal.example/passport/json/restWithMD5Verify", AccountApi::resetPassword);
		on("open.portal.example/mobile/v3/passport/infos", AccountApi::infos);
		on("open.service.example/passport/json/detail/edit", AccountApi::edit);
		on("open.service.example/passport/json/avator/upload", AccountApi::avatar);
		on("open.service.example/passport/json/avator/show", AccountApi::showAvatar);
		on(BbsFrame.BBSFrame.Cmd.cmd_fetch_user_vip, AccountApi::userVip);
		on(com.pb.base.BasePBPackageStub.Command.cmd_fetch_my_base_station_approve_count, AccountApi::approveCount);
		on(OStoreFrame.StoreFrame.Cmd.cmd_fetch_area_data, AccountApi::areaList);
		// 测试控制：sms?mobile= 回该手机号最近的验证码行；master?uid= 把用户设为大师（userType "2"）
		StandInServer.control("sms", q -> State.find(State.table("sms"), "mobile", q.params.get("mobile")));
		StandInServer.control("master", q -> {
			JsonObject user = State.find(State.table("users"), "uid", q.params.get("uid"));
			user.addProperty("userType", "2");
			return user;
		});
	}

	static JsonObject user(String phone) {
		return State.find(State.table("users"), "ac", phone);
	}

	/** 密码登录：帐号不存在回 code 1020，密码错回 HTTP 400 */
	static Object login(StandInServer.Req q) {
		JsonObject user = user(q.params.get("username"));
		if (user == null) {
			return Map.of("code", 1020, "detail", "帐号不存在");
		}
		if (!State.s(user, "password").equals(q.params.get("password"))) {
			throw new StandInServer.Fail("帐号或密码错误");
		}
		return Map.of("code", 1, "uid", State.l(user, "uid"));
	}

	/** 验证码登录：码不对回 1001，码对但没注册回 1020，否则 1 和 uid；码用过即删 */
	static Object quickLogin(StandInServer.Req q) {
		String phone = q.params.get("username");
		JsonObject sms = State.find(State.table("sms"), "mobile", phone);
		if (sms == null || !State.s(sms, "code").equals(q.params.get("sms"))) {
			return Map.of("code", 1001, "detail", "验证码错误");
		}
		State.table("sms").remove(sms);
		JsonObject user = user(phone);
		if (user == null) {
			return Map.of("code", 1020, "detail", "帐号不存在");
		}
		return Map.of("code", 1, "uid", State.l(user, "uid"));
	}

	/** 给手机号发一个新的 6 位验证码（替换旧的） */
	static Object smsCode(StandInServer.Req q) {
		String phone = q.params.get("mobile");
		if (phone == null || phone.isEmpty()) {
			throw new StandInServer.Fail("手机号不能为空");
		}
		State.table("sms").removeAll(State.where(State.table("sms"), "mobile", phone));
		// No text message is sent, unlike a real SMS service; the code is only stored here, and a
		// test reads it back through the sms control.
		State.add("sms", "mobile", phone, "code", String.format("%06d", RANDOM.nextInt(1000000)));
		return Map.of("code", 1, "detail", "验证码已发送");
	}

	static Object register(StandInServer.Req q) {
		String phone = q.params.get("username");
		if (user(phone) != null) {
			return Map.of("result", "0", "message", "该手机号已注册");
		}
		State.add("users", "uid", State.id(), "ac", phone, "password", q.params.get("password"), "nn", "", "rn", "");
		return Map.of("result", "1", "message", "注册成功");
	}

	/** 重置密码：_sign 须为 MD5(username + newPassword + "SIGN_SALT") 的小写十六进制 */
	static Object resetPassword(StandInServer.Req q) throws Exception {
		String phone = q.params.get("username");
		String password = q.params.get("newPassword");
		String sign = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((phone + password + "SIGN_SALT").getBytes(UTF_8)));
		if (!sign.equals(q.params.get("_sign"))) {
			return Map.of("result", "0", "message", "签名错误");
		}
		JsonObject user = user(phone);
		if (user == null) {
			return Map.of("result", "0", "message", "帐号不存在");
		}
		user.addProperty("password", password);
		return Map.of("result", "1", "message", "重置密码成功");
	}

	/** 用户信息：json={"uids":[..]}，不回密码 */
	static Object infos(StandInServer.Req q) {
		List<JsonObject> infos = new ArrayList<>();
		for (JsonElement uid : JsonParser.parseString(q.params.get("json")).getAsJsonObject().getAsJsonArray("uids")) {
			JsonObject user = State.find(State.table("users"), "uid", uid.getAsLong());
			if (user != null) {
				JsonObject info = user.deepCopy();
				info.remove("password");
				infos.add(info);
			}
		}
		return Map.of("code", 1, "infos", infos);
	}

	static JsonObject byId(StandInServer.Req q) {
		JsonObject user = State.find(State.table("users"), "uid", q.params.get("userId"));
		if (user == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return user;
	}

	/** 资料编辑：给了哪项改哪项；省市区三个 id 换成 "省 市 区" 的地名 */
	static Object edit(StandInServer.Req q) {
		JsonObject user = byId(q);
		String[][] fields = { { "fullname", "rn" }, { "mobile", "mb" }, { "birth", "bd" }, { "intro", "in" } };
		for (String[] f : fields) {
			if (q.params.containsKey(f[0])) {
				user.addProperty(f[1], q.params.get(f[0]));
			}
		}
		if (q.params.containsKey("sex")) {
			user.addProperty("gd", Integer.parseInt(q.params.get("sex")));
		}
		if (q.params.containsKey("district")) {
			user.addProperty("l", String.join(" ", State.s(HomeApi.area(Long.parseLong(q.params.get("province"))), "name"),
					State.s(HomeApi.area(Long.parseLong(q.params.get("city"))), "name"),
					State.s(HomeApi.area(Long.parseLong(q.params.get("district"))), "name")));
		}
		user.addProperty("ud", System.currentTimeMillis());
		return Map.of("code", "1", "message", "修改成功");
	}

	/** 头像上传：faceBig 为图片的 base64；存下图片，af 指向它 */
	static Object avatar(StandInServer.Req q) {
		JsonObject user = byId(q);
		String face = q.params.getOrDefault("faceBig", "").replaceAll("\\s", "");
		if (face.isEmpty()) {
			throw new StandInServer.Fail("没有图片");
		}
		Base64.getDecoder().decode(face);
		long id = State.id();
		State.add("avatars", "id", id, "uid", State.l(user, "uid"), "face", face);
		user.addProperty("af", "http://open.service.example/passport/json/avator/show?id=" + id);
		return Map.of("code", "1", "message", "上传成功");
	}

	static Object showAvatar(StandInServer.Req q) {
		JsonObject avatar = State.find(State.table("avatars"), "id", q.params.get("id"));
		if (avatar == null) {
			throw new StandInServer.Fail("没有这个头像");
		}
		return new StandInServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(State.s(avatar, "face")));
	}

	/** 论坛的用户信息：userType "2" 为大师，否则 "1"；关注数和粉丝数来自表 follows */
	static Object userVip(StandInServer.Req q) throws Exception {
		long uid = BbsBody.CMDFetchUserRequest.parseFrom(q.body).getUId();
		JsonObject user = State.find(State.table("users"), "uid", uid);
		if (user == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return BbsBody.CMDFetchUserResponse.newBuilder().setErrorCode("1")
				.setUserType(user.has("userType") ? State.s(user, "userType") : "1")
				.setFocusNum(State.where(State.table("follows"), "uid", uid).size())
				.setFansNum(State.where(State.table("follows"), "focusUid", uid).size()).build();
	}

	/** 我待审核（applyStatus "0"）的工位申请数，申请存于表 stations（预约区写入） */
	static Object approveCount(StandInServer.Req q) throws Exception {
		String uid = MeBody.CMDMyBaseStationApproveCountRequest.parseFrom(q.body).getUid();
		return MeBody.CMDMyBaseStationApproveCountResponse.newBuilder().setErrorCode("1")
				.setWaitApproveCnt(State.where(State.where(State.table("stations"), "uid", uid), "applyStatus", "0").size()).build();
	}

	/** 地区列表：provinceId 是上级地区的 id（应用把市 id 也放在这里），没给时列出各省 */
	static Object areaList(StandInServer.Req q) throws Exception {
		StoreBody.CMDFetchAreaDataRequest req = StoreBody.CMDFetchAreaDataRequest.parseFrom(q.body);
		StoreBody.CMDFetchAreaDataResponse.Builder resp = StoreBody.CMDFetchAreaDataResponse.newBuilder().setErrorCode("1");
		for (JsonObject area : State.where(State.seed("areas"), "parent", req.hasProvinceId() ? req.getProvinceId() : HomeApi.root())) {
			resp.addAreaList(StoreBody.Area.newBuilder().setAreaId(State.l(area, "id")).setAreaName(State.s(area, "name")));
		}
		return resp.build();
	}
}
