package app.connection;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

import app.device.status.ErrorType;
import app.device.status.NotConnectedException;
import app.device.status.TransportException;

import app.stdio.OverflowPolicy;
import app.stdio.OverflowQueue;
import app.stdio.PersistentSet;
import app.stdio.PlatformHolder;
import app.stdio.state.ConnectionState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a simple iterative HTTP client.
 */
public class HttpClientSource extends AbstractDataSource
{
   /**
    * The class type.
    */
   public static final DataSourceType TYPE = DataSourceType.HTTP_CLIENT;

   /**
    * HTTP client settings.
    */
   private HttpDataSource settings;

   /**
    * A buffer for data storage.
    */
   private OverflowQueue buffer;

   /**
    * The part of a response that did not fit the last read.
    */
   private byte[] pending;

   /**
    * Low level HTTP client connection object.
    */
   private OkHttpClient client;

   /**
    * The current HTTP call.
    */
   private Call call;

   /**
    * Creates an HTTP client.
    */
   public HttpClientSource(HttpDataSource settings)
   {
      this.settings = settings;
      // The response buffer grows without limit, so responses are never dropped for lack of room.
      this.buffer = new OverflowQueue(OverflowPolicy.GROW, 0);
      this.client = null;
      this.call = null;
   }

   /**
    * Assembles the URL from the scheme and the configured host and port.
    * 
    * @return the URL for the current HTTP connection.
    */
   private String buildUrl()
   {
      // The stored port, when set, follows the host name, before the path that the host may
      // carry; with GET the encoded data is appended straight after the host.
      StringBuilder buf = new StringBuilder();
      buf.append(settings.getSslConfig().isSslEnabled() ? "https://" : "http://");
      buf.append(this.settings.host);
      if (this.settings.port > 0) {
         int path = buf.indexOf("/", buf.indexOf("//") + 2);
         buf.insert(path < 0 ? buf.length() : path, ":" + this.settings.port);
      }
      return buf.toString();
   }

   /**
    * Initialization.
    */
   @Override
   public void open(int bufferTimeout)
   {
      // A new client is made on every open; a non-null client is what read and write treat as
      // connected.
      this.client = new OkHttpClient.Builder().build();
      this.call = null;
      this.buffer.clear();
   }

   /**
    * Stops the HTTP client connection.
    */
   @Override
   public void stop()
   {
      try
      {
         close();
      }
      catch (TransportException e)
      {
      }
   }

   /**
    * Returns the connection state.
    */
   @Override
   public ConnectionState getState()
   {
      return PlatformHolder.getInstance().getCharacteristics().getConnectivitySource().getState();
   }

   /**
    * Returns the type of the connection.
    */
   @Override
   public DataSourceType getType()
   {
      return TYPE;
   }

   /**
    * Terminates the HTTP client connection.
    */
   @Override
   public void close() throws TransportException
   {
      // Cancelling stops a request in progress, then any buffered responses are discarded.
      if (this.call != null)
         this.call.cancel();
      this.buffer.clear();
      this.client = null;
      this.call = null;
   }

   /**
    * Reads the next message.
    */
   @Override
   public int read(byte[] buffer, int offset, int size) throws TransportException
   {
      // Don't accept calls if not connected
      if (this.client == null)
         throw new NotConnectedException();

      int total = 0;
      // Never blocks: when no response is queued it returns 0 rather than -1.
      if (this.pending != null || this.buffer.size() > 0)
      {
         try
         {
            // A response larger than size is returned over several reads.
            byte[] response = this.pending != null ? this.pending : (byte[]) this.buffer.take();
            this.pending = null;
            total = response.length;
            if (total > size)
            {
               this.pending = Arrays.copyOfRange(response, size, total);
               total = size;
            }
            System.arraycopy(response, 0, buffer, offset, total);
         }
         catch (InterruptedException ex)
         {
            throw new TransportException(ex);
         }
         catch (IndexOutOfBoundsException ex)
         {
            throw new TransportException(ex);
         }
      }
      return total;
   }

