/*
 * Collects query parameters as an ordered list of name/value pairs and renders them after a base
 * path as a UTF-8 form-encoded query.
 */
package app.license;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("serial")
public class RequestUrl extends ArrayList<NameValuePair> {

    private String baseUrl;

    public RequestUrl(ActivationRequestFactory factory, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Null values are not added and the method returns false; other values are stored through
     * toString in insertion order.
     */
    public boolean addParam(String key, Object value) {
        if (value == null) {
            return false;
        }

        add(new BasicNameValuePair(key, value.toString()));
        return true;
    }

    @Override
    public String toString() {
        // For example, base "a.ashx" with code "A B" renders as "a.ashx?code=A+B".
        return this.baseUrl + "?" + URLEncodedUtils.format(this, "UTF-8");
    }

}
