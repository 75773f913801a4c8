// Stand-in backend, booking area: work stations, rooms, my bookings, the membership page, apply, pay and renew, code lists.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pb.base.BaseCMDStub;
import com.pb.me.MeBody;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.pb.base.BasePBPackageStub.Command.*;
import static standin.StandInServer.on;

/**
 * 会员说明页是种子的 memberPage。工位申请存于表 stations（applyId、uid、baseId、beginDate、endDate、stationStyle、applyNum、applyStatus "0" 审核中 /
 * "1" 通过 / "-1" 不通过、day 提交日、dealFullName、dealOpinion）；会议室预订存于 roomOrders（applyId、uid、roomId、
 * useDate、begin、end、slots 半小时数、remark、price、day，收费的下单后有 payNo）；可预订会议室的基地存于 reservers（uid、
 * baseId）；入会申请存于 memberApplies，入会和续费的支付存于 memberPays（uid、payNo、counted），会员存于 members
 * （uid、memberId、expire）。支付单已付后入会或续费才生效，每笔延长一年（{@link #member}）。
 */
final class BookingApi {

	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("H:mm");
	private static final LocalTime OPEN = LocalTime.of(8, 0);
	private static final LocalTime CLOSE = LocalTime.of(22, 0);

	static void register() {
		on(cmd_fetch_base_is_reserve, BookingApi::isReserve);
		on(cmd_fetch_base_room_list, BookingApi::roomList);
		on(cmd_fetch_base_room_info, BookingApi::roomInfo);
		on(cmd_fetch_base_room_apply, BookingApi::roomApply);
		on(cmd_fetch_base_room_apply_pay, BookingApi::roomPay);
		on(cmd_fetch_base_station_apply, BookingApi::stationApply);
		on(cmd_fetch_my_station_apply_order_list, BookingApi::stationList);
		on(cmd_fetch_my_station_apply_order_detail, BookingApi::stationDetail);
		on(cmd_fetch_my_room_apply_order_list, BookingApi::roomOrderList);
		on(cmd_fetch_my_room_apply_order_detail, BookingApi::roomOrderDetail);
		on(cmd_fetch_my_base_activity_list, BookingApi::myActivities);
		on(cmd_fetch_code_list, BookingApi::codeList);
		on(cmd_fetch_judge_yc_member, BookingApi::judgeMember);
		on(cmd_fetch_yc_member_apply, BookingApi::memberApply);
		on(cmd_fetch_yc_member_pay, BookingApi::memberPay);
		on(cmd_fetch_yc_member_renew_apply, BookingApi::memberRenew);
		// 优创会员说明页（地址的 #/unihub 部分不发给服务器）
		on("m.app.example/", q -> new StandInServer.Reply(200, "text/html; charset=UTF-8",
				State.seed.get("memberPage").getAsString().getBytes(StandardCharsets.UTF_8)));
		// 测试控制：member?uid=&days= 使用户成为会员，到期时间为今天起 days 天后（负数为已过期）；
		// reserve?uid=&base= 让用户可预订该基地的会议室；review?applyId=&status=&reviewer=&opinion= 审核工位申请
		StandInServer.control("member", q -> {
			JsonObject m = member(Long.parseLong(q.params.get("uid")));
			if (m == null) {
				m = State.add("members", "uid", Long.parseLong(q.params.get("uid")), "memberId", State.id());
			}
			m.addProperty("expire", LocalDateTime.now().plusDays(Long.parseLong(q.params.get("days"))).format(SECOND));
			return m;
		});
		StandInServer.control("reserve", q -> State.add("reservers", "uid", Long.parseLong(q.params.get("uid")),
				"baseId", Long.parseLong(q.params.get("base"))));
		// rooms?base=&count= 给基地添 count 个会议室（第1室起，只在列表里）
		StandInServer.control("rooms", q -> {
			for (int i = 1; i <= Integer.parseInt(q.params.get("count")); i++) {
				State.add("rooms", "id", State.id(), "base", Long.parseLong(q.params.get("base")), "name", "第" + i + "室");
			}
			return State.table("rooms");
		});
		StandInServer.control("review", q -> {
			JsonObject row = station(q.params.get("applyId"));
			row.addProperty("applyStatus", q.params.get("status"));
			row.addProperty("dealFullName", q.params.get("reviewer"));
			row.addProperty("dealOpinion", q.params.get("opinion"));
			return row;
		});
	}

