// Part of the replacement for the app's back-end servers (stubs/server), which can't be had here: the
// net-login portal, the QR server and the VPN record.
package com.bribetor.stubserver;

import static com.bribetor.stubserver.StubServer.LOCK;
import static com.bribetor.stubserver.StubServer.json;
import static com.bribetor.stubserver.StubServer.nextId;
import static com.bribetor.stubserver.StubServer.now;
import static com.bribetor.stubserver.StubServer.str;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the replacement server for tests and the start runner: the net-login portal (rasPortal/*.do,
 * form field req), the QR server (gssnp-qrcode/*, raw JSON) and the VPN record (vpnRecord/vpnAuth, GET
 * with req). Replies carry res_code ("0" = success) and msg. Broadband accounts, the school list with
 * net types, the proxy policy and the app version come from seed.json; codes, sessions, bindings of
 * phones (imei) to accounts, QR codes and proxy/VPN records are kept in memory.
 */
final class PortalApi {

	private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Object> netSchools;
	private final Map<String, Object> proxyPolicy;
	private final Map<String, Object> version;
	/** Last code sent to each number: {code, token}. */
	private final Map<String, String[]> codes = new LinkedHashMap<String, String[]>();
	/** Sessions by id: user_name, user_ip, kind, start and end (ms; end 0 while online). */
	private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<String, Map<String, Object>>();
	/** Phone (imei) to the account bound to it. */
	private final Map<String, String> bindings = new LinkedHashMap<String, String>();
	/** QR uuid to "waiting" (scanned) or "online". */
	private final Map<String, String> qr = new LinkedHashMap<String, String>();
	private final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	private final Random random = new Random();

	@SuppressWarnings("unchecked")
	PortalApi(Map<String, Object> seed) {
		for (Object o : (List<Object>) seed.get("portalAccounts")) {
			Map<String, Object> a = (Map<String, Object>) o;
			accounts.put(str(a.get("user_name")), new LinkedHashMap<String, Object>(a));
		}
		netSchools = (List<Object>) seed.get("netSchools");
		proxyPolicy = (Map<String, Object>) seed.get("proxyPolicy");
		version = (Map<String, Object>) seed.get("version");
	}

	void handle(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		Map<String, Object> req = json(p.containsKey("req") ? p.get("req") : p.get(""));
		String op = path.substring(path.lastIndexOf('/') + 1);
		Map<String, Object> r;
		synchronized (LOCK) {
			r = answer(op, req, ex.getRemoteAddress().getAddress().getHostAddress());
		}
		if (!r.containsKey("msg")) {
			r.put("msg", "0".equals(r.get("res_code")) ? "成功" : "");
		}
		StubServer.sendJson(ex, r);
	}

	private Map<String, Object> answer(String op, Map<String, Object> q, String ip) {
		String user = str(q.get("user_name"));
		Map<String, Object> account = accounts.get(user);
		if (op.equals("clientUpdate.do")) {
			return CampusApi.update(version, str(q.get("curr_var")), reply("0", null));
		}
		if (op.equals("schoolNetTypeList.do")) {
			return reply("0", null, "list", netSchools);
		}
		if (op.equals("getSms.do") || op.equals("getSmsPwd.do")) {
			String mobile = str(q.get("mobile"));
			if (!accounts.containsKey(mobile)) {
				return reply("1", "该号码未开通校园宽带业务", "auth_code", "", "token_id", "");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			String token = "tk" + nextId();
			codes.put(mobile, new String[] { code, token });
			// in place of a text message: the code goes to the server's standard output
			System.out.println("portal SMS code for " + mobile + ": " + code);
			// the client compares MD5Util.toMD5(entered code), which writes upper-case hex
			return reply("0", "短信已发送", "auth_code", StubServer.md5(code).toUpperCase(), "token_id", token);
		}
		if (op.equals("getUserSchool.do")) {
			if (account == null) {
				return reply("1", "账号不存在");
			}
			return reply("0", null, "school_name", account.get("school_name"));
		}
		if (op.equals("userAuth.do") || op.equals("auth.do")) {
			String token = str(q.get("token_id"));
			String pwd = str(q.get("password"));
			boolean ok;
			if (!token.isEmpty()) {
				String[] c = codes.get(user);
				ok = c != null && c[1].equals(token) && c[0].equals(pwd);
			} else {
				ok = account != null && str(account.get("password")).equals(pwd);
			}
			if (!ok) {
				return reply("1", account == null ? "账号不存在" : "账号或密码错误", "session_id", "");
			}
			return reply("0", "认证成功", "session_id", open(user, str(q.get("user_ip")), "wifi"));
		}
		if (op.equals("authWithOutPwd.do")) {
			if (account == null || !user.equals(bindings.get(str(q.get("imei"))))) {
				return reply("1", "该账号未绑定本机，请用密码登录", "session_id", "");
			}
			return reply("0", "认证成功", "session_id", open(user, str(q.get("user_ip")), "wifi"));
		}
		if (op.equals("check.do")) {
			Map<String, Object> s = sessions.get(str(q.get("session_id")));
			return s != null && ((Long) s.get("end")) == 0 ? reply("0", "在线") : reply("1", "已下线");
		}
		if (op.equals("quit.do")) {
			Map<String, Object> s = sessions.get(str(q.get("session_id")));
			if (s == null || ((Long) s.get("end")) != 0) {
				return reply("1", "会话不存在");
			}
			s.put("end", System.currentTimeMillis());
			s.put("quit_type", str(q.get("quit_type")));
			return reply("0", "下线成功");
		}
		if (op.equals("wifiTime.do")) {
			String mobile = str(q.get("mobile"));
			if (!accounts.containsKey(mobile)) {
				return reply("1", "未查询到上网记录");
			}
			long ms = 0;
			for (Map<String, Object> s : sessions.values()) {
				if (mobile.equals(s.get("user_name"))) {
					long end = (Long) s.get("end");
					ms += (end == 0 ? System.currentTimeMillis() : end) - (Long) s.get("start");
				}
			}
			long sec = ms / 1000;
			return reply("0", null, "flowTime", "您的累计上网时长为" + sec / 3600 + "小时" + sec % 3600 / 60 + "分" + sec % 60 + "秒");
		}
		if (op.equals("changePwd.do")) {
			if (account == null) {
				return reply("1", "账号不存在");
			}
			if (!codeOk(user, str(q.get("auth_code")))) {
				return reply("1", "短信验证码错误或已过期");
			}
			if (str(q.get("new_pass")).isEmpty()) {
				return reply("1", "新密码不能为空");
			}
			account.put("password", str(q.get("new_pass")));
			return reply("0", "密码修改成功");
		}
		if (op.equals("antiPorxy.do")) {
			if (!accounts.containsKey(user)) {
				return reply("1", "账号不存在");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("is_android", proxyPolicy.get("is_android"));
			return reply("0", null, "android_info", info, "dur_time", proxyPolicy.get("dur_time"), "is_notic", proxyPolicy.get("is_notic"));
		}
		if (op.equals("userPorxy.do") || op.equals("vpnAuth")) {
			String name = op.equals("vpnAuth") ? user : str(q.get("user_account"));
			if (!accounts.containsKey(name)) {
				return reply("1", "账号不存在");
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>(q);
			rec.put("op", op);
			rec.put("time", now());
			records.add(rec);
			if (op.equals("userPorxy.do")) {
				return reply("0", "已记录");
			}
			// the previous VPN session that the phone reports ends now; a new one opens
			Map<String, Object> last = sessions.get(str(q.get("l_session_id")));
			if (last != null && ((Long) last.get("end")) == 0) {
				last.put("end", System.currentTimeMillis());
			}
			return reply("0", null, "session_id", open(name, str(q.get("user_ip")), "vpn"));
		}
		if (op.equals("mobileBonding") || op.equals("mobileBondingByAuthCode")) {
			if (account == null) {
				return reply("1", "账号不存在");
			}
			String pwd = str(q.get("password"));
			boolean ok = "1".equals(q.get("password_type")) ? codeOk(user, pwd) : str(account.get("password")).equals(pwd);
			if (op.equals("mobileBondingByAuthCode")) {
				ok = ok && codeOk(user, str(q.get("auth_code")));
			} else if (!str(q.get("session_id")).isEmpty()) {
				ok = ok && sessions.containsKey(q.get("session_id")) && user.equals(sessions.get(q.get("session_id")).get("user_name"));
			}
			if (!ok || str(q.get("imei")).isEmpty()) {
				return reply("1", "绑定失败：账号、密码或验证码错误");
			}
			bindings.put(str(q.get("imei")), user);
			return reply("0", "绑定成功");
		}
		if (op.equals("mobileStatus") || op.equals("mobileStateVPN")) {
			String uuid = str(q.get("uuid"));
			if (uuid.isEmpty()) {
				return reply("1", "二维码无效");
			}
			if (!user.equals(bindings.get(str(q.get("imei"))))) {
				return reply("1", "该账号未绑定本机");
			}
			if (op.equals("mobileStateVPN")) {
				if (account == null || !str(account.get("password")).equals(str(q.get("password")))) {
					return reply("1", "宽带密码错误");
				}
				qr.put(uuid, "online");
				open(user, "", "vpn-pc");
				return reply("0", "已授权");
			}
			String state = qr.get(uuid);
			if ("online".equals(state)) {
				return reply("0", "该设备已在线", "status", "2");
			}
			if ("0".equals(q.get("type"))) {
				qr.put(uuid, "waiting");
				return reply("0", "等待确认", "status", "3");
			}
			if (!"waiting".equals(state)) {
				return reply("0", "二维码已失效，请刷新后重新扫描", "status", "4");
			}
			qr.put(uuid, "online");
			open(user, "", "qr-pc");
			return reply("0", "上网成功", "status", "1");
		}
		return reply("1", "未知接口 " + op);
	}

	private boolean codeOk(String mobile, String code) {
		String[] c = codes.get(mobile);
		return c != null && !code.isEmpty() && c[0].equals(code);
	}

	/** Whether a portal (Wi-Fi) session is open for the phone at that address (the user_ip it logged in with). */
	boolean online(String ip) {
		synchronized (LOCK) {
			for (Map<String, Object> s : sessions.values()) {
				if ("wifi".equals(s.get("kind")) && ip.equals(s.get("user_ip")) && ((Long) s.get("end")) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens a session; an account's earlier open session of the same kind ends. */
	private String open(String user, String ip, String kind) {
		long now = System.currentTimeMillis();
		for (Map<String, Object> s : sessions.values()) {
			if (user.equals(s.get("user_name")) && kind.equals(s.get("kind")) && ((Long) s.get("end")) == 0) {
				s.put("end", now);
			}
		}
		String id = "s" + nextId();
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("user_name", user);
		s.put("user_ip", ip);
		s.put("kind", kind);
		s.put("start", now);
		s.put("end", 0L);
		sessions.put(id, s);
		return id;
	}

	static Map<String, Object> reply(String code, String msg, Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("res_code", code);
		if (msg != null) {
			r.put("msg", msg);
		}
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}
}
