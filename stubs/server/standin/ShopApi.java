// Stand-in backend, services shop area: the OService, Saas and PHP frames.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pb.oservice.OServiceCustBody;
import com.pb.php.PhpServe;
import com.pb.saas.SaasStub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.pb.oservice.OServiceStub.OServiceFrame.Cmd.*;
import static com.pb.php.PhpServiceFrame.PBPHPFrame.Cmd.*;
import static com.pb.saas.SaasStubFrame.SaasFrame.Cmd.*;
import static standin.StandInServer.on;

final class ShopApi {

	static void register() {
		on(cmd_fetch_store_list, ShopApi::storeList);
		on(Cmd_CtgyList, ShopApi::categoryList);
		on(Cmd_ProdList, ShopApi::productList);
		on(Cmd_ProdDetail, ShopApi::productDetail);
		on(Cmd_ProdPrice, ShopApi::price);
		on(Cmd_BuyToPay, ShopApi::buyToPay);
		on(Cmd_SaveOrder, ShopApi::saveOrder);
		on(Cmd_MyOrderToPay, ShopApi::orderToPay);
		on(Cmd_PayMyOrder, ShopApi::payMyOrder);
		on(Cmd_MyOrder, ShopApi::myOrders);
		on(Cmd_ViewOrder, ShopApi::viewOrder);
		on(Cmd_ConfirmOrder, ShopApi::confirm);
		on(Cmd_RefundApply, ShopApi::refund);
		on(Cmd_PBServeSaveAppealReq, ShopApi::appeal);
		// 测试控制：wallet?uid=&balance=&coupons=券ID:面额,... 给用户钱包余额和创业券（种子里没有，只有测试自己给）
		StandInServer.control("wallet", q -> {
			long uid = Long.parseLong(q.params.get("uid"));
			wallet(uid).addProperty("balance", Double.parseDouble(q.params.get("balance")));
			for (String coupon : q.params.get("coupons").split(",")) {
				String[] c = coupon.split(":");
				State.add("cards", "uid", uid, "cardId", Long.parseLong(c[0]), "cardNo", "CKB-" + c[0],
						"cardBal", Double.parseDouble(c[1]), "canUse", Double.parseDouble(c[1]));
			}
			return cards(uid, false);
		});
	}

	/** 一个基地的服务站 */
	static Object storeList(StandInServer.Req q) throws Exception {
		SaasStub.CMDFetchStoreRequest req = SaasStub.CMDFetchStoreRequest.parseFrom(q.body);
		SaasStub.CMDFetchStoreResponse.Builder resp = SaasStub.CMDFetchStoreResponse.newBuilder();
		for (JsonObject store : State.where(State.seed("stores"), "base", req.getAssnId())) {
			resp.addStoreList(SaasStub.StoreTo.newBuilder().setStoreUUId(State.s(store, "uuid")));
		}
		return resp.build();
	}

	static Object categoryList(StandInServer.Req q) {
		OServiceCustBody.CtgyListResp.Builder resp = OServiceCustBody.CtgyListResp.newBuilder();
		for (JsonObject c : State.seed("categories")) {
			resp.addCtgyList(OServiceCustBody.Ctgy.newBuilder().setCtgyId(State.l(c, "id"))
					.setCtgyName(State.s(c, "name")).setCtgyImg(State.img(State.s(c, "img"))));
		}
		return resp.build();
	}

	/** 服务站的产品：标签 "1" 为热门，否则为某分类的；服务站 "-1" 为不限 */
	static Object productList(StandInServer.Req q) throws Exception {
		OServiceCustBody.ProdListReq req = OServiceCustBody.ProdListReq.parseFrom(q.body);
		OServiceCustBody.ProdListResp.Builder resp = OServiceCustBody.ProdListResp.newBuilder();
		for (JsonObject p : State.seed("products")) {
			boolean inStore = "-1".equals(req.getStoreUUId()) || State.strings(p, "stores").contains(req.getStoreUUId());
			boolean wanted = "1".equals(req.getProdTag()) ? State.b(p, "hot") : State.l(p, "ctgy") == req.getCtgyId();
			if (inStore && wanted) {
				resp.addProdList(OServiceCustBody.Product.newBuilder().setUuId(State.s(p, "uuid")).setSeq(State.s(p, "seq"))
						.setName(State.s(p, "name")).setDesc(State.s(p, "desc")).setImg(State.img(State.s(p, "img")))
						.setPrice(State.d(p, "price")));
			}
		}
		return resp.build();
	}

