/*
 * Sends one message per Send call as an HTTP POST to Url() plus "send". The body is the message
 * text or, failing that, the raw user tag bytes. Headers combine the native default and dynamic
 * headers with the topic, a native timestamp and id, and a base64-encoded correlation id.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

@Deprecated
public class MclEMPOutboundMessagingClient extends MclEMPMessagingClient
{
  private long m_Peer;
  private CloseableHttpClient httpClient;

  /**
   * Keeps the peer handle here for MsgDtm and MsgId, while the base class is given 0L.
   */
  private MclEMPOutboundMessagingClient(long peer)
  {
    super(0L);
    m_Peer = peer;
  }

  @Override
  protected void Release()
  {
    Log.d("MCLDJ", "MclEMPOutboundMessagingClient.Release()");
  }

  private native String MsgDtm(long peer);

  protected String MsgDtm()
  {
    String msgDtm = MsgDtm(m_Peer);
    return msgDtm;
  }

  private native String MsgId(long peer);

  protected String MsgId()
  {
    String msgId = MsgId(m_Peer);
    return msgId;
  }

  protected boolean Send(MclEnvironment environment,
                         String msgTopic,
                         String correlationId,
                         MclRawData userTags,
                         String message)
  {
    // The client is created on the first Send and reused afterwards.
    if (httpClient == null) {
      httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
    }
    String requestUrl = Url() + "send";
    HttpPost httpPost = new HttpPost(requestUrl);
    // Non-empty text takes priority over user tags. With neither, Send returns false without
    // making any request.
    if (!StringUtil.isEmpty(message)) {
      httpPost.setEntity(new StringEntity(message, "UTF-8"));
    } else if (userTags != null) {
      httpPost.setEntity(new ByteArrayEntity(userTags.Get()));
    } else {
      return false;
    }
    Map<String, String> headers = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());
    applyHeaders(httpPost, headers);
    String msgTopic1 = msgTopic;
    if (!StringUtil.isEmpty(msgTopic)) {
      httpPost.addHeader("MCL-MsgTopic", msgTopic1);
    }
    String msgDtm1 = MsgDtm();
    if (!StringUtil.isEmpty(msgDtm1)) {
      httpPost.addHeader("MCL-MsgDtm", msgDtm1);
    }
    String msgId1 = MsgId();
    if (!StringUtil.isEmpty(msgId1)) {
      httpPost.addHeader("MCL-MsgId", msgId1);
    }
    if (!StringUtil.isEmpty(correlationId)) {
      // The correlation id is encoded with the platform default charset and sent in MCL-MsgUTags,
      // the same header the inbound driver decodes into user tags.
      byte[] bytes = Base64.encode(correlationId.getBytes());
      httpPost.addHeader("MCL-MsgUTags", new String(bytes));
    }
    CloseableHttpResponse resp = null;
    try {
      resp = httpClient.execute(httpPost);
      // Returns true only for a 2xx status. Other statuses and IO errors fall through to false,
      // and the finally block closes any response it got.
      if (resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300) {
        Log.v("MCLDJ", "Message send succesfull");
        return true;
      } else {
        Log.d("MCLDJ", "Response code:" + resp.getStatusLine().getStatusCode());
      }
    } catch (IOException e) {
      Log.e("MCLDJ", "Fail to execute request", e);
    } finally {
      if (resp != null) {
        try {
          resp.close();
        } catch (IOException e) {
          Log.e("MCLDJ", "Fail to close response", e);
        }
      }
    }
    return false;
  }
}
