// Stand-in backend, booking area: work stations, rooms, my bookings, membership apply, pay and renew, code lists.
package standin;

final class BookingApi {

	/** 登记本区的操作：StandInServer.on(命令枚举值或 host + path, 操作) */
	static void register() {
	}
}
