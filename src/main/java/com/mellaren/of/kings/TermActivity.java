/*
 * Shows the full terms text from an asset file in a scrollable TextView, reading the asset as
 * UTF-8 text one line at a time.
 */
package com.mellaren.of.kings;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.tencent.tmgp.cokqq.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TermActivity extends Activity {
	private static final String TAG = "COK_Tencent";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "TermActivity onCreate()");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.yyb_term);
	    String str = initAssets("yyb_term_full_text.txt");
    	TextView tv = (TextView)findViewById(R.id.textView3);
    	// The text marks line breaks with a backslash followed by n, and each of these becomes a
    	// real newline; for example, a, backslash, n, b displays on two lines.
    	tv.setText(str.replace("\\n", "\n"));
    	tv.setMovementMethod(ScrollingMovementMethod.getInstance()); 
	}
	
	/**
	 * try-with-resources closes the stream. If opening or closing throws an IOException, the stack
	 * trace is printed and null is returned.
	 */
	public String initAssets(String filename) {
	    String json = null;
	    try (InputStream is = getAssets().open(filename)) {
	        json = getString(is);
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
	
	/**
	 * A newline is appended after every line read, so non-empty text always ends with one and CRLF
	 * endings come out as LF. Empty input gives an empty string, and a read error keeps whatever
	 * was read before it.
	 */
	public static String getString(InputStream is) 	{
		InputStreamReader  inputStreamReader = null; 
		   try { 
		     inputStreamReader = new InputStreamReader(is, "UTF-8"); 
		   } catch (UnsupportedEncodingException e1) { 
		     e1.printStackTrace(); 
		   } 
		   BufferedReader reader = new BufferedReader(inputStreamReader); 
		   StringBuffer sb = new StringBuffer(""); 
		   String line; 
		   try { 
		     while ((line = reader.readLine()) != null) { 
		       sb.append(line);
		       sb.append("\n");
		     } 
		   } catch (IOException e) { 
		     e.printStackTrace(); 
		   } 
		   return sb.toString();
	}
}
