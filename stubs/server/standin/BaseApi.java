// Stand-in backend, base area: base detail, serve and activity lists, activity detail, sign-up list, incubation, sign-ups and their pay order, the cashier and charge account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pb.base.BaseCMDStub;
import com.pb.payment.PaymentStub;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.pb.base.BasePBPackageStub.Command.*;
import static com.pb.payment.PaymentFrame.Command.*;
import static standin.StandInServer.on;

/**
 * 入驻申请存于表 incubations；报名存于表 signups（id、uid、activityId、userName、company、position、mobile、
 * signUpDate、charge、price，收费的下单后有 payNo）。收费报名在支付单 payments 已付后才算报名成功（{@link #signedUp}）；
 * 优创会员报名免费。
 */
final class BaseApi {

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
		on(cmd_fetch_base_detail, BaseApi::detail);
		on(cmd_fetch_base_serve, BaseApi::serveList);
		on(cmd_fetch_base_activity, BaseApi::activityList);
		on(cmd_fetch_base_activity_detail, BaseApi::activityDetail);
		on(cmd_fetch_base_incubation, BaseApi::incubation);
		on(cmd_fetch_activity_sign_up_list, BaseApi::signUpList);
		on(cmd_fetch_activity_sign_up, BaseApi::signUp);
		on(cmd_fetch_activity_sign_up_pay, BaseApi::signUpPay);
		on(ChargeApiCashierMobilePayRegiste, BaseApi::cashier);
		on(ChargeApiFetchAccountRegiste, BaseApi::account);
	}

	/** 基地详情：图片、介绍（详情 JSON）、产品、活动、服务商、对接人 */
	static Object detail(StandInServer.Req q) throws Exception {
		JsonObject base = base(BaseCMDStub.CMDBaseDetailRequest.parseFrom(q.body).getBaseId());
		JsonArray intro = new JsonArray();
		intro.add(item("1", State.s(base, "name")));
		intro.add(item("3", State.s(base, "content")));
		JsonObject content = new JsonObject();
		content.add("context", intro);
		BaseCMDStub.CMDBaseDetailResponse.Builder resp = BaseCMDStub.CMDBaseDetailResponse.newBuilder()
				.setBaseDetailInfo(BaseCMDStub.BaseDetailInfo.newBuilder().setBaseName(State.s(base, "name"))
						.setBaseAddress(State.s(base, "address")).setBaseContent(content.toString())
						.setBaseLongitude((float) State.d(base, "lng")).setBaseDimension((float) State.d(base, "lat"))
						.setServiceLine(State.s(base, "serviceLine")));
		for (String name : State.strings(base, "images")) {
			resp.addBaseImageList(State.img(name));
		}
		for (JsonObject p : rows(base, "products")) {
			resp.addBaseProductList(BaseCMDStub.BaseProduct.newBuilder().setProductName(State.s(p, "name"))
					.setProductPrice((float) State.d(p, "price")));
		}
		for (JsonObject act : activities(State.l(base, "id"))) {
			resp.addBaseActivityList(activityRow(act));
		}
		for (JsonObject s : rows(base, "serves")) {
			resp.addBaseServeList(serve(s));
		}
		for (JsonObject g : rows(base, "bondGirls")) {
			resp.addBaseBondGirlList(BaseCMDStub.BaseBondGirl.newBuilder().setBondgirlName(State.s(g, "name"))
					.setBondgirlPosition(State.s(g, "position")).setBondgirlRemark(State.s(g, "remark"))
					.setBondgirlImageUrl(State.img(State.s(g, "img"))));
		}
		return resp.build();
	}

	/** 基地的服务商，按页 */
	static Object serveList(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseServeRequest req = BaseCMDStub.CMDBaseServeRequest.parseFrom(q.body);
		List<JsonObject> page = State.page(rows(base(req.getBaseId()), "serves"), req.getLastIndex(), size(req.getPageSize()));
		BaseCMDStub.CMDBaseServeResponse.Builder resp = BaseCMDStub.CMDBaseServeResponse.newBuilder()
				.setLastIndex(State.next(req.getLastIndex(), page));
		for (JsonObject s : page) {
			resp.addBaseServeList(serve(s));
		}
		return resp.build();
	}

	/** 基地的活动，按页 */
	static Object activityList(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseActivityRequest req = BaseCMDStub.CMDBaseActivityRequest.parseFrom(q.body);
		List<JsonObject> page = State.page(activities(State.l(base(req.getBaseId()), "id")), req.getLastIndex(), size(req.getPageSize()));
		BaseCMDStub.CMDBaseActivityResponse.Builder resp = BaseCMDStub.CMDBaseActivityResponse.newBuilder()
				.setLastIndex(State.next(req.getLastIndex(), page));
		for (JsonObject act : page) {
			resp.addBaseActivityList(activityRow(act));
		}
		return resp.build();
	}

	/** 活动详情：名额、已报名人数、报名截止，以及请求者（uid）是否已报名 */
	static Object activityDetail(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseActivityDetailRequest req = BaseCMDStub.CMDBaseActivityDetailRequest.parseFrom(q.body);
		JsonObject act = activity(String.valueOf(req.getActivityId()));
		if (act == null) {
			return BaseCMDStub.CMDBaseActivityDetailResponse.newBuilder().setErrorCode("0").setErrorMessage("活动不存在").build();
		}
		int limit = (int) State.l(act, "limit");
		int count = signUps(act).size();
		boolean mine = false;
		for (JsonObject s : signUps(act)) {
			mine |= req.getUid() != 0 && State.l(s, "uid") == req.getUid();
		}
		JsonArray text = new JsonArray();
		for (String line : State.strings(act, "content")) {
			text.add(item("3", line));
		}
		JsonObject content = new JsonObject();
		content.add("context", text);
		Duration left = Duration.between(LocalDateTime.now(), signEnd(act));
		BaseCMDStub.BaseActivityDetail.Builder d = BaseCMDStub.BaseActivityDetail.newBuilder()
				.setActivityId(State.l(act, "id")).setTheme(State.s(act, "theme")).setPosterUrl(State.img(State.s(act, "poster")))
				.setActivityTypeName(State.s(act, "type")).setActivityTime(HomeApi.time(act))
				.setActivityAdress(State.s(base(State.l(act, "base")), "address")).setSignUpPrice(State.d(act, "price"))
				.setIsSignUp(mine).setSignUpCnt(limit).setSignUpMemberCnt(count)
				.setRemainSignUpMemberCnt(limit < 0 ? -1 : Math.max(limit - count, 0))
				.setRemainSignTime(left.isNegative() ? "0小时" : left.toDays() > 0 ? left.toDays() + "天" + left.toHoursPart() + "小时"
						: left.toHoursPart() + "小时" + left.toMinutesPart() + "分钟")
				.setIsActivityEnd(ended(act)).setIsSignEnd(left.isNegative()).setActivityContent(content.toString());
		return BaseCMDStub.CMDBaseActivityDetailResponse.newBuilder().setErrorCode("1").setBaseActivityDetail(d).build();
	}

	/** 入驻申请：存入 incubations */
	static Object incubation(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseIncubationRequest req = BaseCMDStub.CMDBaseIncubationRequest.parseFrom(q.body);
		BaseCMDStub.CMDBaseIncubationResponse.Builder resp = BaseCMDStub.CMDBaseIncubationResponse.newBuilder();
		if (State.find(State.seed("bases"), "id", req.getBaseId()) == null) {
			return resp.setErrorCode("0").setErrorMessage("基地不存在").build();
		}
		State.add("incubations", "id", State.id(), "uid", req.getUid(), "baseId", req.getBaseId(),
				"projectName", req.getProjectName(), "stationNum", req.getStationNum(), "linkMan", req.getLinkMan(),
				"linkPhone", req.getLinkPhone(), "remark", req.getRemark(), "applyTime", LocalDateTime.now().format(MINUTE));
		return resp.setErrorCode("1").build();
	}

	/** 活动的报名名单（报名成功的） */
	static Object signUpList(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDActivitySignupListRequest req = BaseCMDStub.CMDActivitySignupListRequest.parseFrom(q.body);
		BaseCMDStub.CMDActivitySignupListResponse.Builder resp = BaseCMDStub.CMDActivitySignupListResponse.newBuilder();
		JsonObject act = activity(String.valueOf(req.getActivityId()));
		for (JsonObject s : act == null ? List.<JsonObject>of() : signUps(act)) {
			JsonObject user = State.find(State.table("users"), "uid", State.l(s, "uid"));
			resp.addActivitySignUpList(BaseCMDStub.ActivitySignUp.newBuilder().setFullName(State.s(s, "userName"))
					.setFaceLogo(user == null ? "" : State.s(user, "af")).setSignUpDate(State.s(s, "signUpDate")));
		}
		return resp.build();
	}

	/**
	 * 报名（报名人按手机号找）。已结束、已截止、已报名、已满时回 errorCode "0"；
	 * 同一人未付款的收费报名再报一次时沿用那一条。
	 */
	static Object signUp(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDActivitySignUpRequest req = BaseCMDStub.CMDActivitySignUpRequest.parseFrom(q.body);
		JsonObject act = activity(req.getActivityId());
		JsonObject user = State.find(State.table("users"), "ac", req.getMobile());
		String error = act == null ? "活动不存在" : user == null ? "用户不存在" : ended(act) ? "活动已结束"
				: LocalDateTime.now().isAfter(signEnd(act)) ? "报名已截止" : null;
		JsonObject row = null;
		if (error == null) {
			for (JsonObject s : State.where(State.table("signups"), "activityId", State.l(act, "id"))) {
				if (State.l(s, "uid") == State.l(user, "uid")) {
					row = s;
				}
			}
			if (row != null && signedUp(row)) {
				error = "您已报名该活动";
			} else if (State.l(act, "limit") >= 0 && signUps(act).size() >= State.l(act, "limit")) {
				error = "报名人数已满";
			}
		}
		BaseCMDStub.CMDActivitySignUpResponse.Builder resp = BaseCMDStub.CMDActivitySignUpResponse.newBuilder();
		if (error != null) {
			return resp.setErrorCode("0").setErrorMessage(error).build();
		}
		if (row == null) {
			row = State.add("signups", "id", String.valueOf(State.id()), "uid", State.l(user, "uid"), "activityId", State.l(act, "id"));
		}
		double price = member(State.l(user, "uid")) ? 0 : State.d(act, "price");
		row.addProperty("userName", req.getUserName());
		row.addProperty("company", req.getCompany());
		row.addProperty("position", req.getPosition());
		row.addProperty("mobile", req.getMobile());
		row.addProperty("charge", price > 0);
		row.addProperty("price", price);
		row.addProperty("signUpDate", LocalDateTime.now().format(MINUTE));
		return resp.setErrorCode("1").setIsCharge(price > 0).setSignUpId(State.s(row, "id")).setSignUpPrice(price).build();
	}

	/** 收费报名的支付单：同一报名沿用未付的那张 */
	static Object signUpPay(StandInServer.Req q) throws Exception {
		JsonObject row = State.find(State.table("signups"), "id", BaseCMDStub.CMDActivitySignUpPayRequest.parseFrom(q.body).getSignUpId());
		BaseCMDStub.CMDActivitySignUpPayResponse.Builder resp = BaseCMDStub.CMDActivitySignUpPayResponse.newBuilder();
		if (row == null || !State.b(row, "charge")) {
			return resp.setErrorCode("0").setErrorMessage(row == null ? "报名不存在" : "该活动无需支付").build();
		}
		if (signedUp(row)) {
			return resp.setErrorCode("0").setErrorMessage("该报名已支付").build();
		}
		if (!row.has("payNo")) {
			row.addProperty("payNo", State.payNo(State.d(row, "price"), State.s(activity(State.s(row, "activityId")), "theme")));
		}
		return resp.setErrorCode("1").setPayNo(State.s(row, "payNo")).setSignUpPrice(State.d(row, "price")).build();
	}

	/** 收银台：为待付的支付单下发支付宝或微信的支付参数；是否付款由支付方（测试）决定 */
	static Object cashier(StandInServer.Req q) throws Exception {
		PaymentStub.CmdChargeApiCashierMobilePayReq req = PaymentStub.CmdChargeApiCashierMobilePayReq.parseFrom(q.body);
		JsonObject pay = State.find(State.table("payments"), "payNo", req.getPayNo());
		if (pay == null) {
			throw new StandInServer.Fail("支付单不存在");
		}
		if (State.b(pay, "paid")) {
			throw new StandInServer.Fail("该支付单已支付");
		}
		PaymentStub.CmdChargeApiCashierMobilePayResp.Builder resp = PaymentStub.CmdChargeApiCashierMobilePayResp.newBuilder();
		if (req.getPayType() == 2) {
			// Pay type 2 (the Alipay branch) returns only the subject and a notify URL; no signed
			// order string is built here, unlike a real cashier.
			resp.setBizObject(State.s(pay, "subject")).setNotifyUrl("https://api.core.service.example/api/cashier/notify");
		} else if (req.getPayType() == 4) {
			// These WeChat parameters are made up: partnerid is fixed, prepayid is "wx" plus the
			// pay number, and sign is the pay number itself rather than a computed signature; the
			// IWXAPI stub never checks them.
			resp.setWechatPayParam(PaymentStub.WechatPayParam.newBuilder().setAppid(req.getAppKey()).setPartnerid("standin")
					.setPrepayid("wx" + req.getPayNo()).setNoncestr(Long.toHexString(State.id()))
					.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000)).setSign(req.getPayNo()));
		} else {
			throw new StandInServer.Fail("不支持的支付方式");
		}
		return resp.build();
	}

	/** 个人账户余额：表 accounts 里的钱包（没有时由 ShopApi.wallet 开户） */
	static Object account(StandInServer.Req q) throws Exception {
		JsonObject wallet = ShopApi.wallet(PaymentStub.CmdChargeApiFetchAccountReq.parseFrom(q.body).getAccountId());
		return PaymentStub.CmdChargeApiFetchAccountResp.newBuilder()
				.setAccount(PaymentStub.Account.newBuilder().setBalance(State.d(wallet, "balance"))).build();
	}

	/** 报名是否成功：免费的报上即成功，收费的要其支付单已付 */
	static boolean signedUp(JsonObject signUp) {
		JsonObject pay = State.find(State.table("payments"), "payNo", State.s(signUp, "payNo"));
		return !State.b(signUp, "charge") || pay != null && State.b(pay, "paid");
	}

	/** 未过期的优创会员报名免费 */
	private static boolean member(long uid) {
		JsonObject m = BookingApi.member(uid);
		return m != null && State.s(m, "expire").compareTo(LocalDateTime.now().format(SECOND)) > 0;
	}

	/** 活动报名成功的那些报名 */
	static List<JsonObject> signUps(JsonObject act) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : State.where(State.table("signups"), "activityId", State.l(act, "id"))) {
			if (signedUp(s)) {
				out.add(s);
			}
		}
		return out;
	}

	static JsonObject activity(String id) {
		return State.find(State.seed("activities"), "id", id);
	}

	private static JsonObject base(long id) {
		JsonObject base = State.find(State.seed("bases"), "id", id);
		if (base == null) {
			throw new StandInServer.Fail("基地不存在");
		}
		return base;
	}

	/** 基地的活动：进行中的在前（近的先），已结束的在后（近的先） */
	private static List<JsonObject> activities(long baseId) {
		List<JsonObject> list = State.where(State.seed("activities"), "base", baseId);
		list.sort(Comparator.comparingLong(act -> State.l(act, "day") >= 0 ? State.l(act, "day") : 100000 - State.l(act, "day")));
		return list;
	}

	/** 列表里的活动；状态 "1" 报名中，"0" 报名结束 */
	private static BaseCMDStub.BaseActivity activityRow(JsonObject act) {
		boolean open = !ended(act) && LocalDateTime.now().isBefore(signEnd(act));
		return BaseCMDStub.BaseActivity.newBuilder().setActivityId(State.l(act, "id")).setTheme(State.s(act, "theme"))
				.setPosterUrl(State.img(State.s(act, "poster"))).setActivityCityName(HomeApi.cityName(act))
				.setActivityTime(HomeApi.time(act)).setActivityStatus(open ? "1" : "0").build();
	}

	private static boolean ended(JsonObject act) {
		return State.l(act, "day") < 0;
	}

	/** 报名截止：signEnd（距今天数）那天、没有时为活动当天，活动开始的时刻 */
	private static LocalDateTime signEnd(JsonObject act) {
		long day = act.has("signEnd") ? State.l(act, "signEnd") : State.l(act, "day");
		return LocalDate.now().plusDays(day).atTime(LocalTime.parse(State.s(act, "time")));
	}

	private static BaseCMDStub.BaseServe serve(JsonObject s) {
		return BaseCMDStub.BaseServe.newBuilder().setServeName(State.s(s, "name")).setServeType(State.s(s, "type"))
				.setServeImageUrl(State.img(State.s(s, "img"))).build();
	}

	static List<JsonObject> rows(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
		return out;
	}

	static JsonObject item(String type, String value) {
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("value", value);
		return item;
	}

	private static int size(int pageSize) {
		return pageSize > 0 ? pageSize : 10;
	}
}
