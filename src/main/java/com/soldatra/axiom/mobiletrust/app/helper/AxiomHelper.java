/*
 * Reads and writes files in the app's private storage, and posts form data over HTTP. SetContext
 * must be called first: every file method opens its stream through the stored Context, and a
 * missing one fails with a NullPointerException that none of them catch. WriteFile and LoadFile
 * share a format of one key=value pair per line. WriteJsonIntoFile, LoadJSONFromFile and
 * LoadFromFile move a file's whole content as a string or as bytes. SendData runs SendDataInner on
 * a worker thread, waits for it, and returns the response body and its Content-Type.
 */
package com.soldatra.axiom.mobiletrust.app.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Set;

public class AxiomHelper {
    /**
     * Used by every file method; it stays null until SetContext is called.
     */
    private Context g_mContext = null;

    public void SetContext(Context mContext){
         SetContextInner(mContext);
    }
    private void SetContextInner(Context mContext){
        g_mContext = mContext;
    }
    public Properties LoadFile(String FileName) {
        return LoadFileInner(FileName);
    }
    public int WriteFile(String FileName, Properties object) {
        return WriteFileInner(FileName, object);
    }
    private Properties LoadFileInner(String FileName) {
        Properties pCfgObject = new Properties();
        try {
            FileInputStream in = g_mContext.openFileInput(FileName);
            // The buffer is sized from available(). An empty file gives an empty buffer, one empty
            // row and an empty Properties result.
            byte[] buffer = new byte[in.available()];
            while (in.read(buffer) > 0);
            // Bytes become text in the platform default charset, the same charset that WriteFile's
            // getBytes uses.
            String str = new String(buffer);
            String row[] = str.split("\n");
            for (int i = 0; i < row.length; i++) {
                // Only the first '=' splits the row, so later ones stay in the value: "a=b=c"
                // gives key "a" and value "b=c". A row without '=' yields one part and adds
                // nothing, and a repeated key keeps its last value.
                String val[] = row[i].split("=", 2);
                for (int j = 0; j < val.length; j++) {
                    String name = val[j];
                    // Only j == 0 passes this test when the row split in two, so each row sets at
                    // most one property.
                    if (j < val.length - 1) {
                        String value = val[j + 1];
                        pCfgObject.setProperty(name, value);
                    }
                }
            }
            if (in !=null)
              in.close();
            return pCfgObject;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        	Log.e("Read File", e.getLocalizedMessage());
        }
         // This line is reached only after one of the two caught exceptions, so null means the
         // file was missing or could not be read.
         return null;
    }

