/*
 * Registers itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced. When a thread dies, an AsyncTask sends a GET to a tracking endpoint with the tokens, a
 * timestamp, a random nonce, the message and the stack frames, and the dying thread waits for that
 * task. Errors while reporting are printed and swallowed, and the exception then goes on to the
 * earlier handler.
 */
package com.galmevel.android;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GalmeVelExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private Thread.UncaughtExceptionHandler m_defaultHandler;
	private String m_devToken;
	private String m_gameToken;
	private String m_appUID;
	private boolean m_useStaging;
	
	GalmeVelExceptionHandler(String devToken, String gameToken, String appUid, boolean useStaging)
	{
		m_devToken = devToken;
		m_gameToken = gameToken;
		m_appUID = appUid;
		m_useStaging = useStaging;
		// This runs before SetupHandler installs the new instance, so it holds the earlier
		// default, which may be null.
		m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	public static void SetupHandler(String devToken, String gameToken, String appUid, boolean useStaging) {
		// Each call wraps whatever is default at that moment, so calling it twice chains two
		// instances.
		Thread.setDefaultUncaughtExceptionHandler(new GalmeVelExceptionHandler(devToken, gameToken, appUid, useStaging));
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
		    // The report is sent on a background thread, and get waits for it.
		    new LogEventTask().execute(ex).get();
		    
		} catch( Throwable reportError ){
		    // Wrap error reporter invocation in a catch-all handler
		    // we don't want reporter errors to supercede exceptions
		    StackTraceElement[] elements = reportError.getStackTrace();
		    
		    System.err.println("ERROR: exception thrown when trying to log uncaught exception!");
		    System.err.println(elements[0].toString());
		    
		}
		
        // Passing the exception on last lets the usual crash handling run after the report
        // attempt.
        if ( m_defaultHandler != null ){ 
            m_defaultHandler.uncaughtException( thread, ex );
        }
	}
	
	private class LogEventTask extends AsyncTask<Throwable, Void, Long> {
		/**
		 * Appends key=value& for each entry with the value URI-encoded, then drops the last
		 * character, so {a:"x y"} gives a=x%20y; with an empty map the character dropped is the
		 * '?'.
		 */
		private StringBuilder addUrlParams(StringBuilder sb, HashMap params ){
			for( Object key : params.keySet() ){
				try {	
					// A value that is not a String fails the cast, and that entry is skipped.
					sb.append( key + "=" + Uri.encode( (String )params.get( key ) ) + "&" );
				} catch( Exception e ){
					System.err.println( "GalmeVelExceptionHandler: error encoding the UTF8 params" );
				}
			}
			// Remove trailing &
		    sb.deleteCharAt(sb.length() -1);
		 
		    return sb;
		}
		
		HttpGet getBIRequest(HashMap params) {
			String scheme = "https";
			String host;
			
			if (m_useStaging) {
				host = "bi-stage.analytics.example";
			} else {
				host = "bi.analytics.example";
			}
			
			StringBuilder urlStringBuilder = new StringBuilder(scheme + "://" + host);
			
			urlStringBuilder.append("/v1/track/");
			urlStringBuilder.append('?');
			
			StringBuilder sb = addUrlParams( urlStringBuilder, params ); 
		        
			try{
				URI uri = URI.create( sb.toString() );
					
				return new HttpGet(uri);
			} catch (Exception e) {
				System.err.println("GalmeVelExceptionHandler: error parsing URI");
			}
			
			// Null means the built string was not a valid URI, and the caller then sends nothing.
			return null;
		}
		
		@Override
		protected Long doInBackground(Throwable... args) {
			long result = 0;
			try
			{
				StackTraceElement[] lines = args[0].getStackTrace();
				String exceptionMessage = args[0].getMessage();
				
				HashMap<String, String> params = new HashMap<String, String>();
				
			    params.put( "app_token", m_gameToken );
			    params.put( "app_uid", m_appUID );
			    // Seconds, not milliseconds: 1500000000123 ms becomes 1500000000.
			    params.put( "ts", ""+ System.currentTimeMillis()/1000 );
			    params.put( "nonce", "" + new Random().nextInt() );
			    params.put( "test", "false" );
			    params.put( "type", "Error" );
			    
			    if (exceptionMessage != null) {
			    	params.put("Message", exceptionMessage);
			    }
			    
			    // Each frame is a separate parameter, so a 40-frame trace adds TraceLine0 through
			    // TraceLine39.
			    for (int i = 0; i < lines.length; ++i) {
			    	params.put("TraceLine" + i, lines[i].toString());
			    }
			    
				HttpClient client = new DefaultHttpClient();
				
				HttpGet request = getBIRequest(params);
				
				if (request != null) {
					
					request.addHeader("X-R2-Developer", m_devToken);
					
					HttpResponse response = client.execute(request);
				
					response.getStatusLine().getStatusCode();
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				// 1 marks a protocol error and 2 an I/O error; 0 is returned for any response
				// status and when no request was built.
				result = 1;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = 2;
			}
			return result;
		}
	}
}
