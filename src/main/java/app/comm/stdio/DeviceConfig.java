/*
 * Declares setters for a StdIO device's settings and getters for only some of them. Name, enabled
 * state, connect delay, the reconnect values, the data assembly switches and the read buffer can
 * be set but not read back through this interface. Connect attempts and timeout, data timeout and
 * size, delimiter and its inclusion flag have both.
 */
package app.comm.stdio;

import app.stdio.OverflowPolicy;

/**
 * Configuration of a StdIO device: name, connect timing, data assembly and read buffer.
 */
public interface DeviceConfig {
    void setName(String name);

    void setEnabled(boolean enabled);

    int getConnectAttempts();

    void setConnectAttempts(int connectAttempts);

    int getConnectTimeout();

    void setConnectTimeout(int connectTimeout);

    void setConnectDelay(int connectDelay);

    void setReconnectAttempts(int reconnectAttempts);

    void setReconnectDelay(int reconnectDelay);

    void setDataAssemblyEnabled(boolean dataAssemblyEnabled);

    void setDataTimeoutEnabled(boolean dataTimeoutEnabled);

    int getDataTimeout();

    void setDataTimeout(int timeout);

    void setDataSizeEnabled(boolean dataSizeEnabled);

    int getDataSize();

    void setDataSize(int size);

    void setDataDelimiterEnabled(boolean dataDelimiterEnabled);

    String getDelimiter();

    void setDelimiter(String delim);

    boolean isIncludeDelimiter();

    void setIncludeDelimiter(boolean includeDelimiter);

    void setReadBufferPolicy(OverflowPolicy readBufferPolicy);

    void setReadBufferCapacity(int metric);
}