	/** 用户（按手机号）可预订会议室的基地 */
	static Object isReserve(StandInServer.Req q) throws Exception {
		JsonObject user = user(BaseCMDStub.CMDBaseIsReserveRequest.parseFrom(q.body).getUserName());
		JsonObject r = State.find(State.table("reservers"), "uid", State.l(user, "uid"));
		BaseCMDStub.CMDBaseIsReserveResponse.Builder resp = BaseCMDStub.CMDBaseIsReserveResponse.newBuilder()
				.setErrorCode("1").setIsReserve(r != null);
		if (r != null) {
			resp.setBaseId(State.s(r, "baseId")).setBaseName(State.s(base(State.l(r, "baseId")), "name"));
		}
		return resp.build();
	}

	/** 基地的会议室，每页 10 个 */
	static Object roomList(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseRoomListRequest req = BaseCMDStub.CMDBaseRoomListRequest.parseFrom(q.body);
		List<JsonObject> rooms = State.seed("rooms");
		rooms.addAll(State.table("rooms"));
		List<JsonObject> page = State.page(State.where(rooms, "base", req.getBaseId()), req.getLastIndex(), 10);
		BaseCMDStub.CMDBaseRoomListResponse.Builder resp = BaseCMDStub.CMDBaseRoomListResponse.newBuilder()
				.setLastIndex(State.next(req.getLastIndex(), page));
		for (JsonObject room : page) {
			resp.addBaseRoomList(BaseCMDStub.BaseRoomTo.newBuilder().setRoomId(State.s(room, "id")).setRoomName(State.s(room, "name"))
					.setRoomConfigName(State.s(room, "config")).setImageUrl(State.img(State.s(room, "img")))
					.setRoomPeopleNum((int) State.l(room, "people")).setRoomPrice(State.d(room, "price")));
		}
		return resp.build();
	}

	/** 会议室信息：每半小时的价格、免费时长，今天起有预订的日子里已占用的时段和该用户剩余的免费时长 */
	static Object roomInfo(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseRoomInfoRequest req = BaseCMDStub.CMDBaseRoomInfoRequest.parseFrom(q.body);
		JsonObject room = room(req.getRoomId());
		long uid = State.l(user(req.getUserName()), "uid");
		BaseCMDStub.CMDBaseRoomInfoResponse.Builder resp = BaseCMDStub.CMDBaseRoomInfoResponse.newBuilder()
				.setRoomId(State.s(room, "id")).setRoomName(State.s(room, "name"))
				.setRoomPrice(State.d(room, "price")).setRoomFreeHour((int) State.l(room, "freeHours"));
		List<String> dates = new ArrayList<>();
		for (JsonObject o : State.where(State.table("roomOrders"), "roomId", State.l(room, "id"))) {
			String date = State.s(o, "useDate");
			if (!dates.contains(date) && !LocalDate.parse(date).isBefore(LocalDate.now())) {
				dates.add(date);
			}
		}
		Collections.sort(dates);
		for (String date : dates) {
			BaseCMDStub.BaseRoomSetUseDate.Builder d = BaseCMDStub.BaseRoomSetUseDate.newBuilder().setUseDate(date)
					.setRemainFreeHour(freeHours(room, uid, date));
			for (JsonObject o : orders(room, date)) {
				d.addSetUseTimeList(BaseCMDStub.BaseRoomSetUseTime.newBuilder().setBeginTime(State.s(o, "begin")).setEndTime(State.s(o, "end")));
			}
			resp.addSetUseDateList(d);
		}
		return resp.build();
	}

