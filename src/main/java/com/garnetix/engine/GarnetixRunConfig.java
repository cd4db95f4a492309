/*
 * Parses assets/garnetix_config.xml once in initFromXML into a DOM root element, an extra
 * key-value map and two lists of PlatformConfig holders for trackers and third platforms. The
 * attribute getters read the root element each time they are called. DOM getAttribute returns ""
 * for an absent attribute, so string getters give "" and boolean getters give false for a missing
 * key. The config must exist and parse, because initFromXML throws instead of going on without it.
 */
package com.garnetix.engine;

import android.content.Context;

import com.garnetix.manager.ShareManager.ShareRequest.PlatformConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK settings shipped in assets/garnetix_config.xml:
 * <pre>
 * &lt;garnetix appId=".." appKey=".." channelId=".." sdkVersion=".." debug="false" checkVersion="true"
 *           screenOrientation="2" switchUser="true" register="true" locale=""&gt;
 *   &lt;tracker name="AppsFlyer"&gt;&lt;param key=".." value=".."/&gt;&lt;/tracker&gt;
 *   &lt;thirdPlatform name="Facebook"&gt;&lt;param key="appId" value=".."/&gt;&lt;/thirdPlatform&gt;
 *   &lt;extra key="extraSDK" value="Garnetix"/&gt;
 * &lt;/garnetix&gt;
 * </pre>
 * screenOrientation is 1 for portrait, 2 for landscape; an empty locale means the device language.
 */
public final class GarnetixRunConfig {
	private static final String CONFIG_FILE = "garnetix_config.xml";

	private Context context;
	private Element root;
	/**
	 * Filled once by initFromXML; getExtraAttributeMap returns this same map, so changes made by
	 * callers show up in later reads.
	 */
	private Map<String, String> extraAttributeMap = new HashMap<String, String>();
	private List<PlatformConfig> trackerList;
	private List<PlatformConfig> thirdPlatformList;

	public static GarnetixRunConfig initFromXML(Context context) {
		GarnetixRunConfig config = new GarnetixRunConfig();
		config.context = context;
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			config.root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
		} catch (Exception e) {
			// A missing or malformed config file stops setup with a RuntimeException instead of
			// going on with no config.
			throw new RuntimeException("Cannot read the SDK config assets/" + CONFIG_FILE, e);
		}
		// getElementsByTagName searches all descendants, not only direct children; when two extra
		// elements share a key, the later one wins.
		NodeList extras = config.root.getElementsByTagName("extra");
		for (int i = 0; i < extras.getLength(); i++) {
			Element extra = (Element) extras.item(i);
			config.extraAttributeMap.put(extra.getAttribute("key"), extra.getAttribute("value"));
		}
		config.trackerList = config.readHolders("tracker");
		config.thirdPlatformList = config.readHolders("thirdPlatform");
		return config;
	}

	private List<PlatformConfig> readHolders(String tag) {
		List<PlatformConfig> list = new ArrayList<PlatformConfig>();
		NodeList nodes = root.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			PlatformConfig holder = new PlatformConfig(node.getAttribute("name"));
			// Only param elements inside this node are read, so each holder gets just its own
			// parameters.
			NodeList params = node.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				holder.getParams().put(param.getAttribute("key"), param.getAttribute("value"));
			}
			list.add(holder);
		}
		return list;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return root.getAttribute("appId");
	}

	public String getAppKey() {
		return root.getAttribute("appKey");
	}

	public String getChannelId() {
		return root.getAttribute("channelId");
	}

	public String getSdk_version() {
		return root.getAttribute("sdkVersion");
	}

	public boolean isDebug() {
		// parseBoolean is true only for "true" in any letter case; anything else, including an
		// absent attribute, gives false.
		return Boolean.parseBoolean(root.getAttribute("debug"));
	}

	public boolean enableCheckVersion() {
		return Boolean.parseBoolean(root.getAttribute("checkVersion"));
	}

	public boolean isSwitchuser() {
		return Boolean.parseBoolean(root.getAttribute("switchUser"));
	}

	public boolean isRegister() {
		return Boolean.parseBoolean(root.getAttribute("register"));
	}

	public int getScreenOrientation() {
		// The attribute must be present and numeric, because parseInt("") throws
		// NumberFormatException.
		return Integer.parseInt(root.getAttribute("screenOrientation"));
	}

	/** null means the device language. */
	public Locale getLocale() {
		String locale = root.getAttribute("locale");
		// The whole string is taken as the language, so "de" gives Locale("de") and "" gives null.
		return locale.length() == 0 ? null : new Locale(locale);
	}

	public Map<String, String> getExtraAttributeMap() {
		return extraAttributeMap;
	}

	public String getExtraAttribute(String key) {
		return extraAttributeMap.get(key);
	}

	public List<PlatformConfig> getTrackerList() {
		return trackerList;
	}

	public List<PlatformConfig> getThirdPlatformList() {
		return thirdPlatformList;
	}
}