	/** 产品详情：规格、详情 JSON（标题和简介）、省市区三级地区 */
	static Object productDetail(StandInServer.Req q) throws Exception {
		JsonObject p = product("seq", OServiceCustBody.ProdDetailReq.parseFrom(q.body).getSeq());
		OServiceCustBody.Standard.Builder standard = OServiceCustBody.Standard.newBuilder();
		for (JsonObject c : BaseApi.rows(p, "conditions")) {
			standard.addCondition(OServiceCustBody.Condition.newBuilder().setUuId(State.s(c, "uuid"))
					.setName(State.s(c, "name")).setDesc(State.s(c, "desc")));
		}
		JsonArray context = new JsonArray();
		context.add(BaseApi.item("1", State.s(p, "name")));
		context.add(BaseApi.item("3", State.s(p, "desc")));
		JsonObject detail = new JsonObject();
		detail.add("context", context);
		OServiceCustBody.ProdDetailResp.Builder resp = OServiceCustBody.ProdDetailResp.newBuilder()
				.setProd(product(p).setDetail(detail.toString()).addStandard(standard));
		for (JsonObject province : State.where(State.seed("areas"), "parent", HomeApi.root())) {
			resp.addAreaList(area(province));
		}
		return resp.build();
	}

	/** 规格在某地区的价格；产品不在该地区服务时失败 */
	static Object price(StandInServer.Req q) throws Exception {
		OServiceCustBody.ProdPriceReq req = OServiceCustBody.ProdPriceReq.parseFrom(q.body);
		JsonObject p = product("uuid", req.getUuId());
		JsonObject c = State.find(BaseApi.rows(p, "conditions"), "uuid", req.getCondUUId());
		if (c == null) {
			throw new StandInServer.Fail("请选择类型");
		}
		if (!supports(p, req.getRegionId())) {
			throw new StandInServer.Fail("该地区暂不提供此服务");
		}
		return OServiceCustBody.ProdPriceResp.newBuilder().setPrice(price(c, req.getRegionId())).build();
	}

	/** 立即购买：把产品、规格、地区、服务站放进购物车（表 carts），回报价、可用的创业券和支付方式；买不了时购物车为空 */
	static Object buyToPay(StandInServer.Req q) throws Exception {
		OServiceCustBody.BuyToPayReq req = OServiceCustBody.BuyToPayReq.parseFrom(q.body);
		OServiceCustBody.CartIn in = req.getCartIn();
		OServiceCustBody.BuyToPayResp.Builder resp = OServiceCustBody.BuyToPayResp.newBuilder();
		JsonObject p = State.find(State.seed("products"), "uuid", in.getProdUUId());
		JsonObject c = p == null ? null : State.find(BaseApi.rows(p, "conditions"), "uuid", in.getConditionUUIds());
		if (c == null || !supports(p, in.getRegionId())
				|| !"-1".equals(in.getStoreUUId()) && !State.strings(p, "stores").contains(in.getStoreUUId())) {
			return resp.build();
		}
		double price = price(c, in.getRegionId());
		JsonObject cart = State.add("carts", "uuid", "cart-" + State.id(), "uid", req.getUserId(), "prod", State.s(p, "uuid"),
				"cond", State.s(c, "uuid"), "region", in.getRegionId(), "store", in.getStoreUUId(), "price", price);
		resp.addCartList(OServiceCustBody.Cart.newBuilder().setUuId(State.s(cart, "uuid")).setCartNum(in.getCartNum())
				.setProdName(State.s(p, "name")).setProdImg(State.img(State.s(p, "img")))
				.setStoreName(State.s(store(in.getStoreUUId()), "name")).setProdPrice(price).setProdBail(State.d(p, "bail")));
		return resp.addAllCardList(cards(req.getUserId())).setPayInfo(OServiceCustBody.PayInfo.newBuilder()
				.setFinalPayType(State.d(p, "bail") > 0 ? "1" : "2").setOrgFullAmount(price * in.getCartNum())
				.setOrgBailAmount(State.d(p, "bail") * in.getCartNum()).setDisFullAmount(0)).build();
	}