	/** 预订会议室：今天起一周内、8:00 到 22:00 间的整半小时，不能与已有预订重叠；超出免费时长的半小时按价收费 */
	static Object roomApply(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseRoomApplyRequest req = BaseCMDStub.CMDBaseRoomApplyRequest.parseFrom(q.body);
		JsonObject room = room(req.getRoomId());
		long uid = State.l(user(req.getUserName()), "uid");
		if (State.where(State.where(State.table("reservers"), "uid", uid), "baseId", State.l(room, "base")).isEmpty()) {
			throw new StandInServer.Fail("您不能预订该基地的会议室");
		}
		LocalDate date = LocalDate.parse(req.getUseDate());
		if (date.isBefore(LocalDate.now()) || date.isAfter(LocalDate.now().plusDays(7))) {
			throw new StandInServer.Fail("只能预订一周内的会议室");
		}
		int begin = slot(req.getUseBeginTime());
		int end = slot(req.getUseEndTime());
		if (begin >= end) {
			throw new StandInServer.Fail("预订的时间不正确");
		}
		for (JsonObject o : orders(room, req.getUseDate())) {
			if (slot(State.s(o, "begin")) < end && begin < slot(State.s(o, "end"))) {
				throw new StandInServer.Fail("选择的时间段已被占用");
			}
		}
		int paid = Math.max(0, end - begin - freeHours(room, uid, req.getUseDate()) * 2);
		JsonObject order = State.add("roomOrders", "applyId", String.valueOf(State.id()), "uid", uid, "roomId", State.l(room, "id"),
				"useDate", req.getUseDate(), "begin", time(begin), "end", time(end), "slots", end - begin,
				"remark", req.getApplyRemark(), "price", paid * State.d(room, "price"), "day", LocalDate.now().toString());
		return BaseCMDStub.CMDBaseRoomApplyResponse.newBuilder().setErrorCode("1").setIsPay(paid > 0)
				.setApplyId(State.s(order, "applyId")).build();
	}

	/** 收费预订的支付单（同一预订只开一张） */
	static Object roomPay(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseRoomApplyPayRequest req = BaseCMDStub.CMDBaseRoomApplyPayRequest.parseFrom(q.body);
		JsonObject order = roomOrder(req.getApplyId());
		if (State.l(order, "uid") != State.l(user(req.getUserName()), "uid") || State.d(order, "price") <= 0) {
			throw new StandInServer.Fail("该预订无需支付");
		}
		if (!order.has("payNo")) {
			order.addProperty("payNo", State.payNo(State.d(order, "price"), "会议室预订"));
		}
		return BaseCMDStub.CMDBaseRoomApplyPayResponse.newBuilder().setErrorCode("1").setPayNo(State.s(order, "payNo"))
				.setApplyPrice(money(State.d(order, "price"))).build();
	}

	/** 申请工位：有效期内的会员，开始日不早于今天，结束日在开始日之后，类型 1 或 2，数量 1 到 99 */
	static Object stationApply(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseStationApplyRequest req = BaseCMDStub.CMDBaseStationApplyRequest.parseFrom(q.body);
		long uid = Long.parseLong(req.getUid());
		JsonObject m = member(uid);
		if (m == null || expired(m)) {
			throw new StandInServer.Fail("请先成为有效期内的优创会员");
		}
		base(Long.parseLong(req.getBaseId()));
		LocalDate begin = LocalDate.parse(req.getBeginDate());
		if (begin.isBefore(LocalDate.now()) || !LocalDate.parse(req.getEndDate()).isAfter(begin)) {
			throw new StandInServer.Fail("您选择的日期不正确");
		}
		if (req.getStationStyle() != 1 && req.getStationStyle() != 2 || req.getApplyNum() < 1 || req.getApplyNum() > 99) {
			throw new StandInServer.Fail("工位类型或数量不正确");
		}
		State.add("stations", "applyId", String.valueOf(State.id()), "uid", req.getUid(), "baseId", Long.parseLong(req.getBaseId()),
				"beginDate", req.getBeginDate(), "endDate", req.getEndDate(), "stationStyle", req.getStationStyle(),
				"applyNum", req.getApplyNum(), "applyStatus", "0", "day", LocalDate.now().toString());
		return BaseCMDStub.CMDBaseStationApplyResponse.newBuilder().setErrorCode("1").build();
	}

	/** 我的工位申请，新的在前，每页 10 条 */
	static Object stationList(StandInServer.Req q) throws Exception {
		MeBody.CMDBaseStationApplyOrderListRequest req = MeBody.CMDBaseStationApplyOrderListRequest.parseFrom(q.body);
		List<JsonObject> all = newestFirst(State.where(State.table("stations"), "uid", req.getUid()));
		List<JsonObject> page = State.page(all, req.getLastIndex(), 10);
		MeBody.CMDBaseStationApplyOrderListResponse.Builder resp = MeBody.CMDBaseStationApplyOrderListResponse.newBuilder()
				.setErrorCode("1").setLastIndex(State.next(req.getLastIndex(), page)).setStationApplyCnt(all.size());
		for (JsonObject s : page) {
			JsonObject base = base(State.l(s, "baseId"));
			resp.addBaseStationApplyOrderList(MeBody.BaseStationApplyOrderTo.newBuilder().setApplyId(State.s(s, "applyId"))
					.setBaseName(State.s(base, "name")).setFewDaysAgo(ago(s)).setUseDate(stationDates(s))
					.setStationStyle(style(s)).setApplyNum((int) State.l(s, "applyNum"))
					.setServiceLine(State.s(base, "serviceLine")).setApplyStatus(State.s(s, "applyStatus")));
		}
		return resp.build();
	}

