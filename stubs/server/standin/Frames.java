// Stand-in backend: the nine kinds of protobuf frame the app posts, decoded into command and body and answered in the same envelope.
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pb.base.BaseCMDStub;
import com.pb.base.BasePBPackageStub;
import com.pb.bbs.BbsFrame;
import com.pb.opendoor.IGuardManage;
import com.pb.opendoor.OpenDoorFrame;
import com.pb.oservice.OServiceStub;
import com.pb.oshop.OStoreFrame;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;
import com.pb.php.PhpServiceFrame;
import com.pb.saas.SaasStubFrame;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

final class Frames {

	/** 帧的种类和收它的地址（host + path）；GUARD 没有信封，操作名是路径最后一段 */
	enum Kind {
		BASE("api.app.example/api/base/cmd", "cmd.example/api/base/cmd", "api.service.example/api/base/center/cmd"),
		BBS("open.forum-service.example/saas/api/bbs/cmd"),
		OSERVICE("service.vendor.example/oservice/api/cmd"),
		SAAS("open.vendor.example/saas/api/store/cmd"),
		STORE("mall.example/api/storeMag/cmd"),
		OPENDOOR("iot.example/api/guard/cmd"),
		PAYMENT("api.core.service.example/api/cashier/cmd", "charge.service.example/api/charge/cmd"),
		PHP("service.vendor.example/api/index"),
		GUARD("guard.example/api/cmd/");

		private final String[] urls;

		Kind(String... urls) {
			this.urls = urls;
		}

		static Kind of(String hostPath) {
			for (Kind kind : values()) {
				for (String url : kind.urls) {
					if (url.equals(hostPath) || url.endsWith("/") && hostPath.startsWith(url)) {
						return kind;
					}
				}
			}
			return null;
		}
	}

	/** 拆开请求帧：填 q.frame、q.key（命令枚举，门禁为 host + path）、q.cmd、q.body、q.uid；签名不符时抛 Fail */
	static void decode(StandInServer.Req q) throws InvalidProtocolBufferException {
		String token = null;
		ByteString body;
		switch (q.kind) {
		case BASE: {
			BasePBPackageStub.Package f = BasePBPackageStub.Package.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getPackageCommand().getCommand();
			body = f.getPackageExtData();
			break;
		}
		case OPENDOOR: {
			OpenDoorFrame.Package f = OpenDoorFrame.Package.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getPackageCommand().getCommand();
			body = f.getPackageExtData();
			break;
		}
		case PAYMENT: {
			PaymentFrame.Package f = PaymentFrame.Package.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getPackageCommand().getCommand();
			body = f.getPackageExtData();
			break;
		}
		case BBS: {
			BbsFrame.BBSFrame f = BbsFrame.BBSFrame.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getCmd();
			body = f.getBody();
			token = f.hasBody() ? f.getAccessToken() : null;
			break;
		}
		case OSERVICE: {
			OServiceStub.OServiceFrame f = OServiceStub.OServiceFrame.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getCmd();
			q.uid = f.getUid();
			body = f.getBody();
			token = f.hasBody() ? f.getAccessToken() : null;
			break;
		}
		case SAAS: {
			SaasStubFrame.SaasFrame f = SaasStubFrame.SaasFrame.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getCmd();
			body = f.getBody();
			token = f.hasBody() ? f.getAccessToken() : null;
			break;
		}
		case STORE: {
			OStoreFrame.StoreFrame f = OStoreFrame.StoreFrame.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getCmd();
			body = f.getBody();
			break;
		}
		case PHP: {
			PhpServiceFrame.PBPHPFrame f = PhpServiceFrame.PBPHPFrame.parseFrom(q.raw);
			q.frame = f;
			q.key = f.getCmd();
			q.uid = f.getUid();
			body = f.getExtensionData();
			break;
		}
		default:
			q.key = q.host + q.path;
			body = ByteString.copyFrom(q.raw);
		}
		q.cmd = q.kind == Kind.GUARD ? q.path.substring(q.path.lastIndexOf('/') + 1) : q.key.toString();
		q.body = body.toByteArray();
		// 应用用 SignUtil 给消息体签名: MD5 的小写十六进制
		if (token != null && !token.equals(md5(q.body))) {
			throw new StandInServer.Fail("access_token 校验失败");
		}
	}

