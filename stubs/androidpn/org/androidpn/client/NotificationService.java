// Stand-in for the push client (推送客户端替身), used here for running and testing the app.
package org.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 推送客户端的替身(stand-in)：本应用运行和测试时使用，不讲XMPP。
 * 启动后在后台线程连接host:port，发送一行"用户名 apikey"，
 * 服务器回答"OK"时设置Constants.xmppManager并广播MESSAGE_NOTIFICATION_SUCCESS。
 */
public class NotificationService extends Service {

	private static final int TIMEOUT = 10000;

	private volatile Socket socket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final String host = pref.getString(Constants.HOST, "");
		final String port = pref.getString(Constants.PORT, "");
		final String apikey = pref.getString(Constants.API_KEY, "");
		final String username = getDeviceUsername(pref);
		new Thread(new Runnable() {
			public void run() {
				connect(host, port, username, apikey);
			}
		}, "NotificationService").start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止服务时断开尚未完成的连接，之后不再广播
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 本设备的用户名：第一次随机生成并保存 */
	private String getDeviceUsername(SharedPreferences pref) {
		String username = pref.getString(Constants.XMPP_USERNAME, "");
		if (username.length() == 0) {
			username = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(Constants.XMPP_USERNAME, username).commit();
		}
		return username;
	}

	private void connect(String host, String port, String username, String apikey) {
		try (Socket s = new Socket()) {
			socket = s;
			s.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write(username + " " + apikey + "\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			if ("OK".equals(in.readLine())) {
				Constants.xmppManager = new XmppManager(username);
				sendBroadcast(new Intent(Constants.ACTION_NOTIFICATION_SUCCESS));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			socket = null;
		}
	}
}
