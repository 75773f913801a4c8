// Stand-in backend, door area: door access management (guard) and door opening (OpenDoor frame).
package standin;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.pb.opendoor.IGuardManage.IGuardFrame;
import com.pb.opendoor.OpenDoorBody;
import com.pb.opendoor.OpenDoorFrame;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.on;

/**
 * 公司、门来自种子；成员存于表 doorMembers（先复制种子的 members；uuId、group、memberName、memberMobile、
 * role：admin 管理员、member 成员、expired 已过期），申请存于表 doorApplications，访客授权存于表 visitorAuths
 * （memberMobile、deviceId），每次发钥匙存于表 doorKeys。持有门所在单元的成员身份即有权开门。
 */
final class DoorApi {

	private static final String GUARD = "guard.example/api/cmd/";
	private static final IGuardFrame.CommonResp OK = IGuardFrame.CommonResp.newBuilder().setResult(1).build();

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
		on(GUARD + "fetchGroupList", DoorApi::groups);
		on(GUARD + "applyMember", DoorApi::apply);
		on(GUARD + "fetchMemberList", DoorApi::memberList);
		on(GUARD + "saveMember", DoorApi::saveMember);
		on(GUARD + "delMember", DoorApi::delMember);
		on(GUARD + "initAuthAll", DoorApi::doors);
		on(GUARD + "saveAuth", DoorApi::saveAuth);
		on(OpenDoorFrame.Command.IOTApiDeviceOpenRegiste, DoorApi::openKey);
		// 测试控制：doorAccess?phone=&group=&role=admin|member|expired 让手机号成为该公司的成员
		StandInServer.control("doorAccess", q -> {
			JsonObject user = State.find(State.table("users"), "ac", q.params.get("phone"));
			members();
			return State.add("doorMembers", "uuId", "member-" + State.id(), "group", q.params.get("group"),
					"memberName", user == null ? "" : State.s(user, "nn"), "memberMobile", q.params.get("phone"), "role", q.params.get("role"));
		});
	}

	/** 单元里的公司，按名称搜索 */
	static Object groups(StandInServer.Req q) throws Exception {
		IGuardFrame.FetchGroupListReq req = IGuardFrame.FetchGroupListReq.parseFrom(q.body);
		IGuardFrame.FetchGroupListResp.Builder resp = IGuardFrame.FetchGroupListResp.newBuilder().setCommonResp(OK);
		for (JsonObject c : State.where(State.seed("companies"), "unit", req.getUnitId())) {
			if (State.s(c, "name").contains(req.getQueryKey())) {
				resp.addGroupList(IGuardFrame.IguardGroupTo.newBuilder().setUuId(State.s(c, "uuid")).setGroupName(State.s(c, "name")));
			}
		}
		return resp.build();
	}

	/** 申请加入公司（待管理员审核），回管理员的姓名和电话 */
	static Object apply(StandInServer.Req q) throws Exception {
		IGuardFrame.ApplyMemberReq req = IGuardFrame.ApplyMemberReq.parseFrom(q.body);
		JsonObject company = State.find(State.seed("companies"), "uuid", req.getGroupUUId());
		if (company == null) {
			throw new StandInServer.Fail("没有这个公司");
		}
		State.add("doorApplications", "uid", req.getCommonReq().getUserId(), "mobile", phone(req.getCommonReq()),
				"group", req.getGroupUUId(), "unit", State.l(company, "unit"), "name", req.getName(), "dept", req.getDept());
		return IGuardFrame.ApplyMemberResp.newBuilder().setCommonResp(OK)
				.setAdminName(State.s(company, "admin")).setAdminMobile(State.s(company, "adminMobile")).build();
	}

	/** 管理员所在公司的成员，按姓名或手机号搜索 */
	static Object memberList(StandInServer.Req q) throws Exception {
		IGuardFrame.FetchMemberListReq req = IGuardFrame.FetchMemberListReq.parseFrom(q.body);
		String group = adminGroup(req.getCommonReq());
		IGuardFrame.FetchMemberListResp.Builder resp = IGuardFrame.FetchMemberListResp.newBuilder().setCommonResp(OK);
		for (JsonObject m : State.where(members(), "group", group)) {
			if (State.s(m, "memberName").contains(req.getQueryKey()) || State.s(m, "memberMobile").contains(req.getQueryKey())) {
				resp.addMemberList(IGuardFrame.IguardMemberTo.newBuilder().setUuId(State.s(m, "uuId"))
						.setMemberName(State.s(m, "memberName")).setMemberMobile(State.s(m, "memberMobile")).setMemberUnitType(2));
			}
		}
		return resp.build();
	}

	static Object saveMember(StandInServer.Req q) throws Exception {
		IGuardFrame.SaveMemberReq req = IGuardFrame.SaveMemberReq.parseFrom(q.body);
		String group = adminGroup(req.getCommonReq());
		if (!State.where(State.where(members(), "group", group), "memberMobile", req.getMember().getMemberMobile()).isEmpty()) {
			throw new StandInServer.Fail("该手机号已是成员");
		}
		State.add("doorMembers", "uuId", "member-" + State.id(), "group", group, "memberName", req.getMember().getMemberName(),
				"memberMobile", req.getMember().getMemberMobile(), "role", "member");
		return IGuardFrame.SaveMemberResp.newBuilder().setCommonResp(OK).build();
	}

	static Object delMember(StandInServer.Req q) throws Exception {
		IGuardFrame.DelMemberReq req = IGuardFrame.DelMemberReq.parseFrom(q.body);
		JsonObject m = State.find(State.where(members(), "group", adminGroup(req.getCommonReq())), "uuId", req.getUuId());
		if (m == null) {
			throw new StandInServer.Fail("没有这个成员");
		}
		members().remove(m);
		return IGuardFrame.DelMemberResp.newBuilder().setCommonResp(OK).build();
	}

	/** 可给访客授权的门：用户有权开的各单元的门 */
	static Object doors(StandInServer.Req q) throws Exception {
		IGuardFrame.InitAuthAllResp.Builder resp = IGuardFrame.InitAuthAllResp.newBuilder().setCommonResp(OK);
		for (long unit : units(phone(IGuardFrame.InitAuthALLReq.parseFrom(q.body).getCommonReq()))) {
			IGuardFrame.IUnitTo.Builder u = IGuardFrame.IUnitTo.newBuilder();
			for (JsonObject d : State.where(State.seed("doors"), "unit", unit)) {
				u.addDeviceList(IGuardFrame.IguardDeviceTo.newBuilder().setDeviceId(State.s(d, "deviceId")));
			}
			resp.addUnitList(u);
		}
		return resp.build();
	}

	/** 给访客的手机号授权几扇门（device 为 "id1,id2"），只能是自己有权开的门 */
	static Object saveAuth(StandInServer.Req q) throws Exception {
		IGuardFrame.SaveAuthReq req = IGuardFrame.SaveAuthReq.parseFrom(q.body);
		List<Long> units = units(phone(req.getCommonReq()));
		List<String> ids = Arrays.asList(req.getDevice().split(","));
		for (String id : ids) {
			JsonObject door = State.find(State.seed("doors"), "deviceId", id);
			if (door == null || !units.contains(State.l(door, "unit"))) {
				throw new StandInServer.Fail("无权授权此门: " + id);
			}
		}
		for (String id : ids) {
			State.add("visitorAuths", "memberMobile", req.getMember().getMemberMobile(), "deviceId", id,
					"by", req.getCommonReq().getUserId());
		}
		return IGuardFrame.SaveAuthResp.newBuilder().setCommonResp(OK).build();
	}

	/**
	 * 开门钥匙：门的单元里的成员 "1"，成员已过期 "-3"，访客授权 "0"，申请待审 "-2"，都没有 "-1"，门停用 "-4"。
	 * "1" 和 "0" 带钥匙：MD5(门号 + 门广播的 5 字节的十六进制) 的前 5 字节。
	 */
	static Object openKey(StandInServer.Req q) throws Exception {
		OpenDoorBody.IOTApiDeviceOpenReq req = OpenDoorBody.IOTApiDeviceOpenReq.parseFrom(q.body);
		JsonObject door = State.find(State.seed("doors"), "mac", req.getDeviceMac());
		if (door == null) {
			throw new StandInServer.Fail("没有这个门禁");
		}
		long unit = State.l(door, "unit");
		String phone = phone(req.getUid());
		String status = "-1";
		for (JsonObject m : State.where(members(), "memberMobile", phone)) {
			if (unit(m) == unit && !"1".equals(status)) {
				status = "expired".equals(State.s(m, "role")) ? "-3" : "1";
			}
		}
		if ("-1".equals(status) && !State.where(State.where(State.table("visitorAuths"), "memberMobile", phone),
				"deviceId", State.s(door, "deviceId")).isEmpty()) {
			status = "0";
		} else if ("-1".equals(status) && !State.where(State.where(State.table("doorApplications"), "mobile", phone),
				"unit", unit).isEmpty()) {
			status = "-2";
		}
		if (State.b(door, "closed")) {
			status = "-4";
		}
		OpenDoorBody.IOTApiDeviceOpenResp.Builder resp = OpenDoorBody.IOTApiDeviceOpenResp.newBuilder()
				.setErrorCode("1").setStatus(status).setUnitId(unit);
		if (status.equals("1") || status.equals("0")) {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(
					(State.s(door, "deviceId") + HexFormat.of().formatHex(req.getGuardKey().toByteArray())).getBytes(UTF_8)), 5);
			resp.setGuardKey(ByteString.copyFrom(key));
			State.add("doorKeys", "uid", req.getUid(), "deviceId", State.s(door, "deviceId"), "status", status,
					"key", HexFormat.of().formatHex(key));
		}
		return resp.build();
	}

	/** 成员表：第一次用时复制种子里的成员 */
	static List<JsonObject> members() {
		if (!State.TABLES.containsKey("doorMembers")) {
			for (JsonObject m : State.seed("members")) {
				State.table("doorMembers").add(m.deepCopy());
			}
		}
		return State.table("doorMembers");
	}

	static long unit(JsonObject member) {
		return State.l(State.find(State.seed("companies"), "uuid", State.s(member, "group")), "unit");
	}

	/** 手机号能开门（成员未过期）的单元 */
	static List<Long> units(String phone) {
		List<Long> units = new ArrayList<>();
		for (JsonObject m : State.where(members(), "memberMobile", phone)) {
			if (!"expired".equals(State.s(m, "role")) && !units.contains(unit(m))) {
				units.add(unit(m));
			}
		}
		return units;
	}

	/** 请求者是管理员的公司；不是管理员时失败 */
	static String adminGroup(IGuardFrame.CommonReq req) {
		JsonObject admin = State.find(State.where(members(), "memberMobile", phone(req)), "role", "admin");
		if (admin == null) {
			throw new StandInServer.Fail("您不是管理员");
		}
		return State.s(admin, "group");
	}

	static String phone(IGuardFrame.CommonReq req) {
		return phone(req.getUserId());
	}

	static String phone(long uid) {
		JsonObject user = State.find(State.table("users"), "uid", uid);
		if (user == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return State.s(user, "ac");
	}
}
