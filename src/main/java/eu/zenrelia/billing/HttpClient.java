/*
 * Downloads HTTP resources into local files through one OkHttp client, for callers of the importer
 * interface. get and post only build a request, either with query parameters or with a form body,
 * and hand it to fetch together with the original URL. fetch may size the resource with a HEAD
 * request through size, gets a target file from StorageHelper, and returns a recent complete copy
 * without downloading again. Otherwise it turns any non-200 status into an ImporterException
 * reason and copies the body to disk, stopping if the thread is interrupted. bytesDownloaded is a
 * running total kept across all calls on the same instance.
 */
package eu.zenrelia.billing;

import android.util.Log;

import cz.eternal.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.taltevik.ImportProgress;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;

/**
 * Each instance owns one client and one byte counter, and every download method of the instance
 * uses both.
 */
public class HttpClient implements ImporterHttpClient {
	private static final String TAG = "HttpClientImpl";
	/**
	 * Used for both buffered streams and for the copy array in fetch, so each read and write moves
	 * at most 2048 bytes.
	 */
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Connection timeout in milliseconds: 5000 means a connect attempt gives up after 5 seconds.
	 */
	public static final int TIMETOUT_CONNECTION = 5000;
	
	public static final int HTTP_STATUS_OK = 200;
	public static final int HTTP_STATUS_UNAUTHORIZED = 401;
        public static final int HTTP_STATUS_CONFLICT = 409;
        /**
         * 429 is mapped to Reason.BUSY in fetch.
         */
        public static final int HTTP_STATUS_BUSY= 429;
        public static final int HTTP_STATUS_UPDATE_AVAILABLE= 426;
        /**
         * Both 410 and the 404 below are reported as SOURCE_DELETED.
         */
        public static final int HTTP_STATUS_DELETED= 410;
        public static final int HTTP_STATUS_NOT_EXISTS= 404;
        public static final int HTTP_STATUS_NOT_ACCEPTABLE= 406;
	
	public static final int HTTP_STATUS_INTERNAL_ERROR = 500;
	public static final int HTTP_STATUS_PAYMENT_REQUIRED = 402;
	/**
	 * 421 is mapped to UNAUTHORIZED_TOO_MANY_ATTEMPTS, not to an HTTP meaning of its own.
	 */
	public static final int HTTP_STATUS_TOO_MANY_ATTEMPTS = 421;
	
	
	/**
	 * Read timeout in milliseconds: OkHttp applies it to each wait for data, so a stall longer
	 * than 10 seconds during a read throws SocketTimeoutException, which fetch reports as
	 * SOCKET_TIMEOUT_EXCEPTION.
	 */
	public static final int TIMETOUT_SO = 10000;

        /**
         * Grows by each chunk written in fetch and by the full length of any reused file. Nothing
         * in this class resets it.
         */
        private long bytesDownloaded =0L;
        
        
        
        /**
         * Built once in the constructor and shared by size and fetch, so both use the same
         * timeouts.
         */
        private OkHttpClient client=null;
        
	 public HttpClient()
	 {
               
                 OkHttpClient.Builder  clientBuilder =new OkHttpClient.Builder();
                 clientBuilder.connectTimeout(TIMETOUT_CONNECTION, TimeUnit.MILLISECONDS);
                 clientBuilder.readTimeout(TIMETOUT_SO, TimeUnit.MILLISECONDS);
                 client=clientBuilder.build();
	 }
	 
	
		
		 /**
		  * Sends a HEAD request and returns the Content-Length only when the status is 200 and a
		  * body object exists. Any other status returns 0 without throwing. OkHttp reports an
		  * unknown length as -1, and Math.max turns that into 0, so callers only ever see a size
		  * of 0 or more. Any exception, including a timeout, is wrapped as DOWNLOADING_ERROR.
		  */
		 @Override
		 public long size(URL url)
                 {
                    long ret=0L;
                    ResponseBody body=null;
                    Response response=null;
		try {
			
                     HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                     .build();

                          Request request = new Request.Builder()
                              .url(httpUrl)
                              .head()
                              .build();
                          response = client.newCall(request).execute();
                          Log.i(TAG, "HTTP RESPONSE: " + response.code());

			// A result of 0 later makes fetch skip the reuse check and pass an unknown size to
			// StorageHelper.
			if (response.code() == HTTP_STATUS_OK) {
                                body =response.body();
				if (body!=null){
				ret = Math.max(body.contentLength(),0L);
                                }
			}
			
                        Log.i(TAG, "HTTP SIZE[" + response.code()+ "] " + ret);
			
			 
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading" , e);
		} finally{
                    // Body and response are closed on every path, including after an exception.
                    IOUtils.closeSilently(body);
                    IOUtils.closeSilently(response);
                    
                }
		
		return ret;
	 }
	 
