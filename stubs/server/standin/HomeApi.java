// Stand-in backend, home area: city lists, bases by city, adverts, activities by city, switch city, version document, push channel bind.
package standin;

import com.google.gson.JsonObject;
import com.google.protobuf.Message;
import com.pb.base.BaseCMDActivityStub;
import com.pb.base.BaseCMDStub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.pb.base.BasePBPackageStub.Command.*;
import static standin.StandInServer.on;

final class HomeApi {

	static void register() {
		on(cmd_fetch_base_city, HomeApi::baseCity);
		on(cmd_fetch_change_city_base, HomeApi::changeCityBase);
		on(cmd_fetch_base_list, HomeApi::baseList);
		on(cmd_fetch_advert_info, HomeApi::advert);
		on(cmd_fetch_ckb_activity_list_new, HomeApi::activityList);
		on("wx.client.example/client/version/", HomeApi::version);
		on(cmd_fetch_switch_city, HomeApi::switchCity);
		on("api.app.example/api/push/bind", HomeApi::bindChannel);
		// 测试控制：version?system=&app=&VersionCode=&BaseVersionCode=... 把给出的字段换进该应用的版本文档，只给 system 和 app 时回到种子里的
		StandInServer.control("version", q -> {
			String key = q.params.remove("system") + "/" + q.params.remove("app");
			State.table("versions").removeIf(row -> State.s(row, "key").equals(key));
			if (q.params.isEmpty()) {
				return version(key);
			}
			JsonObject doc = version(key).deepCopy();
			q.params.forEach(doc::addProperty);
			State.add("versions", "key", key, "doc", doc);
			return doc;
		});
	}

	/** 有基地的城市，按省分组 */
	static Object baseCity(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseCityResponse.Builder resp = BaseCMDStub.CMDBaseCityResponse.newBuilder().setErrorCode("1");
		for (JsonObject province : State.where(State.seed("areas"), "parent", root())) {
			BaseCMDStub.ProvinceBaseCode.Builder p = BaseCMDStub.ProvinceBaseCode.newBuilder().setProvinceName(State.s(province, "name"));
			for (JsonObject city : State.where(State.seed("areas"), "parent", State.l(province, "id"))) {
				if (!bases(State.l(city, "id")).isEmpty()) {
					p.addBaseCodeList(BaseCMDStub.BaseCodeTo.newBuilder().setCityId(State.l(city, "id")).setCityName(State.s(city, "name")));
				}
			}
			if (p.getBaseCodeListCount() > 0) {
				resp.addProvinceBaseCodeList(p);
			}
		}
		return resp.build();
	}

	/** 各城市和它的基地，按城市拼音首字母分组；搜索词匹配城市名或基地名 */
	static Object changeCityBase(StandInServer.Req q) throws Exception {
		String search = BaseCMDStub.CMDChangeCityBaseRequest.parseFrom(q.body).getCitySearchParam();
		Map<String, BaseCMDStub.CityInfo.Builder> groups = new TreeMap<>();
		for (JsonObject city : cities()) {
			BaseCMDStub.CityInfoTo.Builder c = BaseCMDStub.CityInfoTo.newBuilder()
					.setCityId(State.s(city, "id")).setCityName(State.s(city, "name"));
			for (JsonObject base : bases(State.l(city, "id"))) {
				if (State.s(city, "name").contains(search) || State.s(base, "name").contains(search)) {
					c.addCityBaseList(BaseCMDStub.CityBaseInfoTo.newBuilder().setBaseId(State.s(base, "id"))
							.setBaseName(State.s(base, "name")).setBaseAddress(State.s(base, "address")));
				}
			}
			if (c.getCityBaseListCount() > 0) {
				groups.computeIfAbsent(State.s(city, "py"), py -> BaseCMDStub.CityInfo.newBuilder().setCityFirstPinYin(py))
						.addCityInfoToList(c);
			}
		}
		BaseCMDStub.CMDChangeCityBaseResponse.Builder resp = BaseCMDStub.CMDChangeCityBaseResponse.newBuilder().setErrorCode("1");
		for (BaseCMDStub.CityInfo.Builder group : groups.values()) {
			resp.addCityInfoList(group);
		}
		return resp.build();
	}

	/** 一个城市的基地（没给城市时为全部），每页 10 个 */
	static Object baseList(StandInServer.Req q) throws Exception {
		BaseCMDStub.CMDBaseListRequest req = BaseCMDStub.CMDBaseListRequest.parseFrom(q.body);
		List<JsonObject> all = req.hasCityId() ? bases(req.getCityId()) : State.seed("bases");
		List<JsonObject> page = State.page(all, req.getLastIndex(), 10);
		BaseCMDStub.CMDBaseListResponse.Builder resp = BaseCMDStub.CMDBaseListResponse.newBuilder()
				.setErrorCode("1").setLastIndex(State.next(req.getLastIndex(), page));
		for (JsonObject base : page) {
			BaseCMDStub.BaseTo.Builder b = BaseCMDStub.BaseTo.newBuilder().setBaseId(State.l(base, "id"))
					.setBaseName(State.s(base, "name")).setBaseImageUrl(State.img(State.s(base, "img")))
					.setCityName(State.s(area(State.l(base, "city")), "name"))
					.setDistrictName(State.s(area(State.l(base, "district")), "name"))
					.setBaseActivityCnt(State.where(State.seed("activities"), "base", State.l(base, "id")).size());
			for (String label : State.strings(base, "labels")) {
				b.addBaseLableArr(BaseCMDStub.BaseLable.newBuilder().setBaseLableName(label));
			}
			resp.addBaseList(b);
		}
		return resp.build();
	}