	/** 提交订单：从购物车下单（表 orders），按支付方式（"1" 定金、"2" 全款）开支付单 */
	static Object saveOrder(StandInServer.Req q) throws Exception {
		OServiceCustBody.SaveOrderReq req = OServiceCustBody.SaveOrderReq.parseFrom(q.body);
		OServiceCustBody.Cart in = req.getCartListCount() == 0 ? OServiceCustBody.Cart.getDefaultInstance() : req.getCartList(0);
		JsonObject cart = State.find(State.where(State.table("carts"), "uid", req.getUserId()), "uuid", in.getUuId());
		if (cart == null) {
			throw new StandInServer.Fail("购物车已失效,请重新购买");
		}
		if (in.getCartNum() < 1 || in.getCartNum() > 99) {
			throw new StandInServer.Fail("购买数量应为1到99");
		}
		JsonObject p = product("uuid", State.s(cart, "prod"));
		if ("1".equals(req.getPayType()) && State.d(p, "bail") == 0) {
			throw new StandInServer.Fail("该服务只能全款支付");
		}
		long id = State.id();
		JsonObject c = State.find(BaseApi.rows(p, "conditions"), "uuid", State.s(cart, "cond"));
		JsonObject order = State.add("orders", "id", id, "uuid", "order-" + id, "sn", "SO" + LocalDate.now().toString().replace("-", "") + id,
				"uid", req.getUserId(), "prod", State.s(p, "uuid"), "condName", State.s(c, "name"), "region", State.l(cart, "region"),
				"store", State.s(cart, "store"), "num", in.getCartNum(), "bail", State.d(p, "bail") * in.getCartNum(), "price", State.d(cart, "price"),
				"full", round(State.d(cart, "price") * in.getCartNum()), "paid", 0, "payType", req.getPayType(), "stage", "unpaid",
				"billTitle", req.getBillTitle(), "billContent", req.getBillContent(), "remark", req.getRemark());
		order.add("logs", new JsonArray());
		order.add("done", new JsonArray());
		event(order, "提交订单", "下单");
		pay(order, req.getPayType(), req.getCardIds(), req.getWalletAmount());
		return OServiceCustBody.SaveOrderResp.newBuilder().setMoney((float) State.d(order, "money")).setPayNo(State.s(order, "payNo")).build();
	}

	/** 去支付已有订单：未付的按下单时的方式付定金或全款，已付定金的付余款 */
	static Object orderToPay(StandInServer.Req q) throws Exception {
		OServiceCustBody.MyOrderToPayReq req = OServiceCustBody.MyOrderToPayReq.parseFrom(q.body);
		JsonObject order = order(req.getUuId(), req.getUserId());
		String type = payType(order);
		return OServiceCustBody.MyOrderToPayResp.newBuilder().addAllCardList(cards(req.getUserId()))
				.setPayInfo(OServiceCustBody.PayInfo.newBuilder().setFinalPayType(type).setOrgBailAmount(State.d(order, "bail"))
						.setOrgFullAmount(round(State.d(order, "full") - State.d(order, "paid")))).build();
	}

