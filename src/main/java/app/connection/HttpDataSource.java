/*
 * Describes an HTTP request source: host and port from HostPortDataSource, plus the request
 * method, which response parts to keep, the payload encoding, charset, content type and an SSL
 * configuration. The static block fixes the defaults and the no-argument constructor applies them.
 * The copy constructor and copy() build a new response-format set and a new SslConfig from the
 * sample's. readFields and writeFields persist everything in version 1, and an unknown method or
 * encoding name read back raises a ConfigException.
 */
package app.connection;

import app.stdio.PersistentSet;
import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public class HttpDataSource extends HostPortDataSource {
    public static final String[] FIELD_NAMES;
    private static final DataEncoding DEFAULT_ENCODING;
    private static final HttpMethod DEFAULT_METHOD;
    private static final SslConfig DEFAULT_SSL_CONFIG;
    public static final DataSourceType TYPE;
    private String charset;
    private String contentType;
    private DataEncoding dataEncoding;
    private HttpMethod method;
    private PersistentSet responseFormat;
    private SslConfig sslConfig;

    static {
        DataSourceType type = HttpClientSource.TYPE;
        TYPE = type;
        // These names seed RESPONSE_FORMAT_DESCRIPTOR, which every response-format set here is
        // built and restored against.
        String[] strArr = {"PROTOCOL", "STATUS_CODE", "STATUS_MESSAGE", "HEADERS", "BODY"};
        FIELD_NAMES = strArr;
        DEFAULT_METHOD = HttpMethod.GET;
        // RESPONSE_FORMAT_DESCRIPTOR is declared below this block but assigned here; Java allows
        // assigning a later static field from an earlier initializer, and the block runs before
        // any constructor uses it.
        RESPONSE_FORMAT_DESCRIPTOR = new PersistentSet(strArr);
        DEFAULT_ENCODING = DataEncoding.TEXT_UTF8URL;
        DEFAULT_SSL_CONFIG = new SslConfig();
    }

    private static final PersistentSet RESPONSE_FORMAT_DESCRIPTOR;

    public HttpDataSource() {
        this.method = DEFAULT_METHOD;
        this.responseFormat = new PersistentSet(RESPONSE_FORMAT_DESCRIPTOR);
        this.dataEncoding = DEFAULT_ENCODING;
        this.charset = "utf-8";
        this.contentType = "text/plain; charset=utf-8";
        // Each instance gets its own SslConfig built from the shared default, so changing one
        // instance's settings does not touch DEFAULT_SSL_CONFIG.
        this.sslConfig = new SslConfig(DEFAULT_SSL_CONFIG);
    }

    public HttpDataSource(HttpDataSource sample) {
        super(sample.host, sample.port);
        this.method = sample.method;
        this.responseFormat = new PersistentSet(sample.responseFormat);
        this.dataEncoding = sample.dataEncoding;
        // A null charset or content type in the sample becomes an empty string in the copy.
        this.charset = sample.charset != null ? sample.charset : "";
        this.contentType = sample.contentType != null ? sample.contentType : "";
        this.sslConfig = new SslConfig(sample.sslConfig);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void readFields(PreferenceStore prefs, int actualVersion) throws ConfigException {
        switch (actualVersion) {
            case 1:
                // Host and port are read through the parent, while writeFields writes those two
                // keys itself under the same names.
                super.readFields(prefs, 1);
                String codeName = prefs.getString("REQUEST_METHOD", DEFAULT_METHOD.toString());
                try {
                    // valueOf needs the exact constant name, so a stored value such as "get" fails
                    // and is reported as UNKNOWN_REQUEST_METHOD.
                    this.method = HttpMethod.valueOf(codeName);
                } catch (IllegalArgumentException e2) {
                    throw new ConfigException(ConfigErrorCode.UNKNOWN_REQUEST_METHOD);
                }
                this.responseFormat.restore(prefs, "RESPONSE_FORMAT", RESPONSE_FORMAT_DESCRIPTOR);
                String encodingName = prefs.getString("DATA_ENCODING", DEFAULT_ENCODING.toString());
                try {
                    this.dataEncoding = DataEncoding.valueOf(encodingName);
                } catch (IllegalArgumentException e) {
                    throw new ConfigException(ConfigErrorCode.UNKNOWN_DATA_ENCODING);
                }
                this.charset = prefs.getString("DATA_CHARSET", "utf-8");
                this.contentType = prefs.getString("CONTENT_TYPE", "text/plain; charset=utf-8");
                // Passing false makes the SSL config load only SSL_ENABLED; keystore settings are
                // neither read here nor written by writeFields.
                this.sslConfig.readSettings(prefs, false);
                return;
            default:
                throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
        }
    }

    @Override
    protected void writeFields(PreferenceStore prefs, int version) {
        prefs.putString("SERVER_ADDRESS", this.host);
        prefs.putInt("SERVER_PORT", this.port);
        prefs.putString("REQUEST_METHOD", this.method.toString());
        this.responseFormat.save(prefs, "RESPONSE_FORMAT");
        prefs.putString("DATA_ENCODING", this.dataEncoding.toString());
        prefs.putString("DATA_CHARSET", this.charset);
        prefs.putString("CONTENT_TYPE", this.contentType);
        this.sslConfig.writeSettings(prefs, false);
    }

    @Override
    public DataSource copy() {
        return new HttpDataSource(this);
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    public PersistentSet getResponseFormat() {
        return this.responseFormat;
    }

    public DataEncoding getDataEncoding() {
        return this.dataEncoding;
    }

    public String getCharset() {
        return this.charset;
    }

    public String getContentType() {
        return this.contentType;
    }

    @Override
    public DataSourceType getType() {
        return TYPE;
    }

    public SslConfig getSslConfig() {
        return this.sslConfig;
    }

    @Override
    protected String defaultHost() {
        // This value is both the constructor's initial host and readFields' fallback when
        // SERVER_ADDRESS is absent.
        return "httpbin.org/ip?";
    }

    // no explicit port by default
    @Override
    protected int defaultPort() {
        return -1;
    }
}