	/** 某个广告位的图片 */
	static Object advert(StandInServer.Req q) throws Exception {
		String position = BaseCMDStub.CMDAdvertImageRequest.parseFrom(q.body).getAdvertPosition();
		BaseCMDStub.CMDAdvertImageResponse.Builder resp = BaseCMDStub.CMDAdvertImageResponse.newBuilder().setErrorCode("1");
		JsonObject adverts = State.seed.getAsJsonObject("adverts");
		for (String name : State.strings(adverts, position)) {
			resp.addAdvertImageList(State.img(name));
		}
		return resp.build();
	}

	/** 活动：状态 "1" 进行中（日期未过，近的在前）、"0" 已结束（近的在前）；给了城市名时只列该城市的 */
	static Object activityList(StandInServer.Req q) throws Exception {
		BaseCMDActivityStub.CMDCkbActivityRequest req = BaseCMDActivityStub.CMDCkbActivityRequest.parseFrom(q.body);
		boolean ongoing = "1".equals(req.getActivityStatus());
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject act : State.seed("activities")) {
			String city = cityName(act);
			if ((State.l(act, "day") >= 0) == ongoing && (!req.hasCityName() || req.getCityName().equals(city))) {
				list.add(act);
			}
		}
		list.sort(Comparator.comparingLong(act -> ongoing ? State.l(act, "day") : -State.l(act, "day")));
		BaseCMDActivityStub.CMDCkbActivityResponse.Builder resp = BaseCMDActivityStub.CMDCkbActivityResponse.newBuilder().setErrorCode("1");
		for (JsonObject act : list) {
			resp.addCkbActivityList(BaseCMDActivityStub.BaseActivity.newBuilder().setActivityId(State.l(act, "id"))
					.setTheme(State.s(act, "theme")).setPosterUrl(State.img(State.s(act, "poster")))
					.setActivityCityName(cityName(act)).setActivityTime(time(act)));
		}
		return resp.build();
	}

	/** 版本文档，按查询串的 system 和 app 取 */
	static Object version(StandInServer.Req q) {
		return version(q.params.get("system") + "/" + q.params.get("app"));
	}

	/** 测试设过的版本文档，否则种子里的 */
	static JsonObject version(String key) {
		JsonObject set = State.find(State.table("versions"), "key", key);
		JsonObject doc = set != null ? set.getAsJsonObject("doc") : State.seed.getAsJsonObject("versions").getAsJsonObject(key);
		if (doc == null) {
			throw new StandInServer.Fail("没有这个应用的版本");
		}
		return doc;
	}

	/** 切换城市：有基地的城市按拼音首字母分组，即不带搜索词的 changeCityBase（两个回复的字段相同） */
	static Object switchCity(StandInServer.Req q) throws Exception {
		return BaseCMDStub.CMDSwitchCityResponse.parseFrom(((Message) changeCityBase(q)).toByteArray());
	}

	/** 推送通道绑定：记下设备的 channelId 和用户，同一通道再绑时换成新的用户 */
	static Object bindChannel(StandInServer.Req q) {
		String channelId = q.params.get("channelId");
		if (channelId == null || channelId.isEmpty()) {
			return Map.of("result", "0", "message", "缺少 channelId");
		}
		State.table("channels").removeIf(row -> State.s(row, "channelId").equals(channelId));
		State.add("channels", "channelId", channelId, "appKey", q.params.get("appKey"), "uid", q.params.get("uid"),
				"device", q.params.get("device"));
		return Map.of("result", "1", "message", "绑定成功");
	}

	static long root() {
		return State.l(State.find(State.seed("areas"), "parent", 0), "id");
	}

	static JsonObject area(long id) {
		JsonObject area = State.find(State.seed("areas"), "id", id);
		return area == null ? new JsonObject() : area;
	}

	/** 城市：有拼音首字母的地区 */
	static List<JsonObject> cities() {
		List<JsonObject> cities = new ArrayList<>();
		for (JsonObject area : State.seed("areas")) {
			if (area.has("py")) {
				cities.add(area);
			}
		}
		return cities;
	}

	static List<JsonObject> bases(long cityId) {
		return State.where(State.seed("bases"), "city", cityId);
	}

	/** 活动所在基地的城市名 */
	static String cityName(JsonObject activity) {
		JsonObject base = State.find(State.seed("bases"), "id", State.l(activity, "base"));
		return State.s(area(State.l(base, "city")), "name");
	}

	/** 活动时间：今天加 day 天，"yyyy-MM-dd HH:mm" */
	static String time(JsonObject activity) {
		return LocalDate.now().plusDays(State.l(activity, "day")) + " " + State.s(activity, "time");
	}
}