    /**
     * Replaces the file with one "key=value\n" line per entry, in the key set's iteration order.
     * LoadFile reads it back correctly only if keys contain no '=' and values contain no newline.
     * Returns 0 on success and -1 when opening or writing fails.
     */
    private int WriteFileInner(String FileName, Properties object) {
        FileOutputStream out = null;
        try {
            out = g_mContext.openFileOutput(FileName, Context.MODE_PRIVATE);
            // The raw cast lets the Hashtable key set be iterated as Strings; a non-String key
            // would raise a ClassCastException, which is not caught here.
            for (String s : (Set<String>) (Set) object.keySet()) {
                String value = object.getProperty(s);
                s = s + "=";
                value = value + "\n";

                out.write(s.getBytes());
                out.write(value.getBytes());
            }
        } catch (FileNotFoundException ex) {
            Log.e("CreateFile", ex.getLocalizedMessage());
            return -1;
        } catch (IOException ex) {
            Log.e("CreateFile", ex.getLocalizedMessage());
            return -1;
        } finally {
            // Flush and close run on both the success and failure paths; an error here is only
            // printed and does not change the returned code.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

     public int WriteJsonIntoFile(String FileName, String object) {
         return WriteJsonIntoFileInner(FileName,object);
     }
    /**
     * Writes the string's bytes as the entire file, overwriting any previous content, and returns
     * 0 or -1 just as WriteFileInner does.
     */
    private int WriteJsonIntoFileInner(String FileName, String object) {
        FileOutputStream out = null;
        try {
            out = g_mContext.openFileOutput(FileName, Context.MODE_PRIVATE);
            out.write(object.getBytes());
        } catch (FileNotFoundException ex) {
            Log.e("CreateFile", ex.getLocalizedMessage());
            return -1;
        } catch (IOException ex) {
            Log.e("CreateFile", ex.getLocalizedMessage());
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
     public String LoadJSONFromFile(String FileName)throws FileNotFoundException {
         return LoadJSONFromFileInner(FileName);
     }
    /**
     * Returns the whole file as one string. The declared FileNotFoundException is caught inside,
     * so a missing file gives null rather than an exception.
     */
    private String LoadJSONFromFileInner(String FileName)throws FileNotFoundException {
         Properties pCfgObject = new Properties();
         try {
             FileInputStream in = g_mContext.openFileInput(FileName);
             byte[] buffer = new byte[in.available()];
          
             while (in.read(buffer) > 0);
              
             String str = new String(buffer);
            if (in !=null)
              in.close();
            return str;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        	Log.e("Read File", e.getLocalizedMessage());
        }
         return null;
     }
     
    public byte[] LoadFromFile(String FileName)throws FileNotFoundException {
        return LoadFromFileInner(FileName);
    }
    /**
     * Reads the file the same way as LoadJSONFromFileInner but skips the charset conversion,
     * returning the raw bytes or null.
     */
    private byte[] LoadFromFileInner(String FileName)throws FileNotFoundException {
         Properties pCfgObject = new Properties();
         try {
             FileInputStream in = g_mContext.openFileInput(FileName);
             byte[] buffer = new byte[in.available()];
          
             while (in.read(buffer) > 0);
        
            if (in !=null)
              in.close();
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        	Log.e("Read File", e.getLocalizedMessage());
        }
         return null;
     }

    /**
     * Starting the thread and joining it at once keeps the request off the calling thread while
     * still blocking the caller until it ends. The join also makes the worker's result field
     * visible here. Null comes back if the request failed or the wait was interrupted.
     */
    public String[] SendData(String URLString,String[][] headers, String NameValue[][], boolean bSecure) {
    	 try {
             SendDataThread mSendDataThread = new SendDataThread(URLString, headers, NameValue, bSecure);
             mSendDataThread.start();
             mSendDataThread.join();
             return mSendDataThread.result;
         } catch (Exception e) {
             e.printStackTrace();
         }
         return null;
    }
    
    /**
     * Returns {body, Content-Type}, or null when the connection or transfer fails. Only a
     * malformed URL or an encoding error reaches the outer catch, where it is rethrown.
     */
    protected String[] SendDataInner(String URLString,String[][] headers, String NameValue[][], boolean bSecure) throws Exception {
        try {
            String params = "";
            
                 URL url = new URL(URLString);

                 if(NameValue != null)
                 {
                   // Builds "k1=v1&k2=v2" with both names and values URL-encoded as UTF-8: {{"a
                   // b","1"},{"c","&"}} gives "a+b=1&c=%26". A null NameValue leaves the body
                   // empty.
                   for (int i = 0; i < NameValue.length; i++) {
                       if(i == 0)
                       params = URLEncoder.encode( NameValue[i][0],"UTF-8")  + "=" + URLEncoder.encode( NameValue[i][1],"UTF-8");
                       else
                           params += "&" + URLEncoder.encode( NameValue[i][0],"UTF-8") + "=" + URLEncoder.encode( NameValue[i][1],"UTF-8");
                   }
                 }
                 OutputStreamWriter wr = null;
                 BufferedReader rd = null;
                 try {

                      URLConnection conn2 = url.openConnection();
                      if(headers != null)
                      {
                    	  // Each row is {name, value}; headers must be set before getOutputStream
                    	  // connects.
                    	  for (int i = 0; i < headers.length; i++) {
                    		  conn2.setRequestProperty(headers[i][0],headers[i][1]);
						}
                    	 
                      }
                      
                      // Enabling output makes an HTTP connection send a POST, and the body is
                      // written even when it is empty.
                      conn2.setDoOutput(true);
                      wr = new OutputStreamWriter(conn2.getOutputStream());

                      wr.write(params);
                      wr.flush();
                      // Get the response
                      rd = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                      String line;
                      StringBuilder strBuilder = new StringBuilder();
                      // readLine drops line terminators and a '\n' is appended to every line, so
                      // "\r\n" endings become "\n" and any non-empty response ends with a newline.
                      while ((line = rd.readLine()) != null) {
                    	  strBuilder.append(line + "\n");
                      }
                      String returnVal = strBuilder.toString();
                      
                      // This is null when the response carries no Content-Type header.
                      String contentType = conn2.getHeaderField("Content-Type");
                      String pStr[] = new String[2];
                      pStr[0] = returnVal;
                      pStr[1] = contentType ;
                      return pStr;
                      
                 } catch (Exception e) {
                     e.printStackTrace();
                     // An I/O failure, including an HTTP error status raised by getInputStream,
                     // ends here and produces a null result.
                     return null;
                 } finally {
                      try
                      {
                         rd.close();
                      }catch(Exception ex)
                      {
                    	  ex.printStackTrace();
                    	  
                      }
                  }
            
        } catch (Exception e) {

            throw e;

        }
        
    }

    /**
     * Carries the request arguments into the worker thread and leaves the response in result,
     * which stays null if SendDataInner throws or fails.
     */
    private class SendDataThread extends Thread{

        String url;
        String headers[][];
        String NameValue[][];
        String result[];
        boolean bSecure;
        public SendDataThread(String url,String[][] headers, String NameValue[][], boolean bSecure) {
            this.url = url;
            this.headers = headers;
            this.NameValue = NameValue;
            this.bSecure = bSecure;
        }
        public void run() {
            this.runInner();
        }
        private void runInner() {
            try {
            	// A fresh AxiomHelper without a Context is enough, since SendDataInner opens no
            	// files.
            	result = new  AxiomHelper().SendDataInner(this.url,this.headers,this.NameValue,this.bSecure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