	static Object payMyOrder(StandInServer.Req q) throws Exception {
		OServiceCustBody.PayMyOrderReq req = OServiceCustBody.PayMyOrderReq.parseFrom(q.body);
		JsonObject order = order(req.getUuId(), req.getUserId());
		if (!payType(order).equals(req.getPayType())) {
			throw new StandInServer.Fail("订单状态已变化,请刷新");
		}
		pay(order, req.getPayType(), req.getCardIds(), req.getWalletAmount());
		return OServiceCustBody.PayMyOrderResp.newBuilder().setMoney((float) State.d(order, "money")).setPayNo(State.s(order, "payNo")).build();
	}

	/** 我的订单，新的在前，每页 limit 个，从 id 小于 lastId 的起 */
	static Object myOrders(StandInServer.Req q) throws Exception {
		OServiceCustBody.MyOrderReq req = OServiceCustBody.MyOrderReq.parseFrom(q.body);
		List<JsonObject> mine = new ArrayList<>(State.where(State.table("orders"), "uid", req.getUserId()));
		mine.removeIf(o -> req.getLastId() > 0 && State.l(o, "id") >= req.getLastId());
		mine.sort(Comparator.comparingLong(o -> -State.l(o, "id")));
		OServiceCustBody.MyOrderResp.Builder resp = OServiceCustBody.MyOrderResp.newBuilder();
		for (JsonObject o : mine.subList(0, Math.min(req.getLimit(), mine.size()))) {
			sync(o);
			resp.addOrders(OServiceCustBody.ListOrder.newBuilder().setInfo(info(o)).setOrder(head(o)).setProd(prod(o))
					.setServer(server(o)).setConditionName(State.s(o, "condName")));
		}
		return resp.build();
	}

	/** 订单详情：流程、日志、进度、付款说明和当前可用的按钮 */
	static Object viewOrder(StandInServer.Req q) throws Exception {
		JsonObject o = order(OServiceCustBody.ViewOrderReq.parseFrom(q.body).getOrderUUId(), q.uid);
		OServiceCustBody.DetailOrder.Builder d = OServiceCustBody.DetailOrder.newBuilder().setInfo(info(o)).setOrder(head(o))
				.setProd(prod(o)).setServer(server(o))
				.addPay(OServiceCustBody.PayDesc.newBuilder().setDesc("已付￥" + money(State.d(o, "paid"))
						+ "，待付￥" + money(State.d(o, "full") - State.d(o, "paid"))))
				.addContent(OServiceCustBody.Content.newBuilder().setValue(State.s(o, "condName")));
		for (JsonElement log : o.getAsJsonArray("logs")) {
			d.addLogs(OServiceCustBody.Log.newBuilder().setLogRemark(State.s(log.getAsJsonObject(), "remark"))
					.setLogTime(State.s(log.getAsJsonObject(), "time")));
		}
		List<String> steps = new ArrayList<>(List.of("下单", "付款", "服务", "完成"));
		List<String> done = new ArrayList<>();
		o.getAsJsonArray("done").forEach(e -> done.add(e.getAsString()));
		done.stream().filter(s -> !steps.contains(s)).forEach(steps::add);
		for (String step : steps) {
			d.addProcess(OServiceCustBody.Process.newBuilder().setName(step).setStatus(done.contains(step)
					? OServiceCustBody.ProcessStatus.PROCESS_DONE : OServiceCustBody.ProcessStatus.PROCESS_UNDONE));
		}
		return OServiceCustBody.ViewOrderResp.newBuilder().setOrder(d).addAllButtonList(STAGES.get(State.s(o, "stage")).buttons)
				.setElse(OServiceCustBody.OrderElse.newBuilder().setBillTitle(State.s(o, "billTitle"))
						.setBillContent(State.s(o, "billContent")).setRemark(State.s(o, "remark"))).build();
	}

	static Object confirm(StandInServer.Req q) throws Exception {
		OServiceCustBody.ConfirmOrderReq req = OServiceCustBody.ConfirmOrderReq.parseFrom(q.body);
		advance(order(req.getUuId(), req.getUserId()), OServiceCustBody.Button.BTN_CONFIRM, "done", "确认服务完成", "完成");
		return OServiceCustBody.ConfirmOrderResp.getDefaultInstance();
	}

