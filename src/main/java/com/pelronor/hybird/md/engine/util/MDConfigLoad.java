/*
 * Loads the engine's JSON configuration and module list, caching each in a static field after it
 * is first built. checkVersion should run first: it probes the assets and sets the MDConstants
 * loading-mode flags that loadConfigInfo reads to choose where config.json comes from.
 * getModuleInfo parses the raw module resource into ModuleInfo objects. getMdModles then turns
 * each of these into a javascript: string that exposes the module's methods to page script through
 * md.mdp. decodeInputStream is the shared reader that turns a stream into a single UTF-8 string.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.AppLoaderWidget;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDConfigLoad {
	private static ConfigInfo configInfo;
	/**
	 * Returns the cached ConfigInfo if an earlier call parsed one; on any exception it returns a
	 * new empty ConfigInfo without caching it, so the next call tries again.
	 */
	public static ConfigInfo loadConfigInfo(Context context) {

		try {
			if (configInfo != null)
				return configInfo;
			InputStream in;
			// The first true flag wins: the app-loader path, then assets/widget, then the released
			// widget directory.
			if (MDConstants.ISAPPLOADER) {
				File file = new File(AppLoaderWidget.getPath(),"config.json");
				in = new FileInputStream(file);
			}else if (MDConstants.PATH_MODULE) {
				in = context.getAssets().open("widget/config.json");
			} else {
				File file = new File(MDFileUtil.getRealseWidgetPath(context),"config.json");
				in = new FileInputStream(file);
			}
			String str = decodeInputStream(in);

			// Only a parse that completes without an exception reaches the cache.
			configInfo = MDGsonUtil.getInstance().fromJson(str,
					ConfigInfo.class);
			return configInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ConfigInfo();
	}

	/**
	 * Reads the stream to its end and closes it, so callers must not reuse it. Decoding all bytes
	 * at once keeps multi-byte UTF-8 characters whole even when they straddle two reads. Only
	 * CR-LF pairs are removed, so a lone newline stays.
	 */
	public static String decodeInputStream(InputStream assetStream)
			throws IOException {
		byte[] buffer = new byte[4096 + 100];
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		int count;
		// The loop stops when read returns -1 at the end of the stream, or 0.
		while ((count = assetStream.read(buffer)) > 0) {
			outputstream.write(buffer, 0, count);
		}
		outputstream.close();
		assetStream.close();

		String string = new String(outputstream.toByteArray(), "utf-8");
		string = string.replaceAll("\r\n", "");
		return string;
	}

	private static ArrayList<ModuleInfo> mdModleInfos;

	public static ArrayList<ModuleInfo> getModuleInfo(Context context) {
		if (mdModleInfos != null)
			return mdModleInfos;
		// The list is stored before parsing starts. An exception midway leaves in it the modules
		// read so far, and later calls return that list without parsing again.
		mdModleInfos = new ArrayList<ModuleInfo>();
		try {
			InputStream in = context.getResources().openRawResource(
					MDResourcesUtil.getResRawID("module"));
			String str = decodeInputStream(in);

			if (!TextUtils.isEmpty(str)) {
				// Each element needs class, name and a methods array, or the getter throws and
				// parsing stops; global, launchClassMethod and syncMethods are optional and keep
				// their defaults when absent. For
				// [{"class":"a.B","name":"nav","methods":["open"]}] this yields one ModuleInfo
				// with className a.B, name nav and methods [open].
				JSONArray array = new JSONArray(str);
				int modules = array.length();
				for (int w = 0; w < modules; w++) {
					JSONObject module = array.getJSONObject(w);
					ModuleInfo moduleInfo = new ModuleInfo();
					String cls = module.getString("class");
					moduleInfo.className = cls;
					moduleInfo.name = module.getString("name");
					JSONArray methods = module.getJSONArray("methods");
					int m = methods.length();
					ArrayList<String> methodsList = new ArrayList<String>();
					for (int j = 0; j < m; j++) {
						String method = methods.getString(j);
						methodsList.add(method);
					}
					moduleInfo.methods = methodsList;

					if (module.has("global")) {
						moduleInfo.global = module.getBoolean("global");
					}
					if (module.has("launchClassMethod")) {
						moduleInfo.launchClassMethod = module
								.getString("launchClassMethod");
					}
					if (module.has("syncMethods")) {
						JSONArray syncMethods = module
								.getJSONArray("syncMethods");
						int syncm = syncMethods.length();
						ArrayList<String> syncMethodsList = new ArrayList<String>();
						for (int j = 0; j < syncm; j++) {
							String method = syncMethods.getString(j);
							syncMethodsList.add(method);
						}
						moduleInfo.syncMethods = syncMethodsList;
					}

					mdModleInfos.add(moduleInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mdModleInfos;
	}

	private static ArrayList<String> mdModleJs;

	/**
	 * Needs getModuleInfo to have filled mdModleInfos first; the scripts are cached on the first
	 * call and are not rebuilt if the module list changes later.
	 */
	public static ArrayList<String> getMdModles() {
		if (mdModleJs != null)
			return mdModleJs;
		mdModleJs = new ArrayList<String>();
		for (ModuleInfo m : mdModleInfos) {
			mdModleJs.add(parseModle(m));
		}
		return mdModleJs;
	}

	/**
	 * @param module
	 * @return javascript that registers the module's methods as window.&lt;name&gt;
	 */
	private static String parseModle(ModuleInfo module) {
		// For a module named nav with the method open, the result is
		// javascript:(function(window){var m = {};m.open=function(){return
		// md.mdp('nav','open',arguments)};window.nav= m;})(window).
		StringBuilder js = new StringBuilder();
		js.append("javascript:");
		js.append("(function(window){");
		js.append("var m = {};");
		for (String s : module.methods) {
			js.append("m.");
			js.append(s);
			js.append("=function(){return md.mdp(");
			js.append("'").append(module.name).append("'").append(",");
			js.append("'").append(s).append("'").append(",");
			js.append("arguments");
			js.append(")};");
		}
		js.append("window.").append(module.name).append("= m;");
		js.append("})(window)");

		return js.toString();

	}

	/**
	 * With widget.zip in the assets the flags keep their defaults, leaving release mode on.
	 * Otherwise assets/widget/config.json selects module mode and its absence selects the
	 * app-loader mode, and both of these cases clear the release flag.
	 */
	public static void checkVersion() {

		if (exitWidgetZip()) {
			return;
		}
		if(exitWidgetConfig()){
			MDConstants.PATH_MODULE=true;
		}else{
			MDConstants.PATH_LOADER=true;
			MDConstants.ISAPPLOADER=true;
		}
		MDConstants.PATH_REALSE=false;

	}

	/**
	 * True only if the asset opens; the stream is only probed, then closed in finally.
	 */
	private static boolean exitWidgetZip() {
		InputStream in = null;
		try {
			in = MDApplication.getContext().getAssets().open("widget.zip");
			if (in != null) {
				return true;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * The same probe as exitWidgetZip, for assets/widget/config.json.
	 */
	private static boolean exitWidgetConfig() {
		InputStream in = null;
		try {
			in = MDApplication.getContext().getAssets().open("widget/config.json");
			if (in != null) {
				return true;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