	private static String md5(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 回复帧：沿用请求帧，换上回复体和状态。fail 非空时为失败回复，失败文字放在应用读取的每个地方
	 * （包的 detail / return_msg、消息体的 error_code "0" + error_message、门禁的 common_resp）。
	 * 论坛和商城帧只在帧本身解不开时回 code_500（应用那时只显示"请求失败"），其余失败回 code_200 加失败的消息体。
	 */
	static byte[] reply(StandInServer.Req q, byte[] data, String fail) {
		boolean ok = fail == null;
		ByteString body = ByteString.copyFrom(ok ? data : new byte[0]);
		ByteString error = ok ? body : BaseCMDStub.CMDBaseIncubationResponse.newBuilder()
				.setErrorCode("0").setErrorMessage(fail).build().toByteString();
		switch (q.kind) {
		case BASE: {
			BasePBPackageStub.Package.Builder f = q.frame instanceof BasePBPackageStub.Package p
					? p.toBuilder() : BasePBPackageStub.Package.newBuilder();
			if (!ok) {
				f.getPackageCommandBuilder().setDetail(fail);
			}
			return f.setPackageExtData(error).setStatus(ok ? BasePBPackageStub.PackageStatus.STATUS_OK
					: BasePBPackageStub.PackageStatus.STATUS_FAIL).build().toByteArray();
		}
		case OPENDOOR: {
			OpenDoorFrame.Package.Builder f = q.frame instanceof OpenDoorFrame.Package p
					? p.toBuilder() : OpenDoorFrame.Package.newBuilder();
			if (!ok) {
				f.getPackageCommandBuilder().setDetail(fail);
			}
			return f.setPackageExtData(error).setStatus(ok ? OpenDoorFrame.PackageStatus.STATUS_OK
					: OpenDoorFrame.PackageStatus.STATUS_FAIL).build().toByteArray();
		}
		case PAYMENT: {
			PaymentFrame.Package.Builder f = q.frame instanceof PaymentFrame.Package p
					? p.toBuilder() : PaymentFrame.Package.newBuilder();
			return f.setPackageExtData(ok ? body : PaymentStub.CmdChargeApiCashierMobilePayResp.newBuilder()
					.setErrorMessage(fail).build().toByteString())
					.setStatus(ok ? PaymentFrame.CMDResultStatus.SUCCESS : PaymentFrame.CMDResultStatus.ERROR)
					.build().toByteArray();
		}
		case BBS: {
			BbsFrame.BBSFrame.Builder f = q.frame instanceof BbsFrame.BBSFrame p
					? p.toBuilder() : BbsFrame.BBSFrame.newBuilder();
			return f.clearAccessToken().setBody(error).setResponseStatus(q.key != null ? BbsFrame.BBSFrame.Status.code_200
					: BbsFrame.BBSFrame.Status.code_500).build().toByteArray();
		}
		case OSERVICE: {
			OServiceStub.OServiceFrame.Builder f = q.frame instanceof OServiceStub.OServiceFrame p
					? p.toBuilder() : OServiceStub.OServiceFrame.newBuilder();
			if (!ok) {
				f.setReturnMsg(fail);
			}
			return f.clearAccessToken().setBody(body).setReturnStatus(ok ? OServiceStub.OServiceFrame.ReturnStatus.RETURN_OK
					: OServiceStub.OServiceFrame.ReturnStatus.RETURN_FAIL).build().toByteArray();
		}
		case SAAS: {
			SaasStubFrame.SaasFrame.Builder f = q.frame instanceof SaasStubFrame.SaasFrame p
					? p.toBuilder() : SaasStubFrame.SaasFrame.newBuilder();
			return f.clearAccessToken().setBody(body).build().toByteArray();
		}
		case STORE: {
			OStoreFrame.StoreFrame.Builder f = q.frame instanceof OStoreFrame.StoreFrame p
					? p.toBuilder() : OStoreFrame.StoreFrame.newBuilder();
			return f.setBody(error).setResponseStatus(q.key != null ? OStoreFrame.StoreFrame.Status.code_200
					: OStoreFrame.StoreFrame.Status.code_500).build().toByteArray();
		}
		case PHP: {
			PhpServiceFrame.PBPHPFrame.Builder f = q.frame instanceof PhpServiceFrame.PBPHPFrame p
					? p.toBuilder() : PhpServiceFrame.PBPHPFrame.newBuilder();
			return f.setExtensionData(body).build().toByteArray();
		}
		default:
			return ok ? data : IGuardManage.IGuardFrame.SaveMemberResp.newBuilder().setCommonResp(
					IGuardManage.IGuardFrame.CommonResp.newBuilder().setResult(0).setMessage(fail)).build().toByteArray();
		}
	}
}
