/*
 * Turns the engine's request and download objects into calls on the shared HttpControl.
 * createRequestParam copies the JSON "values", "body" and "files" entries plus the headers into a
 * RequestParam. excuteRequest then picks the HTTP verb from the method string and wraps the
 * caller's listener in an IHttpCallback that forwards success, error and progress. download checks
 * its input, creates the target's parent folder and hands the transfer to HttpControl with a
 * similar wrapper.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import okhttp3.Request;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.HttpControl;
import com.pelronor.hybird.md.engine.net.IHttpCallback;
import com.pelronor.hybird.md.engine.net.RequestParam;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class MDHttpUtil {
	private static Hashtable<String,Request> requests=new Hashtable<String,Request>();
	
	/**
	 * Every value is passed on through toString, so a JSON number 3 becomes "3". A "files" entry
	 * may be one path or an array of paths. Each path goes through MDModlueUtil.getRealFilePath
	 * and is added under the same field name, so {"img":["a","b"]} yields two file params named
	 * img.
	 */
	public static RequestParam createRequestParam(MDRequest req,Context context) throws JSONException{
		RequestParam param=new RequestParam();
		if(req.data!=null){
			JSONObject data=req.data;
			if(data.containsKey("values")){
				JSONObject values=data.getJSONObject("values");
				for(String key:values.keySet()){
					param.addValueParam(key, values.get(key).toString());
				}
			}
			if(data.containsKey("body")){
				param.setBodyStr(data.get("body").toString());
			}
			if(data.containsKey("files")){
				JSONObject files=data.getJSONObject("files");
				for(String name:files.keySet()){
					Object file=files.get(name);
					if(file instanceof JSONArray)
					{
						JSONArray array=(JSONArray) file;
						int len=array.size();
						for(int i=0;i<len;i++){
							String path=array.get(i).toString();
							path=MDModlueUtil.getRealFilePath(path,
									context.getApplicationContext());
							param.addFileParam(name, path);
						}
					}else{

						String path=file.toString();
						path=MDModlueUtil.getRealFilePath(path,
								context.getApplicationContext());
						
						param.addFileParam(name, path);
					}
				}
			}
			
		}
		if(req.headers!=null){
			JSONObject headers=req.headers;
			for(String key:headers.keySet()){
				param.addHeader(key, headers.get(key).toString());
			}
		}
		
		return  param;
	}

	//将map 转成urlencoded格式传输
	public static String getUrlEncodedBody(Map<String,String> params){
		// Keys and values are both UTF-8 form-encoded and joined with & in the map's iteration
		// order. For example, {"a b":"x&y"} becomes a+b=x%26y, and an empty map gives "".
		StringBuilder sb=new StringBuilder();
		boolean first=true;
		for(String key:params.keySet()){
			if(!first){
				sb.append("&");
			}
			String value=params.get(key).toString();
			try {
				value=URLEncoder.encode(value,"utf-8");
				key=URLEncoder.encode(key,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(key).append("=").append((value==null?"":value));
			first=false;
		}
		
		return sb.toString();
	}
	
	
	public static void excuteRequest(final Context context,final MDRequest req,final RequestListener listener){
		try {
			// An empty URL ends the call without ever reaching the listener.
			if(MDTextUtil.isEmpty(req.url)){
				return;
			}
			if("instance".equals(req.method)){
				// Uri.encode keeps the listed reserved characters and escapes the rest, so a space
				// becomes %20 while ?, = and & keep their meaning.
				req.url=Uri.encode(req.url,"/?:=&#@+$");
			}
			RequestParam param=MDHttpUtil.createRequestParam(req,context);
			IHttpCallback requestListener=new IHttpCallback() {
				
				@Override
				public void callbackSuccess(Map<String, Object> dataMap, String content) {
					if(listener!=null){
						listener.onSucess(dataMap, content);
					}
					
				}
				
				@Override
				public void callbackFaild(int errorCode, String errorMsg) {
					
						 if(listener!=null)
							listener.onError(null, errorMsg);
					
				}

				@Override
				public void callProcess(long current, long total) {

					// A zero total (unknown length) or a false req.report suppresses progress.
					// onProgress receives total before current, and both are narrowed to int.
					if(total==0) return ;
					
					if(!req.report) return;
					if(listener!=null)
						listener.onProgress((int)total, (int)current);
				}

			};
			Map<String,String> valueParams=param==null?null:param.getReqValueParams();
			Map<String,String> headers=param==null?null:param.getReqHeaders();
			String bodyString=param==null?null:param.getBodyStr();
			// Only the exact lowercase names match. An empty method falls back to GET, and post is
			// the only branch that sends file params and the raw body.
			if(!MDTextUtil.isEmpty(req.method))
			{
				if(req.method.equals("get"))
				{
					HttpControl.getHttpControl().get(req.url,valueParams,headers,req.tag,req.timeout,req.cache,req.ignore_cert
							, requestListener);
				}else
				if(req.method.equals("post")){
					HttpControl.getHttpControl().post(req.url, valueParams, headers, param.getReqFileParams(),bodyString, req.tag, req.timeout,req.cache,req.ignore_cert, requestListener);
				}else
				if(req.method.equals("put")){
					
					HttpControl.getHttpControl().put(req.url,valueParams,headers,req.tag,req.timeout,req.cache,req.ignore_cert, requestListener);
				}else
				if(req.method.equals("delete")){
					
					HttpControl.getHttpControl().delete(req.url,valueParams,headers,req.tag,req.timeout,req.cache,req.ignore_cert, requestListener);
				}else if(req.method.equals("head")){
					
					HttpControl.getHttpControl().head(req.url,valueParams,headers,req.tag,req.timeout,req.cache,req.ignore_cert, requestListener);
				}
				
			}else{
				HttpControl.getHttpControl().get(req.url,valueParams,headers,req.tag,req.timeout,req.cache,req.ignore_cert
						, requestListener);
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			// A malformed values, files or headers object reaches the listener here, with a null
			// first argument and the parser's message.
			if(listener!=null)
				listener.onError(null, e.getMessage());
		}
	}
	
	public static void cancelRequest(final String tag){

		if(MDTextUtil.isEmpty(tag))
		{
			return;
		}

	}


	public static void download(final Context context,MDDownload down,final RequestListener listener)
	{	
		// A null download, or an empty url or savePath, returns without any callback.
		if(down==null)
			return;
		if(MDTextUtil.isEmpty(down.url)){
			return;
		}
		if(MDTextUtil.isEmpty(down.savePath)){
			return;
		}
		
		File file=new File(down.savePath);
		File filedir=file.getParentFile();
		if(!filedir.exists()){
			filedir.mkdirs();
		}
		// The encoded URL is written back into down, so the caller's object changes. Because % is
		// not in the kept set, a URL that already holds %20 would become %2520.
		down.url=Uri.encode(down.url,"/?:=&#@+$");
		HttpControl.getHttpControl().download(down.url,file,new IHttpCallback() {
			
			@Override
			public void callbackSuccess(Map<String, Object> dataMap, String content) {
				if(listener!=null)
					listener.onSucess(dataMap,null );
			}
			
			@Override
			public void callbackFaild(int errorCode, String errorMsg) {

				// The toast is shown on every failure, before the listener is told.
				Toast.makeText(context.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
				if(listener!=null)
					listener.onError(null, errorMsg);
			}
			
			@Override
			public void callProcess(long current, long total) {

				if(listener!=null)
					listener.onProgress((int)total, (int)current);
			}
		});
	}
	
	
}
