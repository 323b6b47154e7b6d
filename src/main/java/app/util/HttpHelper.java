/*
 * Holds one lazily created HttpHelper with its own OkHttpClient, and offers static factories for
 * GET, form-POST and string-POST request builders. The factories create new builders directly and
 * do not touch the singleton or its client.
 */
package app.util;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.utils.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class HttpHelper{
  private static volatile HttpHelper instance = null;
  private OkHttpClient client;
  private Platform platform;

  /**
   * A non-null client is kept as given and platform stays null. For null, a client is built with a
   * 100 s read timeout, 60 s connect and write timeouts, a pool of up to 32 idle connections kept
   * for 5 minutes, and HTTP/2 preferred over HTTP/1.1.
   */
  public HttpHelper(OkHttpClient okHttpClient) {
    client = okHttpClient;
    if(okHttpClient == null){
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.readTimeout(100L, TimeUnit.SECONDS); //read timeout
      builder.connectTimeout(60L,TimeUnit.SECONDS); //connect timeout
      builder.writeTimeout(60L,TimeUnit.SECONDS); //write timeout
      ConnectionPool connectionPool = new ConnectionPool(32, 5L, TimeUnit.MINUTES);
      builder.connectionPool(connectionPool);
      List<Protocol> list = new ArrayList<>();
      list.add(Protocol.HTTP_2);
      list.add(Protocol.HTTP_1_1);
      builder.protocols(list);
      client = builder.build();
      platform = Platform.get();
    }
  }

  public static GetBuilder newGetBuilder(){
    return new GetBuilder();
  }

  public static HttpHelper getDefault(){
    return getInstance(null);
  }

  /**
   * Double-checked locking on the volatile field creates only one instance; the client passed on
   * any later call is ignored.
   */
  public static HttpHelper getInstance(OkHttpClient okHttpClient){
    if(instance == null){
      synchronized (HttpHelper.class){
        if(instance == null){
          instance = new HttpHelper(okHttpClient);
        }
      }
    }
    return instance;
  }

  public static PostFormBuilder newPostFormBuilder(){
    return new PostFormBuilder();
  }

  public static PostStringBuilder newPostStringBuilder(){
    return new PostStringBuilder();
  }
}
