/*
 * Turns a DeviceSettings into short readable summaries for preference screens, each built by
 * filling localized format resources. connectionSummary picks a connection description by data
 * source type, casting the settings object to the matching source class. It then joins that
 * description with the data assembly and reconnect summaries using " | ". connectSummary pairs the
 * initial connect attempts and delay with the same reconnect part, while formatMillis and
 * sslSummary supply shared fragments.
 */
package com.milerio.stdio.android.preference;

import android.content.Context;

import app.connection.BluetoothDataSource;
import app.connection.HostPortDataSource;
import app.connection.HttpDataSource;
import app.connection.PortDataSource;
import app.connection.SppDataSource;
import app.connection.SslConfig;
import app.connection.TcpClientDataSource;
import app.connection.TcpServerDataSource;
import app.connection.UdpClientDataSource;
import app.connection.UdpServerDataSource;
import app.connection.WebSocketClientSettings;
import comm.channel.DeviceSettings;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

public class StdioSummaryFormatter {

	/**
	 * The value is inserted as text, so callers convert numbers with Integer.toString first.
	 */
	public static String formatMillis(Context context, String value) {
		return String.format(context.getString(R.string.stdio_preferences_item_summary_ms), value);
	}

	/**
	 * When assembly is off, only the off text is returned. When it is on, size, timeout and
	 * delimiter each contribute either their value or their own off text, so the joined list
	 * always has three entries.
	 */
	public static String deviceDataSummary(Context context, DeviceSettings config) {
		String summary;
		if (config.isDataAssemblyActive()) {

			String dataSize;
			if (config.isDataSizeEnabled()) {
				dataSize = Integer.toString(config.getDataSize());
				dataSize = String.format(context.getString(R.string.stdio_preferences_item_summary_bytes), dataSize);
			} else {
				dataSize = context.getString(R.string.stdio_preferences_device_data_size_summary_off);
			}

			String dataTimeout;
			if (config.isDataTimeoutEnabled()) {
				dataTimeout = Integer.toString(config.getDataTimeout());
				dataTimeout = formatMillis(context, dataTimeout);
			} else {
				dataTimeout = context.getString(R.string.stdio_preferences_device_data_timeout_summary_off);
			}

			String dataDelimiter = null;
			if (config.isDataDelimiterEnabled()) {
				dataDelimiter = config.getDelimiter();
				// The delimiter string is placed into the format unchanged.
				dataDelimiter = String.format(context.getString(R.string.stdio_preferences_device_data_delimiter_summary_on), dataDelimiter);
			} else {
				dataDelimiter = context.getString(R.string.stdio_preferences_device_data_delimiter_summary_off);
			}

			String[] parts = new String[] { dataSize, dataTimeout, dataDelimiter };
			// For example, size 64 enabled with timeout and delimiter off gives the bytes text for
			// 64 followed by the two off texts, comma-separated, inside the assembly-on resource.
			summary = String.format(context.getString(R.string.stdio_preferences_device_data_assembly_summary_on), NetUtils.join(parts, ", "));

		} else {
			summary = context.getString(R.string.stdio_preferences_device_data_assembly_summary_off);
		}
		return summary;
	}

