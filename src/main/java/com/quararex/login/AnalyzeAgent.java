/*
 * Collects analytics events and uploads them to a data-collection endpoint. Flush and tag-label
 * events are built as JSON and posted to one background handler thread, while report,
 * reportImmediately and sendBatch upload on the caller's thread. Every upload goes through
 * sendPayload, which compresses, encodes and posts the JSON, and counts it as accepted only when
 * the reply has resultCode 0. sendBatch stores the new event, then regroups all stored events by
 * type into header-plus-body batches, deleting records on success and raising their try count on
 * failure. shouldSend decides whether a payload goes now, based on connectivity, event type and
 * size.
 */
package com.quararex.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quararex.wifilocating.netutil.StringUtils;

/**
 * Singleton: the private constructor and static INSTANCE mean every caller shares one handler
 * thread and one send lock.
 */
final class AnalyzeAgent       
{
    public static final AnalyzeAgent  INSTANCE                                       = new AnalyzeAgent();

    /**
     * Used by sendBatch; sendUrl below, used by report and reportImmediately, points at the same
     * path under SdkConfig.rootPath.
     */
    protected static String                    batchSendUrl                             = SdkConfig.rootPath
                                                                                                + "/datacollect/sendBase64.shtm";
    protected static String                    sendUrl                                  = SdkConfig.rootPath
                                                                                                + "/datacollect/sendBase64.shtm";
    /**
     * Selects which event types shouldSend's per-mode clauses accept; each of those clauses also
     * requires at least 1000 characters.
     */
    private static int                                                                     networkMode                              = 0;
    private final Handler                                                                  handler;
    // Held only while an upload runs, so posting events never waits for the network.
    private final Object                                                                   sendLock                                 = new Object();
    private static boolean                                                                 enabled                                  = true;
    /**
     * Supplies the header that sendBatch attaches to each batch; exposed through getMessageSink.
     */
    private static MessageSink                 messageSink                              = new DefaultMessageSink();

    /**
     * 创建单例。
     */
    private  AnalyzeAgent()
    {
      // start() must come before getLooper(), which waits for the thread's looper; the handler
      // then runs posted tasks one after another on that thread, off the caller's thread.
      HandlerThread handlerThread = new HandlerThread("SDOAnalyzeAgent");
      handlerThread.start();
      this.handler = new Handler(handlerThread.getLooper());
    }

    public static MessageSink getMessageSink()
    {
        return messageSink;
    }
    
    protected static void flush(Context context) {
		
		
		// Any exception from posting is logged and swallowed, so callers never see it.
		try {
			if (context == null) {
				Logger.error("SDOAnalyzeAgent", "unexpected null context");
			}
			AnalyzeAgent.INSTANCE.postFlush(context);
		
		} catch (Exception e) {
			Logger.error("SDOAnalyzeAgent",
					"Exception occurred in SDO.flush(). ");
		}
	}
    
    protected static void logLabeled(Context context, String msgKey, String subKey) {
		// Checks run in order and only the first failure is logged; nothing is posted unless
		// context, tag and label are all present.
		if (context == null) {
			Logger.error("SDOAnalyzeAgent", "unexpected null context");
		}
		else if (StringUtils.isEmpty(msgKey)) {
			Logger.error("SDOAnalyzeAgent", "tag is null or empty");
		}
		else if (StringUtils.isEmpty(subKey)) {
			Logger.error("SDOAnalyzeAgent", "label is null or empty");
		}
		else {
			AnalyzeAgent.INSTANCE.postTagLabel(context, msgKey, subKey);	    	
	    }
	}
    
