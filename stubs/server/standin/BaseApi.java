// Stand-in backend, base area: base detail, serve and activity lists, activity detail, sign-up list, incubation, sign-ups and their pay order, the cashier and charge account.
package standin;

final class BaseApi {

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
	}
}