   /**
    * Performs a write operation.
    */
   @Override
   public void write(byte[] buffer, int offset, int size, String settings) throws TransportException
   {
      // Don't accept calls if not connected
      if (this.client == null)
         throw new NotConnectedException();

      Map<String, String> settingsMap = new HashMap<String, String>();
      try
      {
         // The encoding argument holds JSON options such as "charset" or "content"; null or
         // invalid JSON just leaves the map empty.
         JSONObject jzon = new JSONObject(settings);
         @SuppressWarnings("unchecked")
         Iterator<String> settingsKeys = jzon.keys();
         while (settingsKeys.hasNext())
         {
            String key = settingsKeys.next();
            // Every option value is read as a string.
            settingsMap.put(key, jzon.getString(key));
         }
      }
      catch (NullPointerException ignored)
      {
         // empty JSONObject
      }
      catch (JSONException ignored)
      {
         // empty JSONObject
      }

      // Send the data first
      switch (this.settings.getMethod())
      {
         case GET :
         {
            // We must create this URL ans make a GET
            String charsetString = settingsMap.get("charset");
            // A per-call "charset" option overrides the configured charset.
            String charset = charsetString == null ? this.settings.getCharset() : charsetString;
            Charset cs;
            try
            {
               // An unknown or illegal charset name is reported as INVALID_CHARSET.
               cs = Charset.forName(charset);
            }
            catch (Exception ex)
            {
               throw new TransportException(ErrorType.INVALID_CHARSET);
            }

            String data = "";
            // Prepare data for the URL substitution
            switch (this.settings.getDataEncoding())
            {
               case BINARY_URL :
               {
                  byte[] bytes = Arrays.copyOfRange(buffer, offset, size + offset);
                  // Empty input leaves data empty, so the request goes to the bare host URL.
                  if (bytes != null && bytes.length > 0)
                  {
                     // Binary data to URL ready text format
                     StringBuilder bld = new StringBuilder(bytes.length * 3);
                     // Bytes outside the unreserved set are percent-encoded. For example, a space
                     // (0x20) becomes %20 and "a b" becomes a%20b.
                     for (int i = 0; i < bytes.length; i++)
                     {
                        // Append URL unreserved characters
                        if ((bytes[i] >= '0' && bytes[i] <= '9') || (bytes[i] >= 'a' && bytes[i] <= 'z') || (bytes[i] >= 'A' && bytes[i] <= 'Z')
                            || bytes[i] == '-' || bytes[i] == '_' || bytes[i] == '.' || bytes[i] == '~')
                           bld.append((char) bytes[i]);
                        else
                           bld.append(String.format("%%%02X", bytes[i]));
                     }
                     data = bld.toString();
                  }
               }
               break;
               case TEXT_UTF8URL :
               {
                  try
                  {
                     // The text is decoded with the chosen charset and then URL-encoded as UTF-8.
                     data = URLEncoder.encode(new String(buffer, offset, size, cs), "utf-8");
                  }
                  catch (UnsupportedEncodingException ex)
                  {}
               }
               break;
               case TEXT_RAW :
               {
                  // Verbatim data is appended to the URL unchanged, so it must already be valid in
                  // a URL.
                  data = new String(buffer, offset, size, cs);
               }
               break;
            }

            try
            {
               String url = buildUrl() + data;

               // Build the URL to use
               Request.Builder bld = new Request.Builder();
               bld.url(url);
               Request request = bld.build();

               this.call = this.client.newCall(request);

               // The call runs synchronously; its response is queued for a later read.
               Response response = this.call.execute();
               this.buffer.offer(encodeResponse(response));
            }
            catch (IOException ex)
            {
               throw TransportException.wrap(ex);
            }
            catch (Exception x)
            {
               throw new TransportException(x);
            }
         }
         break;
         case POST :
         {
            // We must send data via POST
            String contentValue = settingsMap.get("content");
            // A per-call "content" option overrides the configured content type; an unparsable
            // type is rejected.
            MediaType content = MediaType.parse(contentValue == null ? this.settings.getContentType() : contentValue);
            if (content == null)
               throw new TransportException(ErrorType.INVALID_CONTENT_TYPE);

            byte[] bytes = Arrays.copyOfRange(buffer, offset, size + offset);
            try
            {
               // Build the URL to use
               String url = buildUrl();

               // Build the POST body
               RequestBody body = RequestBody.create(content, bytes);

               // Build the call request
               Request.Builder bld = new Request.Builder();
               bld.url(url);
               bld.method("POST", body);
               Request request = bld.build();

               // Do the call
               this.call = this.client.newCall(request);

               // Decodes the response
               Response response = this.call.execute();
               this.buffer.offer(encodeResponse(response));
            }
            catch (IOException ex)
            {
               throw TransportException.wrap(ex);
            }
            catch (Exception x)
            {
               throw new TransportException(x);
            }
         }
         break;
      }
   }