	public static String connectionSummary(Context context, DeviceSettings config) {
		String summary;
		// An invalid config returns the unconfigured text at once, so none of the casts below run
		// on it.
		if (!config.isValid()) {
			summary = context.getString(R.string.stdio_preferences_bluetooth_client_summary_unconfigured);
		} else {
			String connectionPart;
			// Each case casts getDataSourceSettings to the class for that type; if the object is
			// of another class, the cast throws ClassCastException.
			switch (config.getDataSourceType()) {
			case BLUETOOTH_CLIENT:
				connectionPart = context.getString(R.string.stdio_preferences_bluetooth_client_summary);
				final BluetoothDataSource btSettings = (BluetoothDataSource) config.getDataSourceSettings();
				// Address and name fill the device format first, and that result fills the client
				// format's single placeholder.
				connectionPart = String.format(connectionPart, String.format(context.getString(R.string.stdio_preferences_bluetooth_device_summary), btSettings.getAddress(), btSettings.getName()));
				break;
			case BLUETOOTH_SERVER:
				connectionPart = context.getString(R.string.stdio_preferences_bluetooth_server_summary);
				final SppDataSource sppSettings = (SppDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, sppSettings.getServiceName());
				break;
			case HTTP_CLIENT:
				connectionPart = context.getString(R.string.stdio_preferences_http_client_summary);
				final HttpDataSource httpSettings = (HttpDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, httpSettings.getHost(), httpSettings.getMethod().toString());
				// The SSL on or off text is appended after a comma.
				connectionPart = NetUtils.join(new String[] { connectionPart, sslSummary(context, httpSettings.getSslConfig()) }, ", ");
				break;
			case TCP_CLIENT:
				// TCP, UDP and WebSocket clients share the inet client format with host and port,
				// while the servers below share the inet server format with the port only.
				connectionPart = context.getString(R.string.stdio_preferences_inet_client_summary);
				final HostPortDataSource tcpClient = (TcpClientDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, tcpClient.getHost(), Integer.toString(tcpClient.getPort()));
				break;
			case TCP_SERVER:
				connectionPart = context.getString(R.string.stdio_preferences_inet_server_summary);
				final TcpServerDataSource tcpServer = (TcpServerDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, Integer.toString(tcpServer.getPort()));
				break;
			case UDP_CLIENT:
				connectionPart = context.getString(R.string.stdio_preferences_inet_client_summary);
				final HostPortDataSource udpClient = (UdpClientDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, udpClient.getHost(), Integer.toString(udpClient.getPort()));
				break;
			case UDP_SERVER:
				connectionPart = context.getString(R.string.stdio_preferences_inet_server_summary);
				final UdpServerDataSource udpServer = (UdpServerDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, Integer.toString(udpServer.getPort()));
				break;
			case WEBSOCKET_CLIENT:
				connectionPart = context.getString(R.string.stdio_preferences_inet_client_summary);
				final WebSocketClientSettings wsClient = (WebSocketClientSettings) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, wsClient.getHost(), Integer.toString(wsClient.getPort()));
				connectionPart = NetUtils.join(new String[] { connectionPart, sslSummary(context, wsClient.getSettings()) }, ", ");
				break;
			case WEBSOCKET_SERVER:
				connectionPart = context.getString(R.string.stdio_preferences_inet_server_summary);
				final PortDataSource portSettings = (PortDataSource) config.getDataSourceSettings();
				connectionPart = String.format(connectionPart, Integer.toString(portSettings.getPort()));
				break;
			default:
				// A type with no case here leaves an empty connection part, which is still passed
				// to join.
				connectionPart = "";
				break;
			}

			// The three parts, in this order, are connection, data assembly and reconnect.
			summary = NetUtils.join(new String[] { connectionPart, deviceDataSummary(context, config), reconnectSummary(context, config) }, " | ");
		}
		return summary;
	}
	
	/**
	 * Only client-side source types with reconnect enabled report attempts and delay, so a server
	 * type shows the off text even when reconnect is enabled in the config.
	 */
	private static String reconnectSummary(Context context, DeviceSettings config) {
		String reconnectPart;
		if (config.getDataSourceType().isClientSide() && config.isReconnectEnabled()) {
			String reconAttemps = Integer.toString(config.getReconnectAttempts());
			String reconnectDelay = Integer.toString(config.getReconnectDelay());
			reconnectDelay = formatMillis(context, reconnectDelay);
			// For example, 3 attempts and a 1000 delay fill the on format with "3" and the
			// millisecond text for "1000".
			reconnectPart = String.format(context.getString(R.string.stdio_preferences_device_reconnect_summary_on), reconAttemps, reconnectDelay);
		} else {
			reconnectPart = context.getString(R.string.stdio_preferences_device_reconnect_summary_off);
		}
		return reconnectPart;
	}

	/**
	 * Unlike the reconnect part, the connect attempts and delay are shown for every source type.
	 */
	public static String connectSummary(Context context, DeviceSettings config) {

		String connectAttemps = Integer.toString(config.getConnectAttempts());
		String connectDelay = Integer.toString(config.getConnectDelay());
		connectDelay = formatMillis(context, connectDelay);
		// connectDelay is reused here and now holds the whole connect sentence, not just the
		// delay.
		connectDelay = String.format(context.getString(R.string.stdio_preferences_device_connect_summary), connectAttemps, connectDelay);

		String reconnectPart = reconnectSummary(context, config);
		return NetUtils.join(new String[] { connectDelay, reconnectPart }, " | ");
	}

	/**
	 * Chooses the on or off text from isSslEnabled alone; the config must be non-null or the call
	 * throws.
	 */
	private static String sslSummary(Context context, SslConfig config) {
		if (config.isSslEnabled()) {
			return context.getString(R.string.stdio_preferences_ssl_summary_on);
		}
		return context.getString(R.string.stdio_preferences_ssl_summary_off);
	}

}