	static Object stationDetail(StandInServer.Req q) throws Exception {
		JsonObject s = station(MeBody.CMDBaseStationApplyOrderDetailRequest.parseFrom(q.body).getApplyId());
		JsonObject base = base(State.l(s, "baseId"));
		return MeBody.CMDBaseStationApplyOrderDetailResponse.newBuilder().setErrorCode("1").setStationType(style(s))
				.setApplyNum((int) State.l(s, "applyNum")).setBaseName(State.s(base, "name")).setUseDate(stationDates(s))
				.setApplyStatus(State.s(s, "applyStatus")).setDealFullName(State.s(s, "dealFullName"))
				.setDealOpinion(State.s(s, "dealOpinion")).setServiceLine(State.s(base, "serviceLine"))
				.setImageUrl(State.img(State.s(base, "img"))).build();
	}

	/** 我的会议室预订，新的在前，每页 10 条 */
	static Object roomOrderList(StandInServer.Req q) throws Exception {
		MeBody.CMDBaseRoomApplyOrderListRequest req = MeBody.CMDBaseRoomApplyOrderListRequest.parseFrom(q.body);
		List<JsonObject> all = newestFirst(State.where(State.table("roomOrders"), "uid", req.getUid()));
		List<JsonObject> page = State.page(all, req.getLastIndex(), 10);
		MeBody.CMDBaseRoomApplyOrderListResponse.Builder resp = MeBody.CMDBaseRoomApplyOrderListResponse.newBuilder()
				.setErrorCode("1").setLastIndex(State.next(req.getLastIndex(), page)).setRoomApplyCnt(all.size());
		for (JsonObject o : page) {
			JsonObject room = room(State.s(o, "roomId"));
			resp.addBaseRoomApplyOrderList(MeBody.BaseRoomApplyOrderTo.newBuilder().setApplyId(State.s(o, "applyId"))
					.setRoomName(State.s(room, "name")).setFewDaysAgo(ago(o)).setBaseName(State.s(base(State.l(room, "base")), "name"))
					.setUseDate(roomTime(o)).setApplyPrice(money(State.d(o, "price"))).setApplyRemark(State.s(o, "remark")));
		}
		return resp.build();
	}

	static Object roomOrderDetail(StandInServer.Req q) throws Exception {
		JsonObject o = roomOrder(MeBody.CMDBaseRoomApplyOrderDetailRequest.parseFrom(q.body).getApplyId());
		JsonObject room = room(State.s(o, "roomId"));
		return MeBody.CMDBaseRoomApplyOrderDetailResponse.newBuilder().setErrorCode("1").setRoomName(State.s(room, "name"))
				.setBaseName(State.s(base(State.l(room, "base")), "name")).setUseDate(roomTime(o))
				.setApplyRemark(State.s(o, "remark")).setApplyPrice(money(State.d(o, "price")))
				.setImageUrl(State.img(State.s(room, "img"))).build();
	}

	/** 我报名的活动（基地区写入的表 signups），新的在前；收费报名未付时 signUpStatus 为 "0" */
	static Object myActivities(StandInServer.Req q) throws Exception {
		MeBody.CMDMyBaseActivityListRequest req = MeBody.CMDMyBaseActivityListRequest.parseFrom(q.body);
		List<JsonObject> all = newestFirst(State.where(State.table("signups"), "uid", req.getUid()));
		List<JsonObject> page = State.page(all, req.getLastIndex(), 10);
		MeBody.CMDMyBaseActivityListResponse.Builder resp = MeBody.CMDMyBaseActivityListResponse.newBuilder()
				.setErrorCode("1").setLastIndex(State.next(req.getLastIndex(), page)).setActivityCount(all.size());
		for (JsonObject s : page) {
			JsonObject act = BaseApi.activity(State.s(s, "activityId"));
			resp.addActivityList(MeBody.MyBaseActivityTo.newBuilder().setActivityId(State.s(act, "id"))
					.setActivityTheme(State.s(act, "theme")).setCityName(HomeApi.cityName(act)).setActivityDate(HomeApi.time(act))
					.setImageUrl(State.img(State.s(act, "poster"))).setSignUpStatus(BaseApi.signedUp(s) ? "1" : "0"));
		}
		return resp.build();
	}

