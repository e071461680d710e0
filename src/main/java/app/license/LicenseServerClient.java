/*
 * Sends HTTP GET requests to a license server and turns each reply into a ServerReply through
 * ResponseParser. The constructor builds the HTTP client, an XML parser factory and a SHA1-based
 * request factory, which callers fetch with getDigest to build the RequestUrl passed to request.
 * Every failure inside request surfaces as a LicenseException thrown without a throws clause. Once
 * close has run, request can only fail.
 */
package app.license;

import com.milerio.android.TApplication;

import java.io.IOException;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Low level communication with the license (activation) server. 
 * The http client is closed explicitly by {@link #close()}.
 */
public class LicenseServerClient {
    private ActivationRequestFactory digest;
    private LicenseHttpClient client;
    private XmlPullParserFactory xmlFactory;
    
    /**
     * Any failure here, including a missing SHA1 digest, is wrapped as a single LicenseException.
     */
    public LicenseServerClient(TApplication app) throws LicenseException {
        try {
            this.client = new LicenseHttpClient(app.getHttpParams());
            this.xmlFactory = XmlPullParserFactory.newInstance();
        
            this.digest = new ActivationRequestFactory(app, MessageDigest.getInstance("SHA1"));
        } catch (Throwable t) {
            throw new LicenseException("System resources insufficient", t);
        }
    }
    
    public void close() {
        if (this.client != null) {
            this.client.shutdown();
            this.client = null;
        }
    }
    
    public ActivationRequestFactory getDigest() {
        return this.digest;
    }

    /**
     * The request address is server, a slash, then the RequestUrl's string form.
     */
    public ServerReply request(String server, RequestUrl url) {
        String requestStr = server+"/"+url;
        ServerReply reply = null;
        HttpGet methodGet = null;
        try {
            methodGet = new HttpGet(requestStr); 
            HttpResponse httpResponse = this.client.execute(methodGet);
            // A non-200 status thrown here is rewrapped by the Throwable handler, so a 404 reaches
            // callers as "Communication error" with cause "HTTP error 404".
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {		
                throw new Exception("HTTP error "+httpResponse.getStatusLine().getStatusCode());
            } 
            HttpEntity entity = httpResponse.getEntity();
            // A null entity leaves reply null, which leads to the "Missing response from server"
            // exception after the finally block.
            if (entity != null) {
                String contentType = entity.getContentType().getValue();
                reply = ResponseParser.parseResponse( contentType, entity.getContent(), this.xmlFactory );
                // a parsed response needs no abort
                methodGet = null;
            }
        } catch (IOException e) {
            throw sneakyThrow(new LicenseException("Communication with server failed", e));
        } catch (Throwable t) {
            throw sneakyThrow(new LicenseException("Communication error", t)); 
        } finally {
            // Aborting releases the connection whenever no reply was parsed, including on every
            // exception path.
            if (methodGet != null) methodGet.abort();
        }
        if (reply == null) {
            throw sneakyThrow(new LicenseException("Missing response from server"));
        }
            
        return reply;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