    /**
     * Returns true only when the server answers with JSON whose resultCode is 0; a missing code
     * defaults to -999, and a null or empty reply, a non-JSON reply or any exception all give
     * false.
     */
    private boolean sendPayload(Context context, JSONObject json, String sendUrl) {
    	boolean isOk = false;
        // Serializes uploads from report, reportImmediately and sendBatch, so only one request
        // from this agent is in flight at a time.
        synchronized (sendLock) {
            try {
                String logMsg = json.toString();

                Logger.info("SDOAnalyzeAgent", "Log is " + logMsg);

                String compressedLog = ZipUtils.compress(logMsg);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the compressed
                // string turns into bytes one-for-one for the encoder.
                byte[] outputByte = compressedLog.getBytes("ISO-8859-1");
                // The encoded bytes are URL-encoded as UTF-8 and sent as the single form field
                // msg.
                String message = "msg=" + URLEncoder.encode(BytesCodec.encode(outputByte, outputByte.length), "UTF-8");
                // The host is picked from SdkConfig.hosts by SdkConfig.woIndex; the path comes
                // from the caller, so batch and single reports can use different URLs.
                ServerResponse serverResponse = HttpRequestHelper.sendRequest(context, SdkConfig.hosts[SdkConfig.woIndex], sendUrl, message,
                        "GB2312");
                
                Logger.info("SDOAnalyzeAgent", "数据采集 resp：" +  serverResponse);
                
                if (serverResponse != null) {
					String resString = serverResponse.getResp();
					if (resString != null && resString.length() > 0) {
						JSONObject resJson = new JSONObject(resString);
						if (resJson.optInt("resultCode", -999) == 0 ) {
							isOk = true;
						}
					}
				}
            } catch (Exception e) {
                Logger.errorWithThrowable("SDOAnalyzeAgent", "数据采集 error:", e);
            }
        }
        return isOk;
    }
    private static boolean shouldSend(String event, Context context,int messageSize) {

        // When the network-state permission is granted and no network is available, the result is
        // false whatever the event or size.
        Logger.info("SDOAnalyzeAgent", "Log Message Lenth is " + messageSize + " event type=" + event);
        String permission = "android.permission.ACCESS_NETWORK_STATE";
        boolean needToSend = true;

        // Without ACCESS_NETWORK_STATE, connectivity cannot be queried, so sending is assumed
        // possible.
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                needToSend = false;
            }
        }

        // Every networkMode clause also needs messageSize >= 1000, which the first clause already
        // covers, so the result comes down to: at least 1000 characters, or a direct, priority,
        // critical or flush event. For example, a 400-character tag-label batch waits, a
        // 1200-character one is sent, and a 50-character flush is sent.
        needToSend = (needToSend && ((messageSize >= 1000) || Keys.EVENT_DIRECT.equals(event) || Keys.EVENT_PRIORITY.equals(event)
                || Keys.EVENT_CRITICAL.equals(event) || Keys.EVENT_FLUSH.equals(event) || (networkMode == 1 && Keys.EVENT_PRIMARY.equals(event) && messageSize >= 1000)
                || (networkMode == 2 && Keys.EVENT_SECONDARY.equals(event) && messageSize >= 1000) || (networkMode == 3
                && (Keys.EVENT_SECONDARY.equals(event) || Keys.EVENT_PRIMARY.equals(event)) && messageSize >= 1000) || (networkMode == 0 && messageSize >= 1000)));

        return needToSend;
    }

    private void postFlush(Context context) {
		// Locking the instance makes postFlush and postTagLabel build and post their messages one
		// at a time; the handler runs them in posting order.
		synchronized (this) {
			JSONObject message = new JSONObject();
			try {
				// Only the type is set; a JSON error drops the flush silently.
				message.put(Keys.TYPE, Keys.EVENT_FLUSH);
			} catch (JSONException e) {
				return;
			}
			this.handler.post(new PostTask(context, message));
		}
	}
    
    private void postTagLabel(Context context, String tag, String label){
		synchronized (this) {
			SharedPreferences prefs = context.getSharedPreferences("SDO_agent_state_" + context.getPackageName(), Context.MODE_PRIVATE);
		    if( prefs == null )
		      return;
		    
			JSONObject message = new JSONObject();
			try {
				message.put(Keys.TYPE, Keys.EVENT_TAG_LABEL);
				// Each call records a single occurrence with a millisecond timestamp.
				message.put(Keys.TIMESTAMP, System.currentTimeMillis());
				message.put(Keys.TAG, tag);
				message.put(Keys.LABEL, label);
				message.put(Keys.COUNT, 1);
			} catch (JSONException e) {
				return;
			}
			this.handler.post(new PostTask(context, message));
		}
	}

	public final void report(Context context, JSONObject json) {
        // EVENT_DIRECT always passes shouldSend's type test, so report skips the upload only when
        // the network-state check finds no network.
        if (shouldSend(Keys.EVENT_DIRECT,context,json.toString().length())) {
            sendPayload(context, json, sendUrl);
        }
    }

    public final void reportImmediately(Context context, JSONObject json) {
        // Skips shouldSend entirely, so it sends without any connectivity or size check.
        sendPayload(context, json, sendUrl);
    }


    public final void sendBatch(Context context, JSONObject json){
    	
        // The new event is stored first, so it is kept for a later call when there is no network
        // or no header, or when the batch stays too small.
        MessageBodyRecordUtil.save(context, json.toString());

        if (NetworkUtil.isNetworkAvailable(context)) {
        	
            JSONObject header = messageSink.buildHeader(context);
            if (header == null) {
                Logger.error("SDOAnalyzeAgent", "Fail to construct message header");
                return; 
            }
            
            // Reads every stored record, including the one just saved and any left over from
            // earlier calls.
            List<EventRecord> eventRecords= MessageBodyRecordUtil.getAll(context);
            //没有缓存的消息
            if (eventRecords == null || eventRecords.isEmpty()) {
                return; 
            }
            
	        JSONObject commonLogMessage = new JSONObject();
	        JSONObject aggEventMessage = new JSONObject();
	        // Ids of records in the current batch; they are all deleted, or all have their try
	        // count raised, once that batch is uploaded.
	        List<Integer> handledIds = new ArrayList<Integer>(0);
	        Iterator<EventRecord> eventRecordItr= eventRecords.iterator();
	        //遍历事件
            while (eventRecordItr.hasNext()) {
            	EventRecord eventRecord = eventRecordItr.next();
                // Records with no body are skipped but left in storage.
                if (eventRecord == null || StringUtils.isEmpty(eventRecord.getBody())) {
                    continue;
                }
                //超过重试次数, 删除
                if (!eventRecord.isRetryable()) {
                    MessageBodyRecordUtil.deleteById(context, eventRecord.getId());
                    continue;
                }

                String eventBody = eventRecord.getBody();//事件消息体
                JSONObject jsonMessageObject = null;
                String messageType = "";
                try {
                    jsonMessageObject = new JSONObject(eventBody);
                    // getString throws when the type is missing, which leaves messageType empty,
                    // so the record is deleted below.
                    messageType = jsonMessageObject.getString(Keys.TYPE);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SDOAnalyzeAgent","记录: " + eventBody + " 非json格式", e);
                }

                //消息体为非json或为空的
                if (jsonMessageObject == null || StringUtils.isEmpty(messageType) ) {
                    MessageBodyRecordUtil.deleteById(context, eventRecord.getId());
                    continue;
                }

                // From here the record belongs to the current batch, including flush records,
                // which add no body entry.
                handledIds.add(eventRecord.getId());
                try {
                    // Events are grouped under their type; for example two tag-label records and
                    // one other record give a body with two keys, the first holding a two-element
                    // array.
                    if (!Keys.EVENT_FLUSH.equals(messageType)) {
                        if (aggEventMessage.isNull(messageType)) {
                            JSONArray message_array = new JSONArray();
                            message_array.put(jsonMessageObject);
                            aggEventMessage.put(messageType, message_array);
                        } else {
                            JSONArray message_array = aggEventMessage.getJSONArray(messageType);
                            message_array.put(jsonMessageObject);
                            aggEventMessage.put(messageType, message_array);
                        }
                    }
                    // Header and body are put again on every pass, so the size measured below
                    // includes the header.
                    commonLogMessage.put(Keys.HEADER, header);
                    commonLogMessage.put(Keys.BODY, aggEventMessage);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SDOAnalyzeAgent", "组装json串出错", e);
                }
                
                // A batch holding only flush records has an empty body and is never sent; their
                // ids carry over into the next batch.
                if (aggEventMessage.length() > 0) {
                	
                    // A flush record with more records after it is judged like a tag-label, that
                    // is by the 1000-character size; otherwise the current record's type decides,
                    // so a last flush record forces the gathered batch out whenever the network
                    // check passes.
                    boolean needToUpload = (Keys.EVENT_FLUSH.equals(messageType)&& eventRecordItr.hasNext()) ? shouldSend(Keys.EVENT_TAG_LABEL,context,commonLogMessage.toString().length()) : shouldSend(messageType,context,commonLogMessage.toString().length());
                    if (needToUpload) {
                         boolean isOk = sendPayload(context, commonLogMessage, batchSendUrl);
                         if (isOk) {
                             for (Integer id : handledIds) {
                                 MessageBodyRecordUtil.deleteById(context, id);
                             }
                         }else {
                        	 // On failure the records stay stored with raised try counts, which
                        	 // isRetryable consults on later calls.
                        	 for (Integer id : handledIds) {
                        		 MessageBodyRecordUtil.incrementTrySendTimes(context, id);
                             }
                         }
                         
                         //开始下一批
                         commonLogMessage = new  JSONObject();
                         // A new batch starts only after an upload attempt; records gathered after
                         // the last attempt stay stored with unchanged try counts.
                         aggEventMessage = new JSONObject();
                         handledIds = new ArrayList<Integer>(0);
                    }
                }
            }
        }
    }
}
