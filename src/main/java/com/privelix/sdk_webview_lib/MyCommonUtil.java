/*
 * Static helpers for Android code: reading device configuration and screen metrics, turning an
 * asset XML file into a map of payment ids to open flags, finding resource ids by name at runtime,
 * formatting a packed IPv4 int, and reading the package version. The typed resource getters all
 * delegate to getResource, which calls Resources.getIdentifier against the app's own package. Most
 * failures are caught and printed, so callers get null, 0, "0" or "" instead of an exception.
 */
package com.privelix.sdk_webview_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyCommonUtil {

	
	public static Configuration getDeviceConfiguration(Context ctx)
	{
		// Stays null if getResources or getConfiguration throws, so callers must handle null.
		Configuration cfg = null;
		try {
			Resources res = ctx.getResources();
			cfg = res.getConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cfg;
	}
	
	// 解析配置xml,获取支付方式简化及可用情况
	public static Map<String, String> getEGPayXmlResource(Context ctx){
		Log.e("NORRATRO", "getEGPayXmlResource");
		// LinkedHashMap keeps entries in document order; a repeated id keeps its first position
		// but takes the later open value.
		Map<String, String> payMap = new LinkedHashMap<String, String>();
		InputStream raw = null;
		try {
			raw = ctx.getAssets().open("EGPAY.xml");
			DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dBuilderFactory.newDocumentBuilder();
			//定义并转换Document对象用来访问xml文件
			Document document = dBuilder.parse(raw);
			
			// getElementsByTagName matches payment elements at any depth under the root, not only
			// direct children.
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("payment");
			for(int i = 0;i<nodeList.getLength();i++){
				Element pay = (Element)nodeList.item(i);
				// An element missing either attribute is skipped and never appears in the map.
				if(!pay.hasAttribute("id")||!pay.hasAttribute("open")) continue;
				String id = pay.getAttribute("id");
				String open = pay.getAttribute("open");
				
				Log.e("NORRATRO", "id:" + id + " open:" + open);
				payMap.put(id, open);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Closes the asset stream whether parsing succeeded or failed.
			if (raw != null) {
				try {
					raw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing file, a parse error or no usable payment elements all end here as null rather
		// than an empty map.
		if(payMap.size()<=0) payMap = null;
		return payMap;
	}
	
	public static DisplayMetrics getScreenparam(Activity ctx){
		DisplayMetrics dm = new DisplayMetrics();  
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}	
	

	public static int getResourceString(Context ctx, String key){
		return getResource(ctx, "string", key);
	}
	


	public static int getResourceId(Context ctx, String key){
		return getResource(ctx, "id", key);
	}
	
	public static int getResourceAnim(Context ctx, String key){
		return getResource(ctx, "anim", key);
	}	
	
	public static int getResourceDrawable(Context ctx, String key){
		return getResource(ctx, "drawable", key);
	}
	
	public static int getResourceStyle(Context ctx, String key){
		return getResource(ctx, "style", key);
	}
	
	public static int getResourceLayout(Context ctx, String key){
		return getResource(ctx, "layout", key);
	}	
	
	public static int getResourceColor(Context ctx, String key){
		return getResource(ctx, "color", key);
	}
	
	
	/**
	 *  
	 * @param ctx
	 * @param type anim/string/drawable/style/id/...
	 * @param key resource key
	 * @return
	 */
	public static int getResource(Context ctx, String type, String key)
	{
		int value = 0;
		Resources res = ctx.getResources();
		// Returns 0 when no resource of that type and name exists in this package; type "layout"
		// with key "simple_progress" resolves that layout if present.
		value = res.getIdentifier(key, type, ctx.getPackageName());
		if(value == 0){
			Log.e("NORRATRO","get"+type+"ByReflection error"+key);
		}
		
		// Logs success even when value is 0, because the error branch does not return early.
		Log.d("NORRATRO","get"+type+"ByReflection success:"+value);
		return value;
	}	
	
	
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	
	public static String getVersionCode(Context context){

		int versionCode = 0;

		try {

		    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {

		        e.printStackTrace();

		}

		// Yields "0" when the package lookup fails.
		return versionCode +"";
	}
	
	
	public static String getVersionName(Context context){

		String verName = "";

		try {

		    verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {

		        e.printStackTrace();

		}

		return verName;
	}
	
}