   /**
    * Formats an HTTP response.
    * 
    * @param response the response to encode.
    * @return the encoded response ready to be sent down the stream.
    */
   private byte[] encodeResponse(Response response) throws IOException
   {
      // The status line and headers are encoded as US-ASCII, while the body bytes are copied
      // unchanged.
      Charset cs = Charset.forName("US-ASCII");
      PersistentSet fmt = this.settings.getResponseFormat();
      boolean cfgProtocol = fmt.contains("PROTOCOL");
      boolean cfgStatusCode = fmt.contains("STATUS_CODE");
      boolean cfgStatusMessage = fmt.contains("STATUS_MESSAGE");
      boolean cfgReadHeaders = fmt.contains("HEADERS");
      boolean cfgReadBody = fmt.contains("BODY");

      // Put together all the elements that all responses must have
      StringBuilder allStrBB = new StringBuilder();
      if (cfgProtocol || cfgStatusCode || cfgStatusMessage)
      {
         List<String> av = new ArrayList<String>();
         if (cfgProtocol)
            av.add(response.protocol().toString());
         if (cfgStatusCode)
            av.add(String.valueOf(response.code()));
         if (cfgStatusMessage)
            av.add(response.message());
         String[] ar = av.toArray(new String[0]);

         StringBuilder bldr = new StringBuilder();
         for (int i = 0; i < ar.length; i++)
         {
            // The chosen parts are joined with single spaces. For example, protocol, code and
            // message give "http/1.1 200 OK".
            bldr.append((i == 0 ? "" : " ") + ar[i]);
         }
         allStrBB.append(bldr.toString());
         allStrBB.append("\r\n");
      }
      // append headers
      if (cfgReadHeaders)
      {
         // The headers' text form already ends each header line with a line break.
         allStrBB.append(response.headers());
      }
      // append an empty line before body
      if (cfgReadHeaders && cfgReadBody)
         allStrBB.append("\r\n");

      // If nothing is selected, both parts are empty and an empty array is queued.
      byte[] arrHeaders = allStrBB.toString().getBytes(cs);

      byte[] arrBody;
      // append body content
      if (cfgReadBody)
      {
         ResponseBody body = response.body();
         // A length of -1 means the server sent no Content-Length, so only the stream length is
         // known.
         long length = body.contentLength();
         if (length > Integer.MAX_VALUE)
            throw new IOException("Cannot buffer entire body for content length: " + length);

         BufferedSource buffer = body.source();
         try
         {
            arrBody = buffer.readByteArray();
         }
         finally
         {
            // The body source is closed even if reading it fails.
            Util.closeQuietly(buffer);
         }
         // A body shorter or longer than the declared length is reported as an error.
         if (length != -1 && length != arrBody.length)
            throw new IOException("Content-Length (" + length + ") and stream length (" + arrBody.length + ") disagree");
      }
      else
      {
         arrBody = new byte[] {};
         Util.closeQuietly(response);
      }

      // Make sure we only append the body if it is expected
      byte[] arrAll = new byte[arrHeaders.length + arrBody.length];
      // The header text comes first and the body follows directly after it.
      System.arraycopy(arrHeaders, 0, arrAll, 0, arrHeaders.length);
      System.arraycopy(arrBody, 0, arrAll, arrHeaders.length, arrBody.length);

      return arrAll;
   }

}