	static Object refund(StandInServer.Req q) throws Exception {
		OServiceCustBody.RefundApplyReq req = OServiceCustBody.RefundApplyReq.parseFrom(q.body);
		advance(order(req.getUuId(), req.getUserId()), OServiceCustBody.Button.BTN_REFUND, "refund", "申请退款", "退款");
		return OServiceCustBody.RefundApplyResp.getDefaultInstance();
	}

	/** 申诉（PHP 帧）：申诉内容记进订单日志；回的是记下的申诉 */
	static Object appeal(StandInServer.Req q) throws Exception {
		PhpServe.PBServeSaveAppealReq req = PhpServe.PBServeSaveAppealReq.parseFrom(q.body);
		advance(order(req.getOrderUUid(), req.getUid()), OServiceCustBody.Button.BTN_APPEAL, "appeal", "申诉：" + req.getContent(), "申诉");
		return req;
	}

	/** 订单的阶段：流程名、是否已接单、可用的按钮 */
	private record Stage(String name, boolean taken, List<OServiceCustBody.Button> buttons) {
	}

	private static final Map<String, Stage> STAGES = Map.of(
			"unpaid", new Stage("待付款", false, List.of(OServiceCustBody.Button.BTN_PAY)),
			"deposit", new Stage("已付定金", true, List.of(OServiceCustBody.Button.BTN_PAY_LEFT)),
			"paid", new Stage("服务中", true, List.of(OServiceCustBody.Button.BTN_CONFIRM, OServiceCustBody.Button.BTN_REFUND)),
			"done", new Stage("已完成", true, List.of(OServiceCustBody.Button.BTN_APPEAL)),
			"refund", new Stage("退款中", true, List.of(OServiceCustBody.Button.BTN_APPEAL)),
			"appeal", new Stage("申诉中", true, List.of()));

	/** 按钮 button 可用时把订单推到 stage，记日志和进度 */
	private static void advance(JsonObject order, OServiceCustBody.Button button, String stage, String log, String step) {
		if (!STAGES.get(State.s(order, "stage")).buttons.contains(button)) {
			throw new StandInServer.Fail("订单" + STAGES.get(State.s(order, "stage")).name + ",不能" + step);
		}
		order.addProperty("stage", stage);
		event(order, log, step);
	}

	private static void event(JsonObject order, String log, String step) {
		JsonObject row = new JsonObject();
		row.addProperty("remark", log);
		row.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		order.getAsJsonArray("logs").add(row);
		if (step != null) {
			order.getAsJsonArray("done").add(step);
		}
	}

	/** 用户的订单（先结清已付的支付单），没有时失败 */
	private static JsonObject order(String uuid, long uid) {
		JsonObject order = State.find(State.where(State.table("orders"), "uid", uid), "uuid", uuid);
		if (order == null) {
			throw new StandInServer.Fail("没有这个订单");
		}
		sync(order);
		return order;
	}

	/** 该付的一笔："1" 定金、"2" 全款、"3" 余款；其他阶段不能付 */
	private static String payType(JsonObject order) {
		switch (State.s(order, "stage")) {
		case "unpaid":
			return State.s(order, "payType");
		case "deposit":
			return "3";
		default:
			throw new StandInServer.Fail("订单" + STAGES.get(State.s(order, "stage")).name + ",无需支付");
		}
	}