	/**
	 * Adds each parameter as a form field, in the order getValues returns them. Null parameters
	 * send an empty form body. An ImporterException from fetch is rethrown unchanged. Anything
	 * else is wrapped as DOWNLOADING_ERROR.
	 */
	@Override
    	public File post(URL url,String destFileName,Parameters parameters,ImportProgress progress)
	{
            try {
			
                        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                        .build();

                        FormBody.Builder formBuilder = new FormBody.Builder();
                        if(parameters!=null){
                            for(Parameter postParam:parameters.getValues()){
                                   formBuilder.add(postParam.getName(),postParam.getValue());
                            }
                        }

                        Request request = new Request.Builder()
                                .url(httpUrl)
                                .post(formBuilder.build())
                                .build();



                         
                         // The original URL is passed, not httpUrl, because fetch uses it only for
                         // the extension test, the HEAD size request and logging.
                         return fetch(url, destFileName, progress, request);

	        }  catch (ImporterException ie) {
			throw ie;
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading" , e);
		}
		
	 }
	 
	/**
	 * Same flow as post, but the parameters become URL-encoded query parameters and the request
	 * uses the default GET method.
	 */
	@Override
    	public File get(URL url,String destFileName,Parameters parameters,ImportProgress progress)
	{
            try {
			
                        HttpUrl.Builder httpBuilder = HttpUrl.get(url).newBuilder();
                        

                        if(parameters!=null){
                            for(Parameter getParam:parameters.getValues()){
                                    httpBuilder.addQueryParameter(getParam.getName(),getParam.getValue());
                            }
                        }

                        HttpUrl httpUrl =httpBuilder.build();
                        

                        Request request = new Request.Builder()
                                .url(httpUrl)
                                .build();



                         
                         // Because url lacks the added query parameters, any HEAD request made
                         // inside fetch goes to the bare URL.
                         return fetch(url, destFileName, progress, request);


	        }  catch (ImporterException ie) {
			throw ie;
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading" , e);
		}
		
	 }


