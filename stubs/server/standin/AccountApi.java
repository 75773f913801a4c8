// Stand-in backend, account area: sign-in (SSO), passport, user info, profile and avatar, and the forum's user-info call cmd_fetch_user_vip.
package standin;

final class AccountApi {

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
	}
}