	/**
	 * 为订单的一笔付款开支付单：创业券（定金不能用）先抵，钱包再抵，余下的 money 走收银台（State.payNo）；
	 * money 为 0 时立即付清。券和钱包在付清时才扣（{@link #settle}）。
	 */
	private static void pay(JsonObject order, String type, String cardIds, double walletAmount) {
		long uid = State.l(order, "uid");
		double due = "1".equals(type) ? State.d(order, "bail") : round(State.d(order, "full") - State.d(order, "paid"));
		double coupon = 0;
		JsonArray used = new JsonArray();
		for (String id : "1".equals(type) || cardIds.isEmpty() ? new String[0] : cardIds.split(",")) {
			JsonObject card = State.find(cards(uid, false), "cardId", id);
			if (card == null || State.d(card, "canUse") <= 0) {
				throw new StandInServer.Fail("创业券不可用: " + id);
			}
			double use = round(Math.min(State.d(card, "canUse"), due - coupon));
			coupon += use;
			JsonObject u = new JsonObject();
			u.addProperty("cardId", id);
			u.addProperty("use", use);
			used.add(u);
		}
		double wallet = round(Math.min(round(walletAmount), due - coupon));
		if (wallet > State.d(wallet(uid), "balance")) {
			throw new StandInServer.Fail("钱包余额不足");
		}
		double money = round(due - coupon - wallet);
		order.addProperty("paying", type);
		order.addProperty("due", due);
		order.add("cards", used);
		order.addProperty("wallet", wallet);
		order.addProperty("money", money);
		order.addProperty("payNo", money > 0 ? State.payNo(money, State.s(product("uuid", State.s(order, "prod")), "name")) : "");
		order.addProperty("pending", true);
		if (money == 0) {
			settle(order);
		}
	}

	/** 订单的支付单已付时结清那笔付款 */
	private static void sync(JsonObject order) {
		JsonObject pay = State.find(State.table("payments"), "payNo", State.s(order, "payNo"));
		if (State.b(order, "pending") && pay != null && State.b(pay, "paid")) {
			settle(order);
		}
	}

	/** 结清一笔付款：扣创业券和钱包，记已付金额；付满为服务中，否则为已付定金 */
	private static void settle(JsonObject order) {
		long uid = State.l(order, "uid");
		for (JsonElement e : order.getAsJsonArray("cards")) {
			JsonObject card = State.find(cards(uid, false), "cardId", State.s(e.getAsJsonObject(), "cardId"));
			card.addProperty("canUse", round(State.d(card, "canUse") - State.d(e.getAsJsonObject(), "use")));
		}
		JsonObject wallet = wallet(uid);
		wallet.addProperty("balance", round(State.d(wallet, "balance") - State.d(order, "wallet")));
		order.addProperty("paid", round(State.d(order, "paid") + State.d(order, "due")));
		order.addProperty("pending", false);
		boolean full = State.d(order, "paid") >= State.d(order, "full");
		order.addProperty("stage", full ? "paid" : "deposit");
		String type = State.s(order, "paying");
		event(order, ("1".equals(type) ? "支付定金￥" : "3".equals(type) ? "支付余款￥" : "支付全款￥") + money(State.d(order, "due")),
				full ? "付款" : null);
		if (full) {
			order.getAsJsonArray("done").add("服务");
		}
	}

	/** 用户的钱包：个人账户（表 accounts，uid、balance；BaseApi 的账户查询也回它），没有时开一个余额为 0 的户 */
	static JsonObject wallet(long uid) {
		JsonObject w = State.find(State.table("accounts"), "uid", uid);
		return w != null ? w : State.add("accounts", "uid", uid, "balance", 0.0);
	}

	/** 用户持有的创业券（表 cards，测试控制 wallet 发给他）；available 时只要还能抵用的 */
	private static List<JsonObject> cards(long uid, boolean available) {
		List<JsonObject> mine = State.where(State.table("cards"), "uid", uid);
		mine.removeIf(c -> available && State.d(c, "canUse") <= 0);
		return mine;
	}

	private static List<OServiceCustBody.Card> cards(long uid) {
		List<OServiceCustBody.Card> out = new ArrayList<>();
		for (JsonObject c : cards(uid, true)) {
			out.add(OServiceCustBody.Card.newBuilder().setCardId(State.l(c, "cardId")).setCardNo(State.s(c, "cardNo"))
					.setCardBal(State.d(c, "cardBal")).setCanUesBal(State.d(c, "canUse")).build());
		}
		return out;
	}

