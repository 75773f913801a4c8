// Stand-in backend, door area: door access management (guard) and door opening (OpenDoor frame).
package standin;

final class DoorApi {

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
	}
}
