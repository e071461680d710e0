package com.milerio.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingResult;

import app.ssl.KeystoreSpec;

import org.java_websocket.WebSocket.Role;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WrappedByteChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.security.KeyStore;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Static helpers for the networking code: parsing with fallbacks, HTTP status grouping, string
 * joining, keystore and SSL context setup, non-blocking reads and queued writes for a
 * WebSocketImpl, a billing check and a connectivity probe. The channel helpers clear the buffer
 * before each read and flip it after, so callers read the new data from position zero.
 */
public final class NetUtils {

    public static boolean equalStrings(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static Boolean parseBoolean(String value, Boolean defaultValue) {
        // Only null yields the default; any other text that is not true, ignoring case, parses to
        // false.
        return value != null ? Boolean.valueOf(value) : defaultValue;
    }

    public static boolean allowsBody(String method) {
        // The comparison is case-sensitive, so only the exact upper-case names GET and HEAD are
        // refused a body.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static Integer parseInteger(Object value, Integer defaultValue) {
        return parseInteger(value == null ? null : value.toString(), defaultValue);
    }

    public static Integer parseInteger(String value, Integer defaultValue) {
        try {
            // Null or unparsable text, such as 12a or a value beyond int range, returns the
            // default instead of throwing.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Long parseLong(String value, Long defaultValue) {
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String qualifiedEnumName(Enum<?> e) {
        return qualify(e.getClass(), e.name());
    }

    public static Enum parseEnum(Class enumType, String sParam) {
        if (enumType == null) {
            throw new NullPointerException("enumType == null");
        }
        if (sParam == null) {
            throw new NullPointerException("sParam == null");
        }
        // Keeps only the text after the last character with code 46, and throws when that
        // character is absent or is the final one; Enum.valueOf throws for an unknown name.
        int i = sParam.lastIndexOf(46);
        if (i < 0 || i >= sParam.length() - 1) {
            throw new IllegalArgumentException(String.format("Invalid parameter: %s", sParam));
        }
        return Enum.valueOf(enumType, sParam.substring(i + 1));
    }

    public static Enum parseEnumOrDefault(Class enumType, String sParam, Enum defaultValue) {
        try {
            // Expects the bare constant name; only the IllegalArgumentException for an unknown
            // name is turned into the default.
            return sParam != null ? Enum.valueOf(enumType, sParam) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static String qualify(Class clazz, String name) {
        return String.format("%s.%s", clazz.getCanonicalName(), name);
    }

    public static int getStaticInt(Class clazz, String name) throws IllegalAccessException, NoSuchFieldException {
        return clazz.getField(name).getInt(null);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static int statusClass(int mStatusCode) {
        // Groups codes: 200-299 and 400-499 give 0, 300-399 gives 1, and everything else,
        // including 5xx and codes below 200, gives 1.
        if (mStatusCode >= 200 && mStatusCode <= 299) {
            return 0;
        }
        if (mStatusCode >= 300 && mStatusCode <= 399) {
            return 1;
        }
        if (mStatusCode >= 400 && mStatusCode <= 499) {
            return 0;
        }
        return 1;
    }

    public static String join(String[] aItems, String sSeparator) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < aItems.length; i++) {
            // Null and empty items are skipped, and the separator goes only between appended
            // items, so a, empty, b joined with a comma gives a,b.
            if (!isNullOrEmpty(aItems[i])) {
                stringBuilder.append((stringBuilder.length() == 0 ? "" : sSeparator)).append(aItems[i]);
            }
        }
        return stringBuilder.toString();
    }

    public static String joinSet(Set set, String sSeparator) {
        // A null set returns null, while an empty set returns an empty string.
        String result = null;
        if (set != null) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean f = true;
            for (String item : (Set<String>) set) {
                if (f) {
                    f = false;
                } else {
                    stringBuilder.append(sSeparator);
                }
                stringBuilder.append(item);
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    public static KeyStore loadKeyStore(KeystoreSpec storeInfo) {
        try {
            KeyStore ks = KeyStore.getInstance(storeInfo.getType());
            File kf = new File(storeInfo.getFile());
            // Opens the file named by the spec and unlocks the store with its password; any
            // failure, checked or not, is rethrown unchanged.
            ks.load(new FileInputStream(kf), storeInfo.getPassword().toCharArray());
            return ks;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static SSLContext createSslContext(String sslContextAlgo, TrustManager[] trustManagers,
                                              KeyStore serverKeyStore, String kspwd) {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            kmf.init(serverKeyStore, kspwd.toCharArray());

            TrustManager[] tmf;
            // Without supplied trust managers, trust is built from the same keystore that provides
            // the server key.
            if (trustManagers == null) {
                TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                f.init(serverKeyStore);
                tmf = f.getTrustManagers();
            } else {
                tmf = trustManagers;
            }

            SSLContext ctx = SSLContext.getInstance(sslContextAlgo);
            ctx.init(kmf.getKeyManagers(), tmf, null);
            return ctx;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static boolean readFromChannel(ByteBuffer buffer, WebSocketImpl licenseCallbacks, ByteChannel channel)
            throws IOException {
        ((Buffer) buffer).clear();
        int bc = channel.read(buffer);
        ((Buffer) buffer).flip();
        // End of stream notifies the socket through eot and reports false; zero bytes also give
        // false, and any positive count gives true.
        if (bc == -1) {
            licenseCallbacks.eot();
            return false;
        }
        return bc != 0;
    }

    public static boolean flushWrites(WebSocketImpl callbacks, ByteChannel channel) throws IOException {
        WrappedByteChannel sslChannel = null;

        // With nothing queued, an SSL channel may still hold pending output, so writeMore pushes
        // it.
        ByteBuffer bb = (ByteBuffer) callbacks.outQueue.peek();
        if (bb == null) {
            if (channel instanceof WrappedByteChannel) {
                sslChannel = (WrappedByteChannel) channel;
                if (sslChannel.isNeedWrite()) {
                    sslChannel.writeMore();
                }
            }
        } else {
            // Writes the queued buffers in order. A partial write returns false and leaves the
            // buffer at the head of the queue, so the next flush resumes it; a buffer is polled
            // only once it is fully written.
            do {
                channel.write(bb);
                if (bb.remaining() > 0) {
                    return false;
                }
                callbacks.outQueue.poll();
                bb = (ByteBuffer) callbacks.outQueue.peek();
            } while (bb != null);
        }
        // Once the queue drains, a connection marked flush-and-close is closed here only on the
        // server side, under the socket's lock.
        if (callbacks.outQueue.isEmpty() && callbacks.isFlushAndClose() && callbacks.getDraft() != null
                && callbacks.getDraft().getRole() != null) {
            if (callbacks.getDraft().getRole() == Role.SERVER) {
                synchronized (callbacks) {
                    callbacks.closeConnection();
                }
            }
        }
        // sslChannel is set only on the empty-queue path, so after a drained queue this returns
        // true.
        return sslChannel == null || !sslChannel.isNeedWrite();
    }

    public static boolean readFromSslChannel(ByteBuffer buffer, WebSocketImpl callbacks, WrappedByteChannel channel)
            throws IOException {
        ((Buffer) buffer).clear();
        WrappedByteChannel sslChannel = (WrappedByteChannel) channel;
        int result = sslChannel.readMore(buffer);
        ((Buffer) buffer).flip();
        if (result == -1) {
            callbacks.eot();
            return false;
        }
        // Returns isNeedRead rather than a byte count, so the caller keeps reading while the
        // wrapped channel reports more input pending.
        return sslChannel.isNeedRead();
    }

    /**
     * The cast to T, which is inferred as RuntimeException at call sites, lets checked exceptions
     * escape without a throws clause; callers write throw rethrow(t) so the compiler sees that
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public static boolean isBillingOk(BillingResult billingResult) {
        return billingResult.getResponseCode() == 0;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        boolean mobile = false;

        NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
        // Only the WIFI and MOBILE type names count, matched ignoring case; any other connected
        // network leaves the result false.
        for (NetworkInfo info : networkInfo) {
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) {
                    wifi = true;
                }
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (info.isConnected()) {
                    mobile = true;
                }
            }
        }
        if (wifi == true || mobile == true) {
            return true;
        }
        return false;
    }
}