	/** 种子里的编码列表（行业 6053、会员价 memberPrice） */
	static Object codeList(StandInServer.Req q) throws Exception {
		return BaseCMDStub.CMDCodeListResponse.newBuilder().setErrorCode("1")
				.addAllCodeValueList(codes(BaseCMDStub.CMDCodeListRequest.parseFrom(q.body).getTypeId())).build();
	}

	/** 会员状态和会员价 */
	static Object judgeMember(StandInServer.Req q) throws Exception {
		JsonObject m = member(BaseCMDStub.CMDIsYcMemberRequest.parseFrom(q.body).getUid());
		BaseCMDStub.CMDIsYcMemberResponse.Builder resp = BaseCMDStub.CMDIsYcMemberResponse.newBuilder().setErrorCode("1")
				.setIsYcMember(m != null).addAllPriceCodeList(codes("memberPrice"));
		if (m != null) {
			resp.setIsExpired(expired(m)).setMemberId(State.l(m, "memberId")).setExpireTimeEnd(State.s(m, "expire"));
		}
		return resp.build();
	}

	/** 入会申请：行业须在行业列表里；回申请号和会员价 */
	static Object memberApply(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDYcMemberApplyRequest req = BaseCMDStub.CMDYcMemberApplyRequest.parseFrom(q.body);
		if (!hasCode("6053", String.valueOf(req.getIndustryId()))) {
			throw new StandInServer.Fail("请选择行业");
		}
		JsonObject apply = State.add("memberApplies", "applyId", State.id(), "uid", req.getUid(), "userName", req.getUserName(),
				"position", req.getPosition(), "province", req.getProvince(), "city", req.getCity(), "industryId", req.getIndustryId());
		return BaseCMDStub.CMDYcMemberApplyResponse.newBuilder().setErrorCode("1").setApplyId(State.l(apply, "applyId"))
				.addAllPriceCodeList(codes("memberPrice")).build();
	}

	/** 入会缴费：开一张年费支付单 */
	static Object memberPay(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDYcMemberPayRequest req = BaseCMDStub.CMDYcMemberPayRequest.parseFrom(q.body);
		JsonObject apply = State.find(State.table("memberApplies"), "applyId", req.getApplyId());
		if (apply == null) {
			throw new StandInServer.Fail("入会申请不存在");
		}
		return pay(State.l(apply, "uid"), req.getPayPrice(), req.getIsBilling(), req.getInvoiceTitle(), req.getInvoiceAdd());
	}

	/** 续费：会员号须是该用户的；开一张年费支付单 */
	static Object memberRenew(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDYcMemberRenewApplyRequest req = BaseCMDStub.CMDYcMemberRenewApplyRequest.parseFrom(q.body);
		JsonObject m = member(req.getUid());
		if (m == null || State.l(m, "memberId") != req.getMemberId()) {
			throw new StandInServer.Fail("会员不存在");
		}
		return pay(req.getUid(), req.getPayPrice(), req.getIsBilling(), req.getInvoiceTitle(), req.getInvoiceAdd());
	}

	/** 年费支付单：金额须是会员价，要发票时须有抬头和寄送地址 */
	private static Object pay(long uid, String price, String billing, String title, String address) {
		if (!hasCode("memberPrice", price)) {
			throw new StandInServer.Fail("支付金额不正确");
		}
		if ("1".equals(billing) && (title.isBlank() || address.isBlank())) {
			throw new StandInServer.Fail(title.isBlank() ? "请填写发票抬头" : "请填写发票寄送地址");
		}
		String payNo = State.payNo(Double.parseDouble(price), "优创会员年费");
		State.add("memberPays", "uid", uid, "payNo", payNo, "isBilling", billing, "invoiceTitle", title, "invoiceAdd", address);
		return BaseCMDStub.CMDYcMemberPayResponse.newBuilder().setErrorCode("1").setPayNo(payNo)
				.setPayPrice(Double.parseDouble(price)).build();
	}