	private static OServiceCustBody.OrderInf.Builder info(JsonObject o) {
		return OServiceCustBody.OrderInf.newBuilder().setOrderSn(State.s(o, "sn")).setOrderMoney(State.d(o, "full"))
				.setOrderAreaName(regionName(State.l(o, "region")));
	}

	private static OServiceCustBody.Order.Builder head(JsonObject o) {
		Stage stage = STAGES.get(State.s(o, "stage"));
		return OServiceCustBody.Order.newBuilder().setId(State.l(o, "id")).setUuId(State.s(o, "uuid")).setProcedureName(stage.name)
				.setStatus(stage.taken ? OServiceCustBody.OrderStatus.ORDER_TAKEN : OServiceCustBody.OrderStatus.ORDER_UNTAKEN);
	}

	private static OServiceCustBody.OrderProd.Builder prod(JsonObject o) {
		return OServiceCustBody.OrderProd.newBuilder()
				.setProduct(product(product("uuid", State.s(o, "prod"))).setPrice(State.d(o, "price")))
				.setProdNum((int) State.l(o, "num"));
	}

	/** 服务商：接单后为订单的服务站，电话是其基地的服务热线 */
	private static OServiceCustBody.Server.Builder server(JsonObject o) {
		JsonObject store = store(State.s(o, "store"));
		OServiceCustBody.Server.Builder server = OServiceCustBody.Server.newBuilder();
		if (STAGES.get(State.s(o, "stage")).taken && store.has("name")) {
			server.setName(State.s(store, "name"))
					.setMobile(State.s(State.find(State.seed("bases"), "id", State.l(store, "base")), "serviceLine"));
		}
		return server;
	}

	private static OServiceCustBody.Product.Builder product(JsonObject p) {
		return OServiceCustBody.Product.newBuilder().setUuId(State.s(p, "uuid")).setSeq(State.s(p, "seq"))
				.setName(State.s(p, "name")).setDesc(State.s(p, "desc")).setImg(State.img(State.s(p, "img")))
				.setPrice(State.d(p, "price"));
	}

	private static JsonObject product(String key, String value) {
		JsonObject p = State.find(State.seed("products"), key, value);
		if (p == null) {
			throw new StandInServer.Fail("没有这个服务产品");
		}
		return p;
	}

	private static JsonObject store(String uuid) {
		JsonObject store = State.find(State.seed("stores"), "uuid", uuid);
		return store == null ? new JsonObject() : store;
	}

	private static OServiceCustBody.Area.Builder area(JsonObject a) {
		OServiceCustBody.Area.Builder b = OServiceCustBody.Area.newBuilder().setId(State.l(a, "id")).setName(State.s(a, "name"));
		for (JsonObject child : State.where(State.seed("areas"), "parent", State.l(a, "id"))) {
			b.addAreaList(area(child));
		}
		return b;
	}

	/** 地区和它的各级上级，由下往上，不含根 */
	private static List<JsonObject> upward(long region) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a = HomeApi.area(region); a.has("id") && State.l(a, "parent") != 0; a = HomeApi.area(State.l(a, "parent"))) {
			out.add(a);
		}
		return out;
	}

	/** 产品在地区服务：地区或它的上级在产品的 regions 里 */
	private static boolean supports(JsonObject p, long region) {
		return upward(region).stream().anyMatch(a -> State.strings(p, "regions").contains(State.s(a, "id")));
	}

	/** 规格在地区的价格：地区或上级在规格的 prices 里时用它，否则用规格的 price */
	private static double price(JsonObject c, long region) {
		JsonObject prices = c.has("prices") ? c.getAsJsonObject("prices") : new JsonObject();
		for (JsonObject a : upward(region)) {
			if (prices.has(State.s(a, "id"))) {
				return prices.get(State.s(a, "id")).getAsDouble();
			}
		}
		return State.d(c, "price");
	}

	private static String regionName(long region) {
		StringBuilder name = new StringBuilder();
		upward(region).forEach(a -> name.insert(0, State.s(a, "name")));
		return name.toString();
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	private static String money(double amount) {
		return String.format("%.2f", amount);
	}
}
