/*
 * Fetches a URL's body as text, either by a GET through HttpURLConnection that retries on an empty
 * body, or by a form-encoded POST through the Apache HttpClient. Both methods block the calling
 * thread and report failure through the returned string rather than an exception: "-1" when
 * sending or reading fails, and the GET path also returns "" when the connection cannot be opened.
 * The request URL and the POST response are logged through Logger.
 */
package com.connection;

import com.jalrafen.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpProcess {

	
	/**
	 * Sends a GET, not a POST, and passes a retry budget of 2 on to getWithRetries.
	 */
	public static String postDataOnServer(String url)  throws IOException{

		return getWithRetries(url, 2);
	}
	
	/**
	 * retriesLeft is the number of retries left; starting from 2 there are at most three requests.
	 */
	private static String getWithRetries(String url, int retriesLeft) throws IOException  {
		
		Logger.errorLog("Request : ", url);
				
        HttpURLConnection con = null;
        
        String response = "";
        try {
			try {
				con = (HttpURLConnection) (new URL(url).openConnection());
	            con.setRequestMethod("GET");
	            con.setConnectTimeout(30000);
	            con.setReadTimeout(30000);
	            con.setDoInput(true);
	            con.setDoOutput(false);

	            con.connect();
	           } catch (IOException e) {
	        	   Logger.errorLog("IOException : ", e.toString());
				// A failure to open or connect returns "" at once and is not retried, unlike an
				// empty body. A malformed URL counts here because it is an IOException.
				return "";
	           }
				
	           int n = 0;
	           char[] buffer = new char[1000];
	           StringBuffer sb = new StringBuffer();
	           // getInputStream throws for an HTTP error status such as 404, which lands in the
	           // outer catch and yields "-1".
	           BufferedReader r = new BufferedReader(new InputStreamReader(
	                   con.getInputStream()));
	           while (true) {
	               n = r.read(buffer);
	               // read returns -1 at end of stream, and each chunk of up to 1000 chars is
	               // appended, so a 2500-char body takes three reads.
	               if (n <= 0)
	                   break;
	               sb.append(new String(buffer, 0, n));
	           }
	           r.close();
	
	           response = sb.toString();
	
				// retry on an empty response while attempts remain
				if (retriesLeft > 0 && (response == null || response.trim().equals("")))
					response = getWithRetries(url, retriesLeft - 1);
				
	        }catch(Exception e)
	        	{
        				Logger.errorLog("HTTP Process Error 2 :"+e.toString());
                        response="-1";
	        	}
	        finally {
	        	// Each nested retry disconnects its own connection, and this releases only the
	        	// connection this call opened.
	        	if (con != null)
	        		con.disconnect();
	        }
        return response;
}
	

	public static String postDataOnServerPOST(String url,List<NameValuePair> nameValuePairs)
	{
		String result = "";
		HttpClient httpclient = null;
        try{
        	BasicHttpParams httpParams = new BasicHttpParams();
        	// Only the connection timeout is set on these params, and no read timeout is given
        	// here.
        	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 8000);
            String line = null;
            while ((line = r.readLine()) != null) {
            	result = result.concat(line); 
            }
            r.close();

        }catch(Exception e)
        	{
                        // Any failure, including a response with no entity, returns "-1", and the
                        // text read so far is discarded.
                        result="-1";
        	}
        finally {
        	// A new client is built on every call, so shutting down its connection manager frees
        	// its sockets.
        	if (httpclient != null)
        		httpclient.getConnectionManager().shutdown();
        }
        Logger.errorLog("Server response", result);
        return result;
	}
}