	/** 用户的会员行（不是会员为 null）；先计入已付而未计的年费：从到期日（已过期则从现在）起延长一年 */
	static JsonObject member(long uid) {
		JsonObject m = State.find(State.table("members"), "uid", uid);
		for (JsonObject p : State.where(State.table("memberPays"), "uid", uid)) {
			JsonObject pay = State.find(State.table("payments"), "payNo", State.s(p, "payNo"));
			if (!State.b(p, "counted") && pay != null && State.b(pay, "paid")) {
				if (m == null) {
					m = State.add("members", "uid", uid, "memberId", State.id());
				}
				LocalDateTime from = m.has("expire") && !expired(m) ? LocalDateTime.parse(State.s(m, "expire"), SECOND) : LocalDateTime.now();
				m.addProperty("expire", from.plusYears(1).format(SECOND));
				p.addProperty("counted", true);
			}
		}
		return m;
	}

	private static boolean expired(JsonObject m) {
		return LocalDateTime.parse(State.s(m, "expire"), SECOND).isBefore(LocalDateTime.now());
	}

	private static List<BaseCMDStub.CodeValueTo> codes(String type) {
		if (!State.seed.getAsJsonObject("codes").has(type)) {
			throw new StandInServer.Fail("没有这个编码类型");
		}
		List<BaseCMDStub.CodeValueTo> out = new ArrayList<>();
		for (JsonElement e : State.seed.getAsJsonObject("codes").getAsJsonArray(type)) {
			out.add(BaseCMDStub.CodeValueTo.newBuilder().setKey(State.s(e.getAsJsonObject(), "key"))
					.setVal(State.s(e.getAsJsonObject(), "val")).build());
		}
		return out;
	}

	private static boolean hasCode(String type, String val) {
		for (BaseCMDStub.CodeValueTo c : codes(type)) {
			if (c.getVal().equals(val)) {
				return true;
			}
		}
		return false;
	}

	/** 该用户当天在该会议室还剩的免费整小时数 */
	private static int freeHours(JsonObject room, long uid, String date) {
		long used = 0;
		for (JsonObject o : State.where(orders(room, date), "uid", uid)) {
			used += State.l(o, "slots");
		}
		return (int) Math.max(0, State.l(room, "freeHours") - Math.ceil(used / 2.0));
	}

	private static List<JsonObject> orders(JsonObject room, String date) {
		return State.where(State.where(State.table("roomOrders"), "roomId", State.l(room, "id")), "useDate", date);
	}

	/** "H:mm" → 从 8:00 起的第几个半小时；须在 8:00 到 22:00 间的整半小时 */
	private static int slot(String time) {
		LocalTime t = LocalTime.parse(time, HOUR);
		if (t.getMinute() % 30 != 0 || t.isBefore(OPEN) || t.isAfter(CLOSE)) {
			throw new StandInServer.Fail("预订的时间不正确");
		}
		return (int) (ChronoUnit.MINUTES.between(OPEN, t) / 30);
	}

	private static String time(int slot) {
		return OPEN.plusMinutes(slot * 30L).format(HOUR);
	}

	private static JsonObject user(String phone) {
		JsonObject user = AccountApi.user(phone);
		if (user == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return user;
	}

	private static JsonObject base(long id) {
		JsonObject base = State.find(State.seed("bases"), "id", id);
		if (base == null) {
			throw new StandInServer.Fail("基地不存在");
		}
		return base;
	}

	private static JsonObject room(String id) {
		JsonObject room = State.find(State.seed("rooms"), "id", id);
		if (room == null) {
			throw new StandInServer.Fail("会议室不存在");
		}
		return room;
	}

	private static JsonObject station(String applyId) {
		JsonObject s = State.find(State.table("stations"), "applyId", applyId);
		if (s == null) {
			throw new StandInServer.Fail("申请不存在");
		}
		return s;
	}

	private static JsonObject roomOrder(String applyId) {
		JsonObject o = State.find(State.table("roomOrders"), "applyId", applyId);
		if (o == null) {
			throw new StandInServer.Fail("预订不存在");
		}
		return o;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

	/** 提交日距今："今天" 或 "N天前" */
	private static String ago(JsonObject row) {
		long days = ChronoUnit.DAYS.between(LocalDate.parse(State.s(row, "day")), LocalDate.now());
		return days == 0 ? "今天" : days + "天前";
	}

	private static String style(JsonObject station) {
		return State.l(station, "stationStyle") == 2 ? "移动工位" : "固定工位";
	}

	private static String stationDates(JsonObject s) {
		return State.s(s, "beginDate") + "至" + State.s(s, "endDate");
	}

	private static String roomTime(JsonObject o) {
		return State.s(o, "useDate") + " " + State.s(o, "begin") + "-" + State.s(o, "end");
	}

	private static String money(double amount) {
		return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
	}
}
