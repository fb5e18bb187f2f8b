/*
 * Static helpers that download short text files over HTTPS and return one piece of each. checkCode
 * reads one file and returns its last line. The other four methods all download the same update
 * file and each picks its own line: whether it has any lines, the third line as a version number,
 * the first as a changelog and the second as a URL. Every method downloads the file again on each
 * call, blocks until it is read, and returns a default ("", false or 0) when reading or parsing
 * fails.
 */
package com.evrorex.ubuntu.lock.screen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PasswordResetOnline {

public static String checkCode(){
	// Stays "" if the download fails or the file has no lines.
	String texto = "";
    URL url;
    try {
        url = new URL("https://downloads.example/5562756e7475204c6f636b73637265656e2042797061737320436f646573.txt");
        // Read all the text returned by the server
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String str;
        ArrayList<String> lines = new ArrayList<String>();
        
        while((str = in.readLine()) != null) {
        	lines.add(str);    
        }
   
        in.close();
       
        // Each pass overwrites texto, so after the loop it holds only the last line; for a file
        // with lines "a" and "b" the result is "b".
        for (int k = 0; k < lines.size(); k ++)
        	 texto = lines.get(k);

        
        return texto;
        
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return texto;
}
public static boolean BetaUpdate() {
	int betaCount = 0;
    URL url;
    try {
        url = new URL("https://downloads.example/Ubuntu%20Lockscreen/BetaUpdate.txt");
        // Read all the text returned by the server
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String str;
        ArrayList<String> lines = new ArrayList<String>();
        
        while((str = in.readLine()) != null) {
        	lines.add(str);    
        }
   
        in.close();
       
        // Only the line count is used: any non-empty file gives true, and an empty file or a
        // failed download gives false.
        betaCount = lines.size();
        
        
        if (betaCount > 0) return true;
        
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return false;
}
public static int getBetaUpdateVersion() {
  	int BetaUpdate = 0;
      URL url;
      try {
          url = new URL("https://downloads.example/Ubuntu%20Lockscreen/BetaUpdate.txt");
          BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

          String str;
          ArrayList<String> lines = new ArrayList<String>();
          
          while((str = in.readLine()) != null) {
          	lines.add(str);    
          }
     
          in.close();
         
          // The third line must hold a plain integer; a shorter file or a line like "v2" is caught
          // and the method returns 0.
          BetaUpdate = Integer.parseInt(lines.get(2));
          return BetaUpdate;
          
      } catch (MalformedURLException e) {
      } catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {
      }
    return BetaUpdate;
}
public static String getBetaUpdateChangeLog() {
	String changelog = "";
    URL url;
    try {
        url = new URL("https://downloads.example/Ubuntu%20Lockscreen/BetaUpdate.txt");
        // Read all the text returned by the server
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String str;
        ArrayList<String> lines = new ArrayList<String>();
        
        while((str = in.readLine()) != null) {
        	lines.add(str);    
        }
   
        in.close();
       
       
        // The first line is the changelog; an empty file raises IndexOutOfBoundsException, which
        // is caught, and "" is returned.
        changelog += lines.get(0);
        
    } catch (MalformedURLException e) {
    } catch (IOException | IndexOutOfBoundsException e) {
    }
    return changelog;
}
public static String getBetaUpdateUrl() {
	String account = "";
    URL url;
    try {
        url = new URL("https://downloads.example/Ubuntu%20Lockscreen/BetaUpdate.txt");
        // Read all the text returned by the server
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String str;
        ArrayList<String> lines = new ArrayList<String>();
        
        while((str = in.readLine()) != null) {
        	lines.add(str);
        }
   
        in.close();
       
       
        // The second line is returned; with fewer than two lines the index error is caught and ""
        // is returned.
        account += lines.get(1);
        
    } catch (MalformedURLException e) {
    } catch (IOException | IndexOutOfBoundsException e) {
    }
    return account;
}
}
