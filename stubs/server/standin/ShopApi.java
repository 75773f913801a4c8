// Stand-in backend, services shop area: the OService, Saas and PHP frames and the mall's area list (Store frame).
package standin;

import com.google.gson.JsonObject;
import com.pb.oservice.OServiceCustBody;
import com.pb.saas.SaasStub;

import static com.pb.oservice.OServiceStub.OServiceFrame.Cmd.*;
import static com.pb.saas.SaasStubFrame.SaasFrame.Cmd.*;
import static standin.StandInServer.on;

final class ShopApi {

	static void register() {
		on(cmd_fetch_store_list, ShopApi::storeList);
		on(Cmd_CtgyList, ShopApi::categoryList);
		on(Cmd_ProdList, ShopApi::productList);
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
}