    /**
     * Does the real work for get and post. It finds the expected size, gets the target file,
     * returns a reusable copy early, then executes the request, checks the status and streams the
     * body to disk. Every failure leaves as an ImporterException whose Reason reflects where it
     * happened, and the finally block closes whatever was opened.
     */
    private File fetch(URL url, String destFileName, ImportProgress progress, Request request) {
            Response response=null;
            ResponseBody httpResponseBody=null;
            BufferedInputStream httpInputStream =null;
            BufferedOutputStream httpFileOutputStream=null;
            File file=null;
            try {


				long maxFileSize=0L;
				String lowerUrl=url.toString().toLowerCase();
				if ((lowerUrl.endsWith(".jpg")) || (lowerUrl.endsWith(".gpx")) || (lowerUrl.endsWith(".png"))){
					maxFileSize=size(url);
				} 

				// The expected size is handed over, possibly 0. A null result is treated as no
				// space and ends the call before any download.
				file = StorageHelper.getInstance().saveFile(
						destFileName, maxFileSize);
				if (file == null) {
					Log.e(TAG, "No space available for downloaded file!");
					throw new ImporterException(
							Reason.NO_SPACE_AVAILABLE);
				}

				// a complete copy younger than five days is reused
				long invalidTime = System.currentTimeMillis() - (5 * 24 * 3600 * 1000);
				// The cutoff is now minus 5*24*3600*1000 = 432,000,000 ms, which still fits in int
				// arithmetic. Reuse needs a readable file, a known HEAD size above 0, and a length
				// equal to that size. For example, HEAD reports 12345 and a 12345-byte file
				// written two days ago is returned without a GET.
				if (file.exists()
						&& file.canRead()
						&& (file.lastModified() > invalidTime)
						&& (maxFileSize > 0)
						&& (maxFileSize == file.length())) {
					bytesDownloaded+=file.length();
					Log.i(TAG, "Skipping already downloaded result "
							+ file);
					return file;
				}
				

				// This call blocks until the headers arrive. Connection failures and timeouts are
				// sent to the catch blocks below.
				response = client.newCall(request).execute();
                                Log.i(TAG, "HTTP RESPONSE: " + response.code() + " URL: " + url  + "  [" + destFileName + "]");

				// Each known non-200 status maps to a Reason (404 and 410 both to SOURCE_DELETED).
				// Codes from 500 to 599 become GENERAL_SERVER_ERROR, and anything else becomes
				// DOWNLOADING_ERROR with the code in the message.
				if (response.code() == HTTP_STATUS_OK) {
					// The body is taken only on 200, and every other branch throws, so the stream
					// code below always has a body to read.
					httpResponseBody = response.body();
				} else {
                                    if (response.code() == HTTP_STATUS_UNAUTHORIZED) {
                                                    Log.w(TAG,"Auanthorized access code=" +response.code());
                                                    throw new ImporterException(
                                                                    Reason.UNAUTHORIZED,
                                                                    "Request for unauthorized content");
                                            
                                    }else{
                                        if (response.code() == HTTP_STATUS_TOO_MANY_ATTEMPTS) {
                                                Log.w(TAG,"Auanthorized access code=" +response.code());
                                                throw new ImporterException(
                                                                Reason.UNAUTHORIZED_TOO_MANY_ATTEMPTS,
                                                                "Request for unauthorized content - too many attempts");
                                        }else {    
                                         if (response.code() == HTTP_STATUS_UPDATE_AVAILABLE) {
                                            Log.w(TAG,"Application update available=" +response.code());
                                            throw new ImporterException(
                                                            Reason.APPLICATION_UPDATE_AVAILABLE,
                                                            "Application update available");
                                         }else{
                                            if (response.code() == HTTP_STATUS_DELETED) {
                                                Log.w(TAG,"Required data has been deleted=" +response.code());
                                                throw new ImporterException(
                                                                Reason.SOURCE_DELETED,
                                                                "Required data deleted");
                                            }else{
                                                if (response.code() == HTTP_STATUS_NOT_EXISTS) {
                                                    Log.w(TAG,"Required data has been deleted=" +response.code());
                                                    throw new ImporterException(
                                                                    Reason.SOURCE_DELETED,
                                                                    "Resource does not exist");
                                                }else{
                                                    if (response.code() == HTTP_STATUS_NOT_ACCEPTABLE) {
                                                        Log.w(TAG,"Required data has been deleted=" +response.code());
                                                        throw new ImporterException(
                                                                        Reason.NOT_ACCEPTABLE,
                                                                        "Not acceptable operation");
                                                    } else{
                                                        if (response.code() == HTTP_STATUS_CONFLICT) {
                                                            Log.w(TAG,"Conflict=" +response.code());
                                                            throw new ImporterException(
                                                                            Reason.CONFLICT,
                                                                            "Conflict");
                                                        }else{
                                                             if (response.code() == HTTP_STATUS_PAYMENT_REQUIRED) {
                                                                Log.w(TAG,"Payment required=" +response.code());
                                                                throw new ImporterException(
                                                                                Reason.PAYMENT_VALIDATION_FAILURE,
                                                                                "Payment required");
                                                            }else {             
                                                          if (response.code() ==HTTP_STATUS_BUSY) {
                                                            Log.w(TAG,"Busy=" +response.code());
                                                            throw new ImporterException(
                                                                            Reason.BUSY,
                                                                            "Busy");
                                                          } else {
                                                              // Only codes not matched above reach this test. For
                                                              // example, 503 gives GENERAL_SERVER_ERROR, while 302
                                                              // or 403 fall through to the generic branch.
                                                              if ((response.code() >=HTTP_STATUS_INTERNAL_ERROR)&& (response.code() <600)){
                                                                  Log.w(TAG,"Internal error=" +response.code());
                                                                    throw new ImporterException(
                                                                                    Reason.GENERAL_SERVER_ERROR,
                                                                                    "Internal error");
                                                              }else{ 
                                                                    Log.w(TAG,"Error http response code=" +response.code());
                                                                    throw new ImporterException(
                                                                                    Reason.DOWNLOADING_ERROR,
                                                                                    "Error http response code="+response.code());
                                                              }
                                                          }     
                                                   }              
                                                }    
                                               }
                                            }
                                         }
                                       }       
                                     }
				}
				}

				// open streams
				httpInputStream = new BufferedInputStream(httpResponseBody.byteStream(), BUFFER_SIZE);
				// FileOutputStream truncates an existing file, so a stale or partial copy is
				// rewritten from the start. If the file cannot be opened, FileNotFoundException is
				// thrown and reported as INVALID_PATH.
				httpFileOutputStream = new BufferedOutputStream(
						new FileOutputStream(file), BUFFER_SIZE);

				// write all content into file
				byte[] buffer = new byte[BUFFER_SIZE];
				// Set when an interruption is noticed right after a read, so that chunk is dropped
				// instead of written.
				boolean stopped = false;
				int read;
                                
				// The flag is checked before each blocking read. isInterrupted does not clear it,
				// so the caller still sees the interruption afterwards.
				while (!Thread.currentThread().isInterrupted()) {
					read = httpInputStream.read(buffer);
					// A negative count, -1, marks the end of the body.
					if (read < 0)
						break;

					
					// A second check catches an interruption that happened while read was blocked.
					if (Thread.currentThread().isInterrupted())
					{
						Log.i(TAG, "INTERRUPTION DETECTED");
						stopped = true;
						break;
					}

					// A write failure gets its own reason, DISK_WRITE_ERROR, instead of the
					// generic DOWNLOADING_ERROR. The counter grows only after a write succeeds.
					try {
						httpFileOutputStream.write(buffer, 0, read);
                        bytesDownloaded+=read;
					} catch (Exception e) {
						Log.w(TAG, "Error while writing to file");
						IOUtils.closeSilently(httpFileOutputStream);
						throw new ImporterException(Reason.DISK_WRITE_ERROR,
								"Error while writing to file");
					}
				}

					// close stream
				IOUtils.closeSilently(httpFileOutputStream);
				
				// check interruption
				if (stopped || Thread.currentThread().isInterrupted()) {
					
					// This throw covers both an exit through stopped and a loop that ended because
					// the flag was set at the top. The partly written file stays on disk, and a
					// later fetch overwrites it.
					throw new InterruptedException();
				}

			
			// The output stream was closed just above, so its buffered bytes are flushed before
			// the file is handed back.
			return file;
		} catch (ImporterException ie) {
			// The catch order matters. SocketTimeoutException must come before Exception to keep
			// its own reason, and ImporterExceptions thrown above pass through unchanged.
			throw ie;
		} catch (InterruptedException e) {
			Log.d(TAG, "Downloading interrupted", e);
			
			throw new ImporterException(Reason.INTERRUPTED,
					"Downloading interrupted", e);
		} catch (FileNotFoundException e) {
			Log.d(TAG, "Cannot write to file " + file, e);
			throw new ImporterException(Reason.INVALID_PATH,
					"Cannot write to file " + file, e);
		}  
                catch(SocketTimeoutException e){
                    Log.e(TAG, "Error while downloading", e);
     		    throw new ImporterException(Reason.SOCKET_TIMEOUT_EXCEPTION, "Error while downloading - timeout" , e);
                } 
                catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			
			throw new ImporterException(Reason.DOWNLOADING_ERROR,
					"Error while downloading", e);
		}
                finally{
                    // Covers early exits such as status errors and interruptions. The output
                    // stream may already be closed here.
                    IOUtils.closeSilently(httpResponseBody);
                    IOUtils.closeSilently(response);
                    IOUtils.closeSilently(httpFileOutputStream);
                    IOUtils.closeSilently(httpInputStream);
                    
                }
    }

     /**
      * Includes the lengths of reused files as well as bytes actually received.
      */
     public long getBytesDownloaded(){
        return bytesDownloaded;
    }
	/**
	 * Empty, because each call closes its own response and streams in its finally block.
	 */
	@Override
	public void close() {
	}

}
